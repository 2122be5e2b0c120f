package com.app.msergiofc.gasosa;

/**
 * Public and non-final, so any class can switch these lookups on or off at runtime.
 */
public final class Constantes {

    // constante com SIM  ou NAO para consulta via web nos postos
    public static boolean IMETRO_ONLINE = true;

    // constante com SIM  ou NAO para consulta na base local
    public static boolean IMETRO_LOCAL = true;
}
