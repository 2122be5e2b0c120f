/*
 * Stores vehicle consumption rows in one SQLite table keyed by marca, modelo, ano, motor and
 * versao, and serves them as a narrowing chain of DISTINCT lookups. The chain runs from brands, to
 * models for a brand, then years, engines and versions, and ends with the single full row for all
 * five keys. One shared instance holds a writable database obtained from PersistenceHelper.
 * fecharConexao closes that database and clears the instance, so the next getInstance opens a new
 * one. The modelo column holds the value from getModelo_cript, so every query that filters on it
 * passes that form, and listings map it back through Imetro.getModelo.
 */
package com.app.msergiofc.gasosa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImetroDAO {

    private static final String NOME_TABELA = "Imetro";
    public static final int QTD_MAX = 10091;
    public static final int QTD_MAX_DUP = 10091;
    /**
     * Every column is TEXT, including the four consumption figures, so callers must parse the
     * numbers themselves. The composite primary key allows one row per combination of marca,
     * modelo, ano, motor and versao.
     */
    public static final String SCRIPT_CRIACAO_TABELA_IMETROS = "CREATE TABLE " + NOME_TABELA
            + "( ano TEXT, marca TEXT, modelo TEXT, versao TEXT, motor TEXT, fuel TEXT, "
            + "vlalccid TEXT, vlalcest TEXT, vlgascid TEXT, vlgasest TEXT, "
            + "PRIMARY KEY (marca, modelo, ano, motor, versao ) )";
    public static final String SCRIPT_DELECAO_TABELA = "drop table if exists " + NOME_TABELA;

    /**
     * Opened once in the constructor and shared by every query until fecharConexao closes it.
     */
    private SQLiteDatabase dataBase = null;
    private static ImetroDAO instance;

    private ImetroDAO(Context context) {
        dataBase = PersistenceHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Only the first call uses the given context; later calls return the existing instance
     * whatever context is passed, until fecharConexao resets it.
     */
    public static ImetroDAO getInstance(Context context) {
        if(instance == null) {
            instance = new ImetroDAO(context);
        }
        return instance;
    }

    /**
     * Returns the row count, or 0 when the query yields no cursor or no row; the cursor is closed
     * in the finally block either way.
     */
    public int recuperarQTD() {
        int quantidade = 0;
        String select = "SELECT COUNT(*) FROM " + NOME_TABELA;
        Cursor cursor = dataBase.rawQuery(select, null);
        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    quantidade = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return quantidade;
    }

    public List<String> recuperarMarcas(Imetro filtro) {
        // Lists every distinct marca in the table in ascending order.
        String select = "SELECT DISTINCT marca FROM " + NOME_TABELA + " ORDER BY marca ASC";
        Cursor cursor = dataBase.rawQuery(select, null);
        return construirListaPorCursor(cursor);
    }

    public List<String> recuperarModelos(Imetro filtro) {
        String[] parametros = {String.valueOf(filtro.getMarca())};
        // The brand is bound as a ? parameter, so its text is never spliced into the SQL.
        String select = "SELECT DISTINCT modelo FROM " + NOME_TABELA + " WHERE marca = ?"+ " ORDER BY modelo ASC";
        Cursor cursor = dataBase.rawQuery(select, parametros);
        // ORDER BY sorts the stored modelo values, so the cripto builder sorts again after mapping
        // each one to its readable name, ordering the list by what the user sees.
        return construirListaPorCursor_Cripto(cursor);
    }

    public List<String> recuperarAnos(Imetro filtro) {
        // The model is passed through getModelo_cript so it matches the form salvar wrote into the
        // modelo column.
        String[] parametros = {String.valueOf(filtro.getMarca()), String.valueOf(filtro.getModelo_cript())};
        String select = "SELECT DISTINCT ano FROM " + NOME_TABELA + " WHERE marca = ? AND modelo = ?"+ " ORDER BY ano ASC";
        Cursor cursor = dataBase.rawQuery(select, parametros);
        return construirListaPorCursor(cursor);
    }

    public List<String> recuperarMotores(Imetro filtro) {
        // Each level adds the previous level's choice to the WHERE clause; the array order must
        // match the order of the ? marks.
        String[] parametros = {String.valueOf(filtro.getMarca()),
                                String.valueOf(filtro.getModelo_cript()),
                                String.valueOf(filtro.getAno())};
        String select = "SELECT DISTINCT motor FROM " + NOME_TABELA +
                        " WHERE marca = ? AND modelo = ? " +
                        " AND ano = ?"+
                        " ORDER BY motor ASC";
        Cursor cursor = dataBase.rawQuery(select, parametros);
        return construirListaPorCursor(cursor);
    }

    public List<String> recuperarVersoes(Imetro filtro) {
        String[] parametros = {String.valueOf(filtro.getMarca()),
                                String.valueOf(filtro.getModelo_cript()),
                                String.valueOf(filtro.getAno()),
                                String.valueOf(filtro.getMotor())};

        String select = "SELECT DISTINCT versao FROM " + NOME_TABELA +
                        " WHERE marca = ? AND modelo = ? " +
                        " AND ano = ? AND motor = ?"+
                        " ORDER BY versao ASC";
        Cursor cursor = dataBase.rawQuery(select, parametros);
        return construirListaPorCursor(cursor);
    }

    /**
     * Collects column 0 of every row into a list, which is empty when the cursor is null or has no
     * rows. The cursor is closed in finally even if reading throws, so callers must not reuse it.
     */
    private List<String> construirListaPorCursor(Cursor cursor) {
        List<String> resultado = new ArrayList<>();
        if(cursor == null)
            return resultado;

        try {
            if (cursor.moveToFirst()) {
                do {
                    String nome = cursor.getString( 0 );
                    resultado.add( nome );
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return resultado;
    }

    // O modelo é gravado criptografado; a lista devolve o nome decifrado e ordenado
    private List<String> construirListaPorCursor_Cripto(Cursor cursor) {
        List<String> resultado = new ArrayList<>();
        if(cursor == null)
            return resultado;

        try {
            if (cursor.moveToFirst()) {
                do {
                    // A blank Imetro serves only as the converter: setModelo_cript takes the
                    // stored value and getModelo returns the readable name added to the list.
                    Imetro item = new Imetro("", "", "", "", "", "", "", "", "", "");
                    item.setModelo_cript(cursor.getString( 0 ));
                    resultado.add( item.getModelo() );
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        Collections.sort( resultado );
        return resultado;
    }

    public Imetro recuperarChave(Imetro filtro) {
        // The parameter order here is marca, modelo, motor, versao, ano, which matches the WHERE
        // clause below but differs from the order the other lookups use.
        String[] parametros = {String.valueOf(filtro.getMarca()),
                String.valueOf(filtro.getModelo_cript()),
                String.valueOf(filtro.getMotor()),
                String.valueOf(filtro.getVersao()),
                String.valueOf(filtro.getAno())};

        String select = "SELECT * FROM " + NOME_TABELA +
                " WHERE marca = ? AND modelo = ? " +
                "AND motor = ?"+
                " AND versao = ?" +
                " AND ano = ?";
        Imetro imetro = null;
        Cursor cursor = dataBase.rawQuery(select, parametros);
        if(cursor == null)
            return null;

        try {
            // The five conditions cover the whole primary key, so at most one row matches. Only
            // that row is read, and null is returned when none exists.
            if (cursor.moveToFirst()) {
                    String ano = cursor.getString(cursor.getColumnIndex("ano"));
                    String marca = cursor.getString(cursor.getColumnIndex("marca"));
                    String motor = cursor.getString(cursor.getColumnIndex("motor"));
                    String versao = cursor.getString(cursor.getColumnIndex("versao"));
                    String fuel = cursor.getString(cursor.getColumnIndex("fuel"));
                    String vlalccid = cursor.getString(cursor.getColumnIndex("vlalccid"));
                    String vlalcest = cursor.getString(cursor.getColumnIndex("vlalcest"));
                    String vlgascid = cursor.getString(cursor.getColumnIndex("vlgascid"));
                    String vlgasest = cursor.getString(cursor.getColumnIndex("vlgasest"));
                    // The model slot is left empty in the constructor and filled from the stored
                    // value via setModelo_cript, so getModelo on the result yields the readable
                    // name.
                    imetro = new Imetro(ano,marca,"",motor,versao,fuel, vlalccid,vlalcest,vlgascid,vlgasest);
                    imetro.setModelo_cript(cursor.getString(cursor.getColumnIndex("modelo")));

            }
        } finally {
            cursor.close();
        }
        return imetro;
    }

    public void deletarTUDO() {
        // Matches every row whose marca text compares at or above a single space.
        String whereClause = "marca >=  ?";
        String []whereArgs = {" "};
        dataBase.delete( NOME_TABELA, whereClause, whereArgs );
    }

    public long salvar(Imetro imetro) {
        ContentValues valores = gerarContentValuesVeiculo(imetro);
        // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails, for example
        // when the same five-key combination is already stored.
        return dataBase.insert(NOME_TABELA, null, valores);
    }

    private ContentValues gerarContentValuesVeiculo(Imetro imetro) {
        ContentValues valores = new ContentValues();
        valores.put("ano", imetro.getAno());
        valores.put("marca", imetro.getMarca());
        valores.put("modelo", imetro.getModelo_cript());
        valores.put("motor", imetro.getMotor());
        valores.put("versao", imetro.getVersao());
        valores.put("fuel", imetro.getFuel());
        valores.put("vlalccid", imetro.getVlalccid());
        valores.put("vlalcest", imetro.getVlalcest());
        valores.put("vlgascid", imetro.getVlgascid());
        valores.put("vlgasest", imetro.getVlgasest());
        return valores;
    }

    /**
     * Dropping the cached instance makes the next getInstance build a new DAO with a fresh
     * writable database.
     */
    public void fecharConexao() {
        if(dataBase != null && dataBase.isOpen())
            dataBase.close();
        instance = null;
    }
}
