package com.app.msergiofc.gasosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 20: creating the database, upgrading it from older versions, the Imetro model's encryption. */
public class BancoTest extends AppTestBase {

    /**
     * Building blocks for oldDatabase: each upgrade test passes the subset that a database of its
     * starting version holds, in the order the statements must run.
     */
    private static final String VEICULO = "CREATE TABLE Veiculo(id INTEGER PRIMARY KEY, marca TEXT, vlgasolina DOUBLE, vlalcool DOUBLE)";
    private static final String VEICULO_GOL = "INSERT INTO Veiculo(marca, vlgasolina, vlalcool) VALUES ('GOL', 10.0, 7.0)";
    private static final String ABASTEC = "CREATE TABLE Abastec(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, data DATE, marca TEXT,"
            + " vlgasolina DOUBLE, vlalcool DOUBLE, combustivel TEXT, vlgasto DECIMAL, qtKM_ant DECIMAL, combustivel_ant TEXT)";
    /**
     * Names only the original Abastec columns, so any column that exists through an ALTER or the
     * current schema takes its DEFAULT, which later assertions read back.
     */
    private static final String ABASTEC_GOL = "INSERT INTO Abastec(data, marca, vlgasolina, vlalcool, combustivel, vlgasto, qtKM_ant, combustivel_ant)"
            + " VALUES ('2020-05-01', 'GOL', 5.0, 3.5, 'G', 100, 300, 'G')";
    private static final String[] INDICES = {"CREATE INDEX data_idx ON Abastec(data)", "CREATE INDEX marca_idx ON Abastec(marca)"};
    /**
     * KM and COMPLETOU are the later column additions: the version 10 setup applies KM, and the 11
     * and 12 setups apply both, so their Abastec already has those columns before the upgrade
     * runs.
     */
    private static final String[] KM = {"ALTER TABLE Abastec ADD COLUMN KM_atu DECIMAL DEFAULT 0", "ALTER TABLE Abastec ADD COLUMN KM_ant DECIMAL DEFAULT 0"};
    private static final String[] COMPLETOU = {"ALTER TABLE Abastec ADD COLUMN completou TEXT DEFAULT 'S'",
            "ALTER TABLE Abastec ADD COLUMN completou_ant TEXT DEFAULT 'S'"};
    private static final String IMETRO = "CREATE TABLE Imetro(ano TEXT, marca TEXT, modelo TEXT, versao TEXT, motor TEXT, fuel TEXT,"
            + " vlalccid TEXT, vlalcest TEXT, vlgascid TEXT, vlgasest TEXT, PRIMARY KEY (marca, modelo, ano, motor, versao))";
    private static final List<String> ABASTEC_COLS = Arrays.asList("id", "data", "marca", "vlgasolina", "vlalcool", "combustivel",
            "vlgasto", "qtKM_ant", "combustivel_ant", "KM_atu", "KM_ant", "completou", "completou_ant", "obs");
    private static final List<String> IMETRO_COLS = Arrays.asList("ano", "marca", "modelo", "versao", "motor", "fuel",
            "vlalccid", "vlalcest", "vlgascid", "vlgasest");

    @Test
    public void newDatabaseIsCreatedWithTheCurrentTables() {
        SQLiteDatabase db = open();
        assertEquals(13, db.getVersion());
        assertEquals(Arrays.asList("id", "marca", "vlgasolina", "vlalcool"), columns(db, "Veiculo"));
        assertEquals(ABASTEC_COLS, columns(db, "Abastec"));
        assertEquals(IMETRO_COLS, columns(db, "Imetro"));
        // Counting by name in sqlite_master gives 2 only if both Abastec indices were created.
        assertEquals(2, count(db, "SELECT COUNT(*) FROM sqlite_master WHERE type='index' AND name IN ('data_idx','marca_idx')"));
        db.execSQL(ABASTEC_GOL);
        // The insert leaves completou, completou_ant and KM_atu out, so 'S|S|0' proves their
        // defaults; KM_atu's 0 comes out as text through the || concatenation.
        assertEquals("S|S|0", single(db, "SELECT completou || '|' || completou_ant || '|' || KM_atu FROM Abastec"));
    }

