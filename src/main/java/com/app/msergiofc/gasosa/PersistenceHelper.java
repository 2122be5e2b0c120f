/*
 * Opens the SQLite database "GasosaDAO" through one shared helper and defines its schema: Veiculo,
 * Imetro, and Abastec with indexes on data and marca. onCreate builds every table from scratch.
 * onUpgrade brings an older file up to version 13 by rebuilding or altering tables according to
 * the stored version.
 */
package com.app.msergiofc.gasosa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PersistenceHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes existing databases run onUpgrade with their stored version. The final obs
     * step there has no version check, so it matches only databases stored below 13.
     */
    private static final int VERSAO = 13;

    private static final String NOME_BANCO = "GasosaDAO";

    private static PersistenceHelper instance;

    public static PersistenceHelper getInstance(Context context) {
        // The helper is created on the first call, and later calls return the same one whatever
        // context they pass.
        if (instance == null) {
            instance = new PersistenceHelper(context);
        }
        return instance;
    }

    private PersistenceHelper(Context context) {
        super(context, NOME_BANCO, null, VERSAO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each table is dropped first so that onUpgrade can reuse this method on a database that
        // still holds tables.
        db.execSQL("drop table if exists Veiculo");
        db.execSQL("CREATE TABLE Veiculo( " +
                "id INTEGER PRIMARY KEY, " +
                "marca TEXT, " +
                "vlgasolina DOUBLE, " +
                "vlalcool DOUBLE)");

        db.execSQL("drop table if exists Imetro");
        // The five-column primary key rejects a second row with the same marca, modelo, ano, motor
        // and versao.
        db.execSQL("CREATE TABLE Imetro( " +
                "ano TEXT, " +
                "marca TEXT, " +
                "modelo TEXT, " +
                "versao TEXT, " +
                "motor TEXT, " +
                "fuel TEXT, " +
                "vlalccid TEXT, " +
                "vlalcest TEXT, " +
                "vlgascid TEXT, " +
                "vlgasest TEXT, " +
                "PRIMARY KEY (marca, modelo, ano, motor, versao ) )");


        db.execSQL("drop table if exists Abastec");
        // Abastec is built in its older shape and then extended by ALTER statements, so a new
        // database ends up with the same columns and defaults as one migrated step by step.
        db.execSQL("CREATE TABLE Abastec( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, data DATE, marca TEXT, vlgasolina DOUBLE, vlalcool DOUBLE, " +
                "combustivel TEXT, vlgasto DECIMAL, qtKM_ant DECIMAL, combustivel_ant TEXT)");
        db.execSQL("CREATE INDEX data_idx ON Abastec(data) ");
        db.execSQL("CREATE INDEX marca_idx ON Abastec(marca) ");
        // Rows get 0 for the KM columns and 'S' for the completou flags unless a value is given.
        db.execSQL("ALTER TABLE Abastec ADD COLUMN KM_atu DECIMAL DEFAULT 0 ");
        db.execSQL("ALTER TABLE Abastec ADD COLUMN KM_ant DECIMAL DEFAULT 0 ");
        db.execSQL("ALTER TABLE Abastec ADD COLUMN completou TEXT DEFAULT \'S\' ");
        db.execSQL("ALTER TABLE Abastec ADD COLUMN completou_ant TEXT DEFAULT \'S\' ");
        db.execSQL("ALTER TABLE Abastec ADD COLUMN obs TEXT");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below 6 every table is dropped and recreated, so all stored data is discarded. From 6 on,
        // each step that the old version lacks runs in turn.
        if (oldVersion < 6) {
            // onCreate already adds obs, which is why the obs step sits only in the else branch.
            onCreate(db);
        } else {
            // Versions 6 to 8 lose all fuel-up rows, because Abastec is recreated with the four
            // extra columns. Dropping the table also drops its indexes, so they can be created
            // again.
            if (oldVersion < 9) {
                db.execSQL("drop table if exists Abastec");
                db.execSQL("CREATE TABLE Abastec( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, data DATE, marca TEXT, vlgasolina DOUBLE, vlalcool DOUBLE, " +
                        "combustivel TEXT, vlgasto DECIMAL, qtKM_ant DECIMAL, combustivel_ant TEXT)");
                db.execSQL("CREATE INDEX data_idx ON Abastec(data) ");
                db.execSQL("CREATE INDEX marca_idx ON Abastec(marca) ");
                db.execSQL("ALTER TABLE Abastec ADD COLUMN KM_atu DECIMAL DEFAULT 0 ");
                db.execSQL("ALTER TABLE Abastec ADD COLUMN KM_ant DECIMAL DEFAULT 0 ");
                db.execSQL("ALTER TABLE Abastec ADD COLUMN completou TEXT DEFAULT \'S\' ");
                db.execSQL("ALTER TABLE Abastec ADD COLUMN completou_ant TEXT DEFAULT \'S\' ");

            } else {

                // Version 9 keeps its rows and gains all four columns, version 10 gains only the
                // completou pair, and version 11 needs no Abastec change.
                if (oldVersion < 10) {
                    db.execSQL("ALTER TABLE Abastec ADD COLUMN KM_atu DECIMAL DEFAULT 0 ");
                    db.execSQL("ALTER TABLE Abastec ADD COLUMN KM_ant DECIMAL DEFAULT 0 ");
                    db.execSQL("ALTER TABLE Abastec ADD COLUMN completou TEXT DEFAULT \'S\' ");
                    db.execSQL("ALTER TABLE Abastec ADD COLUMN completou_ant TEXT DEFAULT \'S\' ");

                } else {
                    if (oldVersion < 11) {
                        db.execSQL("ALTER TABLE Abastec ADD COLUMN completou TEXT DEFAULT \'S\' ");
                        db.execSQL("ALTER TABLE Abastec ADD COLUMN completou_ant TEXT DEFAULT \'S\' ");

                    }
                }
            }
            // Every version from 6 to 11 rebuilds Imetro and discards any imported rows. For
            // example, a version-10 database gets completou and completou_ant, then an empty
            // Imetro, then obs.
            if (oldVersion < 12) {
                db.execSQL("drop table if exists Imetro");
                db.execSQL("CREATE TABLE Imetro( " +
                        "ano TEXT, " +
                        "marca TEXT, " +
                        "modelo TEXT, " +
                        "versao TEXT, " +
                        "motor TEXT, " +
                        "fuel TEXT, " +
                        "vlalccid TEXT, " +
                        "vlalcest TEXT, " +
                        "vlgascid TEXT, " +
                        "vlgasest TEXT, " +
                        "PRIMARY KEY (marca, modelo, ano, motor, versao ) )");
            }
            // onUpgrade runs only when oldVersion is below 13.
            db.execSQL("ALTER TABLE Abastec ADD COLUMN obs TEXT");
        }
    }

}
