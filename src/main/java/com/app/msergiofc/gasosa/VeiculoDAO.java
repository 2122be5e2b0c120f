/*
 * Stores vehicle records (a brand plus a gasoline value and an alcohol value) in the SQLite table
 * Veiculo and reads them back as Veiculo objects. One shared instance holds a writable database
 * handle, taken from PersistenceHelper on the first getInstance call, and every query and write
 * goes through that handle. Saving looks the brand up first and inserts only when no row has it,
 * so the brand is kept unique by code rather than by the schema. Read queries hand their cursor to
 * private builders that turn rows into objects and close the cursor. fecharConexao closes the
 * handle and clears the shared instance, so the next getInstance opens a new one.
 */
package com.app.msergiofc.gasosa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class VeiculoDAO {

    /**
     * Null until the first getInstance call, and null again after fecharConexao.
     */
    private static VeiculoDAO instance;
    private SQLiteDatabase dataBase;
    private static final String NOME_TABELA = "Veiculo";
    /**
     * Because id is an INTEGER PRIMARY KEY and inserts never supply it, SQLite assigns it. marca
     * has no UNIQUE constraint.
     */
    public static final String SCRIPT_CRIACAO_TABELA_VEICULOS = "" +
            "CREATE TABLE "+NOME_TABELA+"( " +
            "id INTEGER PRIMARY KEY, marca TEXT, vlgasolina DOUBLE, vlalcool DOUBLE" +
            ")";
    public static final String SCRIPT_DELECAO_TABELA = "drop table if exists "+NOME_TABELA;

    private VeiculoDAO( Context context){

        dataBase = PersistenceHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * The context is used only when no instance exists. Later calls return the same object
     * whatever context they pass.
     */
    public static VeiculoDAO getInstance ( Context context){

        if (instance == null){
            instance = new VeiculoDAO(context);
        }
        return instance;
    }


    /**
     * Returns false and writes nothing when a row with the same brand already exists. Otherwise it
     * returns true once the insert has been issued.
     */
    public boolean salvar(Veiculo Veiculo) {

        Veiculo aux = recuperarMarca(Veiculo);

        if (aux != null) {

            //Já existe marca cadastrada
            return false;

        } else {

            ContentValues values = gerarContentValuesVeiculo(Veiculo);
            dataBase.insert(NOME_TABELA, null, values);
            return true;
        }
    }


    public List<Veiculo> recuperarTodos() {
        // Brands are sorted ascending. An empty table yields an empty list.
        String sql = "SELECT * FROM " + NOME_TABELA +" ORDER BY marca ASC";
        Cursor cursor = dataBase.rawQuery(sql, null);
        return construirVeiculoPorCursor(cursor);
    }

    public List<String> recuperarTodasMarcas() {
        String sql = "SELECT marca FROM " + NOME_TABELA +" ORDER BY marca ASC";
        Cursor cursor = dataBase.rawQuery(sql, null);
        return construirMarcaPorCursor(cursor);
    }

    /**
     * Needs an exact brand match. When several rows share the brand, only the first row the cursor
     * returns is built. Returns null when no row matches.
     */
    public Veiculo recuperarMarca(Veiculo Veiculo) {
        String sql = "SELECT * FROM " + NOME_TABELA + " WHERE marca = ?";
        String[] paramentros = {String.valueOf(Veiculo.getMarca())};
        Cursor cursor = dataBase.rawQuery(sql, paramentros);

        if (cursor != null) {

            try {
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String marca = cursor.getString(cursor.getColumnIndex("marca"));
                    double vlgasolina = cursor.getDouble(cursor.getColumnIndex("vlgasolina"));
                    double vlalcool = cursor.getDouble(cursor.getColumnIndex("vlalcool"));
                    return new Veiculo(id, marca, vlgasolina, vlalcool);
                }
            } finally {
                // The finally block closes the cursor even when the try block returns the built
                // vehicle.
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Works like recuperarMarca but matches on id, so at most one row can match.
     */
    public Veiculo recuperarID(Veiculo Veiculo) {

        String sql = "SELECT * FROM " + NOME_TABELA + " WHERE id = ?";
        String[] paramentros = {String.valueOf(Veiculo.getId())};

        Cursor cursor = dataBase.rawQuery(sql, paramentros);

        if (cursor != null) {

            try {
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String marca = cursor.getString(cursor.getColumnIndex("marca"));
                    double vlgasolina = cursor.getDouble(cursor.getColumnIndex("vlgasolina"));
                    double vlalcool = cursor.getDouble(cursor.getColumnIndex("vlalcool"));
                    return new Veiculo(id, marca, vlgasolina, vlalcool);
                }
            } finally {
                cursor.close();
            }
        }

        return null;

    }

    public void deletarID(Veiculo Veiculo) {
        String parametros[] = {String.valueOf(Veiculo.getId())};
        String whereClause = "id =  ?";
        dataBase.delete(NOME_TABELA, whereClause, parametros);
    }

    public void deletarTUDO() {
        // Rows inserted through salvar get ids assigned by SQLite from 1 upward, so the condition
        // id >= 0 matches them all and this empties the table.
        String parametros[] = {"0"};
        String whereClause = "id >=  ?";
        dataBase.delete(NOME_TABELA, whereClause, parametros);
    }

    /**
     * Deletes every row with this brand, not just one.
     */
    public void deletarMARCA(Veiculo Veiculo) {
        String parametros[] = {String.valueOf(Veiculo.getMarca())};
        String whereClause = "marca =  ?";
        dataBase.delete(NOME_TABELA, whereClause, parametros);
    }

    /**
     * Overwrites the brand and both values of the row with this vehicle's id. Unlike salvar, it
     * makes no brand check first.
     */
    public void editar (Veiculo Veiculo){
        ContentValues values = gerarContentValuesVeiculo(Veiculo);
        String whereClause = "id = ?";
        String[] parametros = {String.valueOf(Veiculo.getId())};
        dataBase.update(NOME_TABELA, values, whereClause, parametros);
    }

    public void fecharConexao(){

        if (dataBase != null && dataBase.isOpen()){
            dataBase.close();
        }
        // Clearing the instance makes the next getInstance build a new object with a fresh handle.
        // Any reference still held to this object keeps the closed database.
        instance = null;
    }

    /**
     * Builds one Veiculo per row in cursor order. A null cursor or no rows gives an empty list.
     * The cursor is always closed here, so callers must not reuse it.
     */
    private List<Veiculo> construirVeiculoPorCursor(Cursor cursor){
        List<Veiculo> Veiculos = new ArrayList<Veiculo>();

        if (cursor == null) {
            return Veiculos;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    int idxId = cursor.getColumnIndex("id");
                    int idxMarca = cursor.getColumnIndex("marca");
                    int idxVlgasolina = cursor.getColumnIndex("vlgasolina");
                    int idxVlalcool = cursor.getColumnIndex("vlalcool");

                    int id = cursor.getInt(idxId);
                    String marca = cursor.getString(idxMarca);
                    double vlgasolina = cursor.getDouble(idxVlgasolina);
                    double vlalcool = cursor.getDouble(idxVlalcool);


                    Veiculo Veiculo = new Veiculo(id, marca, vlgasolina, vlalcool);
                    Veiculos.add(Veiculo);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }


        return Veiculos;
    }

    /**
     * Collects only the marca column, keeping the cursor's order and any duplicates.
     */
    private List<String> construirMarcaPorCursor(Cursor cursor){
        List<String> marcas = new ArrayList<String>();

        if (cursor == null) {
            return marcas;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    int idxMarca= cursor.getColumnIndex("marca");
                    String marca = cursor.getString(idxMarca);

                    marcas.add(marca);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }


        return marcas;
    }

    /**
     * The id is left out on purpose, so inserts get a generated id and updates keep the row's
     * existing id.
     */
    private ContentValues gerarContentValuesVeiculo(Veiculo Veiculo){
        ContentValues values = new ContentValues();
        values.put("marca", Veiculo.getMarca());
        values.put("vlgasolina", Veiculo.getVlgasolina());
        values.put("vlalcool", Veiculo.getVlalcool());
        return values;
    }
}