    @Test
    public void upgradeFromBelowVersion6StartsAnew() {
        // A version 5 database with a two-column Imetro and one row each in Veiculo and Abastec:
        // after the upgrade both tables are empty and Imetro has every current column.
        oldDatabase(5, VEICULO, VEICULO_GOL, "CREATE TABLE Imetro(marca TEXT, modelo TEXT)", ABASTEC, ABASTEC_GOL);
        SQLiteDatabase db = open();
        assertEquals(13, db.getVersion());
        assertEquals(0, count(db, "SELECT COUNT(*) FROM Veiculo"));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM Abastec"));
        assertEquals(ABASTEC_COLS, columns(db, "Abastec"));
        assertEquals(IMETRO_COLS, columns(db, "Imetro"));
    }

    @Test
    public void upgradeFromVersions6To8RebuildsFuelUpsAndKeepsVehicles() {
        // Version 7 lies in the 6 to 8 range: Abastec loses its row and gets the current columns,
        // while the GOL vehicle is still read back through VeiculoDAO.
        oldDatabase(7, VEICULO, VEICULO_GOL, IMETRO, ABASTEC, ABASTEC_GOL, INDICES[0], INDICES[1]);
        SQLiteDatabase db = open();
        assertEquals(13, db.getVersion());
        assertEquals(0, count(db, "SELECT COUNT(*) FROM Abastec"));
        assertEquals(ABASTEC_COLS, columns(db, "Abastec"));
        assertEquals("GOL", VeiculoDAO.getInstance(ctx()).recuperarTodos().get(0).getMarca());
    }

    @Test
    public void upgradeFromVersion9AddsOdometerAndFullTankColumnsToOldFuelUps() {
        // This Abastec has none of KM_atu, KM_ant, completou, completou_ant or obs; the upgrade
        // must add them without dropping the GOL fuel-up.
        oldDatabase(9, VEICULO, VEICULO_GOL, IMETRO, ABASTEC, ABASTEC_GOL, INDICES[0], INDICES[1]);
        SQLiteDatabase db = open();
        assertEquals(ABASTEC_COLS, columns(db, "Abastec"));
        assertEquals("0|0|S|S", single(db, "SELECT KM_atu || '|' || KM_ant || '|' || completou || '|' || completou_ant FROM Abastec"));
        assertEquals(1, AbastecDAO.getInstance(ctx()).recuperarQTDMarca("GOL"));
        assertEquals(1, VeiculoDAO.getInstance(ctx()).recuperarTodos().size());
    }

    @Test
    public void upgradeFromVersion10AddsFullTankColumnsToOldFuelUps() {
        // The UPDATE runs after the insert and gives the odometer columns 1300 and 1000, so the
        // upgrade must keep those values while adding the full-tank columns with 'S'.
        oldDatabase(10, VEICULO, VEICULO_GOL, IMETRO, ABASTEC, KM[0], KM[1], ABASTEC_GOL,
                "UPDATE Abastec SET KM_atu = 1300, KM_ant = 1000");
        SQLiteDatabase db = open();
        assertEquals(ABASTEC_COLS, columns(db, "Abastec"));
        assertEquals("1300|1000|S|S", single(db, "SELECT KM_atu || '|' || KM_ant || '|' || completou || '|' || completou_ant FROM Abastec"));
        assertEquals(1, VeiculoDAO.getInstance(ctx()).recuperarTodos().size());
    }

    @Test
    public void upgradeFromVersion11RebuildsTheConsumptionTableAndKeepsTheRest() {
        // A three-column Imetro with one FIAT UNO row: afterwards the table has the current
        // columns and no rows, while the vehicle and the fuel-up remain.
        oldDatabase(11, VEICULO, VEICULO_GOL, "CREATE TABLE Imetro(marca TEXT, modelo TEXT, ano TEXT)",
                "INSERT INTO Imetro VALUES ('FIAT', 'UNO', '2010')", ABASTEC, KM[0], KM[1], COMPLETOU[0], COMPLETOU[1], ABASTEC_GOL);
        SQLiteDatabase db = open();
        assertEquals(IMETRO_COLS, columns(db, "Imetro"));
        assertEquals(ABASTEC_COLS, columns(db, "Abastec"));
        assertEquals(0, ImetroDAO.getInstance(ctx()).recuperarQTD());
        assertEquals(1, VeiculoDAO.getInstance(ctx()).recuperarTodos().size());
        assertEquals(1, AbastecDAO.getInstance(ctx()).recuperarQTDMarca("GOL"));
    }

