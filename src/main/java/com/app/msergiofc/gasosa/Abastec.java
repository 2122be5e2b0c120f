/*
 * Holds one fuel-up record and derives from it the price of the fuel used, the litres bought and
 * the km/l for the stretch before this fill-up. The constructor and the setters for readings,
 * distance, amount, fuel type, fill flags and prices call the private recompute, so the derived
 * fields follow those inputs. getQtlitro and getConsumo_ant recompute again before returning,
 * while getVlcomb and getQtKM_ant return stored values.
 */
package com.app.msergiofc.gasosa;

public class Abastec {

    private int id;
    private String data;
    private String marca;
    private double vlgasolina;
    private double vlalcool;
    private String combustivel;
    private String combustivel_ant;
    private double vlgasto;
    private double qtKM_ant;
    private double KM_ant;
    private double KM_atu;
    private String completou;
    private String completou_ant;
    private String obs;

    private double vlcomb;
    private double qtlitro;
    private double consumo_ant;

    public Abastec(int id,
                   String data,
                   String marca,
                   double vlgasolina,
                   double vlalcool,
                   String combustivel,
                   double vlgasto,
                   double qtKM_ant,
                   String combustivel_ant,
                   double KM_ant,
                   double KM_atu,
                   String completou,
                   String completou_ant,
                   String obs) {
        this.id = id;
        this.data = data;
        this.marca = marca;
        this.vlgasolina = vlgasolina;
        this.vlalcool = vlalcool;
        this.combustivel = combustivel;
        this.combustivel_ant = combustivel_ant;
        this.vlgasto = vlgasto;
        this.qtKM_ant = qtKM_ant;
        this.KM_ant = KM_ant;
        this.KM_atu = KM_atu;
        this.completou = completou;
        this.completou_ant = completou_ant;
        // A null note becomes a single space here, but setObs stores its argument as given.
        this.obs = (obs == null) ? " " : obs;
        // Runs after every field is assigned; combustivel, completou and completou_ant must be
        // non-null or the equals calls throw NullPointerException.
        AtualizaCampos();
    }

    // Atualiza os campos dos calculos.
    private void AtualizaCampos() {

        // Quilometragem Anterior sempre sera calculada com base na KM anterior e KM atual.
        if ((KM_ant <= 0) && (KM_atu <= 0)) {
            // With both readings zero or below, the given distance is kept and becomes the current
            // reading, e.g. qtKM_ant 300 gives KM_ant 0 and KM_atu 300.
            KM_ant = 0;
            KM_atu = qtKM_ant;
        } else {
            // Otherwise the distance comes from the readings, e.g. 1000 and 1450 give 450; a
            // current reading below the previous one yields 0 instead of a negative distance.
            if (KM_ant <= KM_atu) {
                qtKM_ant = KM_atu - KM_ant;
            } else {
                qtKM_ant = 0;
            }
        }
        // Valor da Combustivel Usado
        if (this.combustivel.equals("A")) {
            // Only exactly "A" selects the alcohol price; any other value, lowercase "a" included,
            // uses the gasoline price.
            vlcomb = vlalcool;
        } else {
            vlcomb = vlgasolina;
        }
        // Quantidade de Litros
        if (vlcomb > 0) {
            // E.g. 200 spent at 5.00 per litre gives 40 litres; a price of zero or below gives 0
            // and avoids dividing by zero.
            qtlitro = vlgasto / vlcomb;
        } else {
            qtlitro = 0;
        }
        // Consumo KM/l Anterior
        if (qtlitro > 0) {
            // E.g. 450 km over 40 litres gives 11.25 km/l.
            consumo_ant = qtKM_ant / qtlitro;
        } else {
            consumo_ant = 0;
        }
        // Se o tanque não completou, não pode calcular o valor anterior.
        if (completou.equals("N") || completou_ant.equals("N")) {
            // An "N" on either this or the previous fill-up zeroes the consumption, since the
            // litres then don't match the distance driven.
            consumo_ant = 0;
        }
    }

    public double getQtlitro() {
        AtualizaCampos();
        return qtlitro;
    }

    public double getConsumo_ant() {
        AtualizaCampos();
        return consumo_ant;
    }

    public double getVlcomb() {
        // Not recomputed here; reflects the last constructor or setter call that ran the
        // recompute.
        return vlcomb;
    }

    public double getQtKM_ant() {
        return qtKM_ant;
    }

    /**
     * With a positive previous reading, a negative distance puts the current reading below it, so
     * the recompute sets the distance to 0.
     */
    public void setQtKM_ant(double qtKM_ant) {
        this.qtKM_ant = qtKM_ant;
        // The recompute takes the distance from the readings, so the current reading follows it.
        this.KM_atu = this.KM_ant + qtKM_ant;
        AtualizaCampos();
    }

    public double getKM_ant() {
        return KM_ant;
    }

    public void setKM_ant(double KM_ant) {
        this.KM_ant = KM_ant;
        AtualizaCampos();
    }

    public double getKM_atu() {
        return KM_atu;
    }

    public void setKM_atu(double KM_atu) {
        this.KM_atu = KM_atu;
        AtualizaCampos();
    }

    public double getVlgasto() {
        return vlgasto;
    }

    public void setVlgasto(double vlgasto) {
        this.vlgasto = vlgasto;
        AtualizaCampos();
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCombustivel() {
        return combustivel;
    }

    public void setCombustivel(String combustivel) {
        this.combustivel = combustivel;
        AtualizaCampos();
    }

    public String getCombustivel_ant() {
        return combustivel_ant;
    }

    public String getCompletou() {
        return completou;
    }

    public String getCompletou_ant() {
        return completou_ant;
    }

    public String getObs() {
        return obs;
    }

    /**
     * The previous fuel type plays no part in the recompute, so nothing is refreshed here.
     */
    public void setCombustivel_ant(String combustivel_ant) {
        this.combustivel_ant = combustivel_ant;
    }

    public void setCompletou(String completou) {
        this.completou = completou;
        AtualizaCampos();
    }

    public void setCompletou_ant(String completou_ant) {
        this.completou_ant = completou_ant;
        AtualizaCampos();
    }

    public void setObs(String obs) {
        this.obs = obs;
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
        AtualizaCampos();
    }

    public double getVlalcool() {
        return vlalcool;
    }

    public void setVlalcool(double vlalcool) {
        this.vlalcool = vlalcool;
        AtualizaCampos();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
