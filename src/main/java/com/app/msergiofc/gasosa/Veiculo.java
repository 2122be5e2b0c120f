/*
 * Holds a vehicle's id, its marca text and its consumption figures for gasoline and alcohol, and
 * derives the alcohol-to-gasoline ratio as a percentage, either as a number or as formatted text.
 */
package com.app.msergiofc.gasosa;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Entidade Veículo
 */

public class Veiculo {

    private double vlalcool;
    private double vlgasolina;
    private String marca;
    private int id;
    private double percrend;

    /**
     * Takes gasoline before alcohol, the reverse of the field order.
     */
    public Veiculo(int id, String marca, double vlgasolina, double vlalcool) {
        this.id = id;
        this.marca = marca;
        this.vlgasolina = vlgasolina;
        this.vlalcool = vlalcool;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public double getVlgasolina() {
        return vlgasolina;
    }

    public void setVlgasolina(double vlgasolina) {
        this.vlgasolina = vlgasolina;
    }

    public double getVlalcool() {
        return vlalcool;
    }

    public void setVlalcool(double vlalcool) {
        this.vlalcool = vlalcool;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getPercrend() {
        // Alcohol over gasoline in percent, e.g. 7,0 and 10,0 give 70.0; a gasoline value of zero
        // returns 0 instead of dividing.
        double percrend = 0;
        if (vlgasolina != 0)
            percrend = (vlalcool / vlgasolina) * 100;

        return percrend;
    }

    public String getPercrendToSTR(){
        double percrend = getPercrend();

        DecimalFormat df;
        Locale brasil = new Locale("pt", "BR");
        // One decimal with pt-BR symbols, so 70.0 becomes "70,0%".
        df = new DecimalFormat("#,##0.0", new DecimalFormatSymbols(brasil));
        return df.format(percrend) + "%";
    }
}
