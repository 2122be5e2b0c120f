package com.app.msergiofc.gasosa;

import java.util.Date;

/**
 * Ponto do grafico: a data do abastecimento e o valor
 */

public class Grafico {

    private Date data;
    private double valor;

    public Grafico(Date data, double valor) {
        this.data = data;
        this.valor = valor;
    }

    public Date getData() {
        return data;
    }

    public double getValor() {
        return valor;
    }
}