    @Test
    public void upgradeFromVersion12AddsTheNoteColumnAndKeepsAllData() {
        // Everything but obs already exists, with an Imetro row and a fuel-up whose completou is
        // set to 'N', so the upgrade can be seen to keep every value.
        oldDatabase(12, VEICULO, VEICULO_GOL, IMETRO, "INSERT INTO Imetro(ano, marca, modelo, versao, motor) VALUES ('2010', 'FIAT', 'X', 'V', '1.0')",
                ABASTEC, INDICES[0], INDICES[1], KM[0], KM[1], COMPLETOU[0], COMPLETOU[1], ABASTEC_GOL, "UPDATE Abastec SET completou = 'N'");
        SQLiteDatabase db = open();
        assertEquals(13, db.getVersion());
        assertEquals(ABASTEC_COLS, columns(db, "Abastec"));
        assertEquals("N", single(db, "SELECT completou FROM Abastec"));
        // obs is added with no value for the existing row.
        assertNull(single(db, "SELECT obs FROM Abastec"));
        assertEquals(1, ImetroDAO.getInstance(ctx()).recuperarQTD());
        assertEquals(1, VeiculoDAO.getInstance(ctx()).recuperarTodos().size());
        assertEquals(1, AbastecDAO.getInstance(ctx()).recuperarQTDMarca("GOL"));
    }

    @Test
    public void imetroModelIsStoredEncryptedAndReadBackInPlain() {
        ImetroDAO dao = ImetroDAO.getInstance(ctx());
        Imetro uno = new Imetro("2021", "FIAT", "UNO", "1.0", "WAY", "F", "7,0", "8,0", "10,0", "11,5");
        // The second Imetro repeats the first five values of the first and differs only in the
        // consumption figures; salvar returns -1 for it and the count stays at 1.
        assertTrue(dao.salvar(uno) > 0);
        assertEquals(-1, dao.salvar(new Imetro("2021", "FIAT", "UNO", "1.0", "WAY", "F", "1", "1", "1", "1")));
        assertEquals(1, dao.recuperarQTD());

        // A plain SQL query, not the DAO, shows what is actually written in the column.
        String stored = single(open(), "SELECT modelo FROM Imetro");
        assertNotEquals("UNO", stored);
        // The stored model is 32 uppercase hex characters and equals what the Imetro object
        // reports as its encrypted model, so DAO and model agree on the encoding.
        assertTrue(stored, stored.matches("[0-9A-F]{32}"));
        assertEquals(uno.getModelo_cript(), stored);

        // The filter carries plain key values; every lookup below returns plain text, so values
        // are decrypted on the way out.
        Imetro filtro = new Imetro("2021", "FIAT", "UNO", "1.0", "WAY", "", "", "", "", "");
        assertEquals(Arrays.asList("UNO"), dao.recuperarModelos(filtro));
        assertEquals(Arrays.asList("2021"), dao.recuperarAnos(filtro));
        assertEquals(Arrays.asList("1.0"), dao.recuperarMotores(filtro));
        assertEquals(Arrays.asList("WAY"), dao.recuperarVersoes(filtro));
        Imetro lido = dao.recuperarChave(filtro);
        assertEquals("UNO", lido.getModelo());
        assertEquals("7,0|8,0|10,0|11,5", lido.getVlalccid() + "|" + lido.getVlalcest() + "|" + lido.getVlgascid() + "|" + lido.getVlgasest());
        filtro.setVersao("OUTRA");
        // A versao that matches no row makes recuperarChave return null.
        assertNull(dao.recuperarChave(filtro));
    }

    // --- helpers ---

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static SQLiteDatabase open() {
        // Asking for a writable database is what makes the helper create or upgrade the file, so
        // upgrade tests call this only after oldDatabase.
        return PersistenceHelper.getInstance(ctx()).getWritableDatabase();
    }

    /** Writes an older install's database at the app's path, with its user_version. */
    private static void oldDatabase(int version, String... sql) {
        // The file name the helper opens, so a database written here is found as an existing
        // install when open() runs.
        File file = ctx().getDatabasePath("GasosaDAO");
        // The databases folder may not exist yet, and openOrCreateDatabase needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String s : sql) db.execSQL(s);
        // Set after the SQL, this user_version is what getVersion reads and what the upgrade
        // starts from.
        db.setVersion(version);
        db.close();
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        return out;
    }

    private static long count(SQLiteDatabase db, String sql) {
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    private static String single(SQLiteDatabase db, String sql) {
        // Reads the first column of the first row as text; an SQL NULL comes back as null, which
        // the obs check relies on.
        return DatabaseUtils.stringForQuery(db, sql, null);
    }
}
