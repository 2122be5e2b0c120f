/*
 * Reads the user's display settings from the default SharedPreferences once, in the constructor.
 * Currency and units fall back to string resources, and decimal and layout fall back to "4" and
 * "1". Setters change only this object, and salvaParametros writes all six values back under the
 * same keys.
 */
package com.app.msergiofc.gasosa;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Parametros {

    private String moeda;
    private String unidDistanc;
    private String unidVolume;
    private String layout;
    private String decimal;

    private boolean limpar;

    public Parametros(Context context) {

        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(context);
        this.moeda = preferencias.getString("PARM_MOEDA", context.getResources().getString(R.string.moeda));
        this.unidDistanc = preferencias.getString("PARM_UNIDDISTANCIA", context.getResources().getString(R.string.km));
        this.unidVolume = preferencias.getString("PARM_UNIDVOLUME", context.getResources().getString(R.string.litro));
        this.decimal = preferencias.getString("PARM_DECIMAL", "4");
        this.layout = preferencias.getString("PARM_LAYOUT", "1");

        this.limpar = preferencias.getBoolean("PARM_LIMPAR", false);

    }

    public boolean getLimpar() {

        return limpar;
    }


    public String getMoeda() {

        // The value is stored as entered and upper-cased only when read, so saving keeps its
        // original case.
        return moeda.toUpperCase();
    }

    public String getUnidDistanc() {

        return unidDistanc.toUpperCase();
    }

    public String getUnidVolume() {

        return unidVolume.toUpperCase();
    }

    public String getUnidConsumo() {

        // Combines both units, so "km" and "l" give "KM/L"; PDF_Abastecimento uses this as the
        // consumption column header.
        return unidDistanc.toUpperCase() + "/" + unidVolume.toUpperCase();
    }

    public String getDecimal() {
        return decimal;
    }

    public String getLayout() {
        return layout;
    }

    /**
     * Setters do not persist anything; the change lasts beyond this object only after
     * salvaParametros.
     */
    public void setLimpar(boolean limpar) {
        this.limpar = limpar;
    }

    public void setMoeda(String moeda) {
        this.moeda = moeda;
    }

    public void setUnidDistanc(String unidDistanc) {
        this.unidDistanc = unidDistanc;
    }

    public void setUnidVolume(String unidVolume) {
        this.unidVolume = unidVolume;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void salvaParametros(Context context) {

        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putString("PARM_MOEDA", this.moeda);
        editor.putString("PARM_UNIDDISTANCIA", this.unidDistanc);
        editor.putString("PARM_UNIDVOLUME", this.unidVolume);

        editor.putBoolean("PARM_LIMPAR", this.limpar);

        editor.putString("PARM_DECIMAL", this.decimal);
        editor.putString("PARM_LAYOUT", this.layout);

        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        editor.apply();

    }


}
