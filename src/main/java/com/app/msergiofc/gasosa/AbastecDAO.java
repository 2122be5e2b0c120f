/*
 * Stores and queries fuel-up records in the SQLite table Abastec through one shared instance that
 * holds the writable database from PersistenceHelper. Writes map an Abastec to columns in
 * gerarContentValuesAbastec. Single-row reads go through recuperarCursor and
 * gerarAbastecPorCursor. List reads go through construirAbastecPorCursor, and chart series through
 * construirGrafico. The chart reader parses the stored data column as yyyy-MM-dd text, so date
 * ranges and ORDER BY data compare text in date order. The fu field is shared state that most
 * methods reassign before use.
 */
package com.app.msergiofc.gasosa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AbastecDAO {

    private static final String NOME_TABELA = "Abastec";
    /**
     * Single shared instance, created by the first getInstance call and cleared again by
     * fecharConexao.
     */
    private static AbastecDAO instance;
    /**
     * Writable handle taken once in the constructor; every query, insert, update and delete in
     * this class runs on it.
     */
    private SQLiteDatabase dataBase = null;
    /**
     * gerarAbastecPorCursor uses this field without assigning it, so it depends on recuperarCursor
     * having set it first.
     */
    private Funcoes fu;

    /**
     * Base schema only. KM_ant, KM_atu, obs, completou and completou_ant exist only after the
     * ALTER scripts below, yet the row readers in this class look all of them up by name.
     */
    public static final String SCRIPT_CRIACAO_TABELA_ABASTEC = "CREATE TABLE Abastec" +
            "( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            " data DATE," +
            " marca TEXT," +
            " vlgasolina DOUBLE," +
            " vlalcool DOUBLE," +
            " combustivel TEXT," +
            " vlgasto DECIMAL," +
            " qtKM_ant DECIMAL," +
            " combustivel_ant TEXT)";

    public static final  String SCRIPT_ADD_COL_KM_ANT = "ALTER TABLE Abastec" +
            " ADD COLUMN KM_ant DECIMAL DEFAULT 0 ";

    public static final  String SCRIPT_ADD_COL_KM_ATU = "ALTER TABLE Abastec" +
            " ADD COLUMN KM_atu DECIMAL DEFAULT 0 ";

    public static final  String SCRIPT_ADD_COL_OBS = "ALTER TABLE Abastec" +
            " ADD COLUMN obs TEXT";

    /**
     * The default 'S' makes rows that predate this column count as complete, so they still pass
     * the completou = 'S' filters of the consumption charts.
     */
    public static final  String SCRIPT_ADD_COL_COMPLETOU = "ALTER TABLE Abastec" +
            " ADD COLUMN completou TEXT DEFAULT 'S' ";

    public static final  String SCRIPT_ADD_COL_COMPLETOU_ANT = "ALTER TABLE Abastec" +
            " ADD COLUMN completou_ant TEXT DEFAULT 'S' ";

    /**
     * Serves the date-range filters and ORDER BY data used by the queries below; the marca index
     * serves the marca filters.
     */
    public static final  String SCRIPT_CRIACAO_INDICE_DATA = "CREATE INDEX data_idx ON Abastec(data) ";

    public static final  String SCRIPT_CRIACAO_INDICE_MARCA = "CREATE INDEX marca_idx ON Abastec(marca) ";

    public static final String SCRIPT_DELECAO_TABELA = "drop table if exists Abastec";

    private AbastecDAO(Context context) {
        dataBase = PersistenceHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Lazy singleton. The Context of the first call opens the database, and later Contexts are
     * ignored until fecharConexao clears the instance.
     */
    public static AbastecDAO getInstance(Context context) {
        if (instance == null) {
            instance = new AbastecDAO(context);
        }
        return instance;
    }

    /**
     * Callers bracket a batch with beginTransaction, setTransactionSuccessful and endTransaction,
     * in that order. Ending without marking success rolls the batch back.
     */
    public void beginTransaction(){
        dataBase.beginTransaction();
    }

    public void setTransactionSuccessful(){
        dataBase.setTransactionSuccessful();
    }

    public void endTransaction(){
        dataBase.endTransaction();
    }

    /**
     * The values carry no id, so SQLite assigns a new AUTOINCREMENT key.
     */
    public boolean salvar(Abastec abastec) {
        ContentValues values = gerarContentValuesAbastec(abastec);
        dataBase.insert(NOME_TABELA, null, values);
        return true;
    }

    /**
     * Returns null when no row has this id.
     */
    public Abastec recuperarChave(int id) {
        String sql = "SELECT * FROM " + NOME_TABELA + " WHERE id = ?";
        return recuperarCursor(sql, new String[]{String.valueOf(id)});
    }

    /**
     * Renames the marca on every row whose marca equals antigo exactly; no LIKE matching is used
     * here.
     */
    public void AlteraMarca(String antigo, String novo){
        ContentValues values = new ContentValues();
        values.put("marca", novo);

        String whereClause = "marca = ?";
        String[] whereArgs = { antigo };

        dataBase.update(NOME_TABELA, values, whereClause, whereArgs);
    }

    /**
     * Counts exact matches only, so an empty string counts rows with an empty marca rather than
     * all rows.
     */
    public long recuperarQTDMarca(String marca) {
        String sql =  "SELECT COUNT(*) FROM " + NOME_TABELA + " WHERE marca = ?" ;
        String[] whereArgs = { marca };
        return DatabaseUtils.longForQuery(dataBase,sql,whereArgs);
    }

    /**
     * Returns the latest record on or before data for the marca, breaking same-date ties by the
     * highest id. Only the first row of the query is turned into an Abastec.
     */
    public Abastec recuperarUltimoCombustivel(String data, String marca) {
        String sql = "SELECT * FROM " + NOME_TABELA + " WHERE data <= ? AND marca = ?" +
                " ORDER BY data DESC, id DESC LIMIT 2";

        fu = new Funcoes();
        Abastec abste;

        abste = recuperarCursor(sql, new String[]{fu.DataYYYMMMDD(data),marca} );

        //  se não teve abastecimento anterior cria um para o processo não quebrar
        if (abste == null) {
            // The placeholder has id 0, zero prices and amounts, fuel 'A', and completou and
            // completou_ant 'N', so it fails every completou = 'S' filter.
            abste = new Abastec(0,"","",0.0,0.0,
                    "A",0.0,0.0, "A",0.0,0.0,"N","N","");
        }
        return abste;
    }

    /**
     * Finds the earliest record on or after data for the same marca, other than id itself. It sets
     * that record's completou_ant and rewrites the whole row from the values just read. When no
     * such record exists, nothing changes.
     */
    public void AletraProximoCompleto(String data, String marca, String id, String completou_ant) {
        String sql = "SELECT * FROM " + NOME_TABELA + " WHERE data >= ? AND marca = ? AND id <> ?" +
                " ORDER BY data ASC, id ASC LIMIT 2";
        fu = new Funcoes();
        Abastec abste;

        abste = recuperarCursor(sql, new String[]{fu.DataYYYMMMDD(data),marca,id} );

        if (abste == null) { return; }

        abste.setCompletou_ant(completou_ant);
        ContentValues values = gerarContentValuesAbastec(abste);
        dataBase.update(NOME_TABELA, values,"id = ?", new String[]{String.valueOf(abste.getId())});

    }

    /**
     * True when some row already has the same date, marca and vlgasto.
     */
    public boolean Existe ( Abastec inserir) {
        fu = new Funcoes();
        // The amount is bound as text. Because vlgasto has numeric affinity, SQLite converts the
        // parameter before comparing, so "50.0" matches a stored 50.
        String valor = String.valueOf(inserir.getVlgasto()).replace(",", ".");
        String sql = "SELECT * FROM " + NOME_TABELA + " WHERE data = ? AND marca = ?" +
                " AND vlgasto = ? " ;
        return recuperarCursor(sql, new String[]{fu.DataYYYMMMDD(inserir.getData()),inserir.getMarca(),valor}) != null;
    }

    /**
     * Runs the query and maps only the first row, returning null for an empty result. The finally
     * block closes the cursor even if mapping throws.
     */
    private Abastec recuperarCursor(String sql, String[] whereArgs) {
        Cursor cursor = dataBase.rawQuery(sql, whereArgs);
        // gerarAbastecPorCursor relies on this assignment when it reads the data column.
        fu = new Funcoes();

        if (cursor == null) {
            return null;
        }

        Abastec abastec = null;
        try {
            if (cursor.moveToFirst()) {
                abastec = gerarAbastecPorCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return abastec;
    }

    /**
     * Builds one chart series between ini and fim. A and G give the daily average alcool or
     * gasolina price. AA and GA give km per liter, and AC and GC give liters per 100 km. In those
     * four codes, the first letter selects the required combustivel_ant.
     */
    public List<Grafico> recuperarGrafico(String ini, String fim, String combu, String marca) {
        String sql;
        switch (combu){
            case "A":
                // Rows with a zero price are excluded, so days without an alcool price do not pull
                // the average down.
                sql = "SELECT data, avg(vlalcool) as valor FROM " + NOME_TABELA +
                        " WHERE data >= ? AND data <= ? and vlalcool > 0 and marca like ?" +
                        " GROUP BY data ORDER BY data"  ;
                break;
            case "G":
                sql = "SELECT data, avg(vlgasolina) as valor FROM " + NOME_TABELA +
                        " WHERE data >= ? AND data <= ? and vlgasolina > 0 and marca like ?" +
                        " GROUP BY data ORDER BY data"  ;
                break;
            case "AA":
                // Liters are vlgasto divided by the price of the fuel on this row, so the value is
                // qtKM_ant per liter: with vlgasto 200, vlalcool 4 and qtKM_ant 400, that is 400 /
                // 50 = 8. Requiring positive vlgasto, qtKM_ant and used price keeps both divisions
                // defined. Both completion flags must be 'S'.
                sql = "SELECT data, CASE WHEN (combustivel = 'A') THEN " +
                        " qtKM_ant / (vlgasto/vlalcool) " +
                        " ELSE " +
                        " qtKM_ant / (vlgasto/vlgasolina) " +
                        "END as valor FROM " + NOME_TABELA +
                        " WHERE data >= ? AND data <= ? and combustivel_ant = 'A' and vlgasto > 0 " +
                        " and qtKM_ant > 0 and  completou = 'S' AND completou_ant = 'S' and marca like ?" +
                        " AND  ( ( vlgasolina > 0 and combustivel = 'G') OR ( vlalcool > 0 and combustivel = 'A'))" +
                        " ORDER BY data"  ;
                break;
            case "AC":
                // Same filters as AA, but the value is liters per 100 km; with the same numbers,
                // 100 * 50 / 400 = 12.5.
                sql = "SELECT data, CASE WHEN (combustivel = 'A') THEN " +
                        "  100 * (vlgasto/vlalcool) / ( qtKM_ant ) " +
                        " ELSE " +
                        " 100 * (vlgasto/vlgasolina) / ( qtKM_ant ) " +
                        "END as valor FROM " + NOME_TABELA +
                        " WHERE data >= ? AND data <= ? and combustivel_ant = 'A' and vlgasto > 0 " +
                        " and qtKM_ant > 0 and  completou = 'S' AND completou_ant = 'S' and marca like ?" +
                        " AND  ( ( vlgasolina > 0 and combustivel = 'G') OR ( vlalcool > 0 and combustivel = 'A'))" +
                        " ORDER BY data"  ;
                break;
            case "GA":
                // Same formula as AA, restricted to rows whose combustivel_ant is 'G'.
                sql = "SELECT data, CASE WHEN (combustivel = 'A') THEN " +
                        " qtKM_ant / (vlgasto/vlalcool) " +
                        " ELSE " +
                        " qtKM_ant / (vlgasto/vlgasolina) " +
                        "END as valor FROM " + NOME_TABELA +
                        " WHERE data >= ? AND data <= ? and combustivel_ant = 'G' and vlgasto > 0 " +
                        " and qtKM_ant > 0 and  completou = 'S' AND completou_ant = 'S' and marca like ?" +
                        " AND  ( ( vlgasolina > 0 and combustivel = 'G') OR ( vlalcool > 0 and combustivel = 'A'))" +
                        " ORDER BY data"  ;
                break;
            case "GC":
                // Same formula as AC, restricted to rows whose combustivel_ant is 'G'.
                sql = "SELECT data, CASE WHEN (combustivel = 'A') THEN " +
                        "  100 * (vlgasto/vlalcool) / ( qtKM_ant ) " +
                        " ELSE " +
                        " 100 * (vlgasto/vlgasolina) / ( qtKM_ant ) " +
                        "END as valor FROM " + NOME_TABELA +
                        " WHERE data >= ? AND data <= ? and combustivel_ant = 'G' and vlgasto > 0 " +
                        " and qtKM_ant > 0 and  completou = 'S' AND completou_ant = 'S' and marca like ?" +
                        " AND  ( ( vlgasolina > 0 and combustivel = 'G') OR ( vlalcool > 0 and combustivel = 'A'))" +
                        " ORDER BY data"  ;
                break;
            default:
                // 1 = 2 matches no row, so an unknown code yields an empty list while still
                // binding the same three parameters as every other case.
                sql = "SELECT data, qtKM_ant as valor FROM " + NOME_TABELA +
                        " WHERE 1 = 2 AND data >= ? AND data <= ? and marca like ?" ;
                break;
        }
        fu = new Funcoes();
        // A null or empty marca becomes %, which makes LIKE match any marca. A given marca is
        // still a LIKE pattern, so % or _ inside it act as wildcards.
        marca = (marca == null) ? "%" : (marca.equals("")) ? "%" :marca;
        Cursor cursor = dataBase.rawQuery( sql, new String[]{fu.DataYYYMMMDD(ini),fu.DataYYYMMMDD(fim),marca} );
        return construirGrafico(cursor);
    }

    /**
     * Turns each row into a Grafico from its valor and data columns. A null cursor gives an empty
     * list, and the cursor is closed in finally.
     */
    private List<Grafico> construirGrafico(Cursor cursor) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        fu = new Funcoes();
        List<Grafico> graficos = new ArrayList<Grafico>();
        if (cursor == null) {
            return graficos;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    double valor = cursor.getDouble(cursor.getColumnIndex("valor"));
                    String userString = cursor.getString(cursor.getColumnIndex("data"));
                    Date convertedDate ;

                    // A row whose date does not parse as yyyy-MM-dd is skipped; only its stack
                    // trace is printed, and the remaining rows are still read.
                    try {
                        convertedDate = format.parse(userString);
                        Grafico item = new Grafico(convertedDate,valor);
                        graficos.add(item);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return graficos;
    }

    /**
     * Filters on the date range and on marca, combustivel and combustivel_ant, each falling back
     * to % when null or empty. Returns at most the 600 newest rows, newest first.
     */
    public List<Abastec> recuperarLinhas(String ini, String fim, String marca, String combustivel, String combustivel_ant) {
        marca = (marca == null) ? "%" :  (marca.equals("")) ? "%" : marca;
        combustivel = (combustivel == null) ? "%" : (combustivel.equals("")) ? "%" : combustivel;
        combustivel_ant = (combustivel_ant == null) ? "%" : (combustivel_ant.equals("")) ? "%" : combustivel_ant;
        fu = new Funcoes();
        String sql = "SELECT * FROM " + NOME_TABELA + " WHERE data >= ? AND data <= ?" +
                " and marca like ? and combustivel like ? and combustivel_ant like ?" +
                " ORDER BY data DESC, id DESC LIMIT 600"  ;
        Cursor cursor = dataBase.rawQuery(sql, new String[]{fu.DataYYYMMMDD(ini),fu.DataYYYMMMDD(fim),marca,combustivel,combustivel_ant});

        return construirAbastecPorCursor(cursor);
    }

    /**
     * Only the id of the given Abastec is used.
     */
    public void deletarID(Abastec abastec) {
        String whereClause = "id =  ?";
        String[] whereArgs = {String.valueOf(abastec.getId())};
        dataBase.delete(NOME_TABELA, whereClause, whereArgs);
    }

    /**
     * Deletes rows whose marca matches exactly; wildcards have no effect here.
     */
    public void deletarMarca(String marca) {
        String whereClause = "marca =  ?";
        String[] whereArgs = {marca};
        dataBase.delete(NOME_TABELA, whereClause, whereArgs);
    }

    /**
     * Every key assigned by AUTOINCREMENT is at least 1, and no write in this class supplies an
     * id, so id >= 0 matches and deletes all rows.
     */
    public void deletarTUDO() {
        String whereClause = "id >=  ?";
        String[] whereArgs = {"0"};
        dataBase.delete(NOME_TABELA, whereClause, whereArgs);
    }

    /**
     * Overwrites every column except id on the row with the same id, so the Abastec must carry all
     * current values, not just the changed ones.
     */
    public void editar(Abastec abastec) {
        ContentValues values = gerarContentValuesAbastec(abastec);
        dataBase.update(NOME_TABELA, values,"id = ?", new String[]{String.valueOf(abastec.getId())});
    }

    /**
     * After this, the next getInstance call builds a new instance and takes a new writable handle
     * from PersistenceHelper.
     */
    public void fecharConexao() {
        if (dataBase != null && dataBase.isOpen()) {
            dataBase.close();
        }
        instance=null;
    }

    /**
     * Maps the cursor's current row. The data column goes through fu.DataDDMMYYY, so fu must
     * already be assigned. obs falls back to an empty string when the column is absent.
     */
    private Abastec gerarAbastecPorCursor(Cursor cursor) {

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String marca = cursor.getString(cursor.getColumnIndex("marca"));
        String data = fu.DataDDMMYYY(cursor.getString(cursor.getColumnIndex("data")));
        String combustivel = cursor.getString(cursor.getColumnIndex("combustivel"));
        String combustivel_ant = cursor.getString(cursor.getColumnIndex("combustivel_ant"));
        double vlgasolina = cursor.getDouble(cursor.getColumnIndex("vlgasolina"));
        double vlalcool = cursor.getDouble(cursor.getColumnIndex("vlalcool"));
        double vlgasto = cursor.getDouble(cursor.getColumnIndex("vlgasto"));
        double qtKM_ant = cursor.getDouble(cursor.getColumnIndex("qtKM_ant"));
        double KM_ant = cursor.getDouble(cursor.getColumnIndex("KM_ant"));
        double KM_atu = cursor.getDouble(cursor.getColumnIndex("KM_atu"));
        String completou = cursor.getString(cursor.getColumnIndex("completou"));
        String completou_ant = cursor.getString(cursor.getColumnIndex("completou_ant"));
        String obs  = "";
        // a coluna obs pode não existir em bancos antigos
        if (cursor.getColumnIndex("obs") > -1){
            obs = cursor.getString(cursor.getColumnIndex("obs"));
        }

        return new Abastec(id, data, marca, vlgasolina,
                vlalcool,combustivel,vlgasto, qtKM_ant,
                combustivel_ant, KM_ant,KM_atu,
                completou, completou_ant,obs);
    }

    /**
     * Maps every row into a list, reading obs without checking that the column exists. A null
     * cursor gives an empty list, and the cursor is closed in finally.
     */
    private List<Abastec> construirAbastecPorCursor(Cursor cursor) {
        fu = new Funcoes();
        List<Abastec> abastecs = new ArrayList<Abastec>();
        if (cursor == null) {
            return abastecs;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String marca = cursor.getString(cursor.getColumnIndex("marca"));
                    String data = fu.DataDDMMYYY(cursor.getString(cursor.getColumnIndex("data")));
                    String combustivel = cursor.getString(cursor.getColumnIndex("combustivel"));
                    String combustivel_ant = cursor.getString(cursor.getColumnIndex("combustivel_ant"));
                    double vlgasolina = cursor.getDouble(cursor.getColumnIndex("vlgasolina"));
                    double vlalcool = cursor.getDouble(cursor.getColumnIndex("vlalcool"));
                    double vlgasto = cursor.getDouble(cursor.getColumnIndex("vlgasto"));
                    double qtKM_ant = cursor.getDouble(cursor.getColumnIndex("qtKM_ant"));
                    double KM_ant = cursor.getDouble(cursor.getColumnIndex("KM_ant"));
                    double KM_atu = cursor.getDouble(cursor.getColumnIndex("KM_atu"));
                    String completou = cursor.getString(cursor.getColumnIndex("completou"));
                    String completou_ant = cursor.getString(cursor.getColumnIndex("completou_ant"));
                    String obs = cursor.getString(cursor.getColumnIndex("obs"));

                    Abastec abastec = new Abastec(id, data, marca, vlgasolina,
                            vlalcool,combustivel,vlgasto, qtKM_ant,
                            combustivel_ant, KM_ant,KM_atu,completou, completou_ant, obs);
                    abastecs.add(abastec);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return abastecs;
    }

    /**
     * Maps an Abastec to columns for insert and update. id is left out, so inserts get a fresh key
     * and updates never change it. All other columns are written every time.
     */
    private ContentValues gerarContentValuesAbastec(Abastec abastec) {
        fu = new Funcoes();
        ContentValues values = new ContentValues();
        values.put("data", fu.DataYYYMMMDD(abastec.getData()));
        values.put("marca", abastec.getMarca());
        values.put("vlgasolina", abastec.getVlgasolina());
        values.put("vlalcool", abastec.getVlalcool());
        values.put("combustivel", abastec.getCombustivel());
        values.put("combustivel_ant", abastec.getCombustivel_ant());
        values.put("vlgasto", abastec.getVlgasto());
        values.put("qtKM_ant", abastec.getQtKM_ant());
        values.put("KM_ant", abastec.getKM_ant());
        values.put("KM_atu", abastec.getKM_atu());
        values.put("completou", abastec.getCompletou());
        values.put("completou_ant", abastec.getCompletou_ant());
        values.put("obs", abastec.getObs());

        return values;
    }

}
