/*
 * Helpers for parsing numbers, reformatting dates with two-digit years, taking the ends of strings
 * and checking network state. Parsing falls back to a default supplied by the caller instead of
 * throwing. The date converters rely on Right to pad month, day and year.
 */
package com.app.msergiofc.gasosa;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class Funcoes {
    /**
     * Returns vlr when str is not a valid integer, e.g. strToInt("12a", 0) gives 0.
     */
    public static int strToInt(String str, int vlr) {
        try {
            return Integer.valueOf(str);
        } catch (NumberFormatException e) {
            return vlr;
        }
    }

    // converte texto em numero aceitando virgula ou ponto como separador decimal
    public static double strToDouble(String str, double vlr) {
        String s = str;

        // Without a comma, dots are taken as decimal points, so "3.5" becomes "3,5". With a comma,
        // dots are thousands separators and are dropped below, so "1.234,5" becomes "1234,5" and
        // then "1234.5".
        if (!s.contains(",")) {
            s = s.replace(".", ",");
        }

        s = s.replace(".", "");
        s = s.replace(",", ".");

        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return vlr;
        }
    }

    /**
     * Turns day/month/two-digit year into yyyy-mm-dd, padding with zeros: "5/3/21" gives
     * "2021-03-05". A four-digit year also works, because "202021" is cut back to "2021".
     */
    public String DataYYYMMMDD(String vlr) {

        String[] data = vlr.split("/");

        String aaaa = "20" + data[2];

        String mm = "00" + data[1];
        mm = Right(mm, 2);

        String dd = "00" + data[0];
        dd = Right(dd, 2);

        return (Right(aaaa,4)+"-"+mm+"-"+dd);
    }

    /**
     * Opposite direction: "21-3-5" gives "05/03/2021", and "2021-03-05" gives the same result
     * through the same four-character cut.
     */
    public String DataDDMMYYY(String vlr) {
        String[] data = vlr.split("-");

        String aaaa = "20" + data[0];

        String mm = "00" + data[1];
        mm = Right(mm, 2);

        String dd = "00" + data[2];
        dd = Right(dd, 2);

        return (dd+"/"+mm+"/"+Right(aaaa,4));
    }

    /**
     * Returns "" when qtd <= 0, and the whole text when qtd exceeds its length.
     */
    public String Right(String text, int qtd){
        String result;
        int n = text.length();

        if (qtd<=0){
            result = "";
        }else if (qtd>n){
            result = text;
        }else{
            // Example: Right("003", 2) takes substring(1, 3), giving "03".
            result = text.substring(n-qtd,n);
        }

        return result;
    }

    /**
     * Mirror of Right that takes the first qtd characters, with the same cases for zero and
     * oversized qtd.
     */
    public String Left(String text, int qtd){
        String result;
        int n = text.length();

        if (qtd<=0){
            result = "";
        }else if (qtd>n){
            result = text;
        }else{
            result = text.substring(0,qtd);
        }

        return result;
    }

    /**
     * Returns true when Wi-Fi, mobile or the active network reports a connection, checked in that
     * order.
     */
    public static boolean isConectado(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }
        NetworkInfo mobileNetwork = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Only Wi-Fi counts here; a connection that is mobile only returns false.
     */
    public static boolean isWIFI(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }
        return false;
    }
}
