/*
 * Downloads the body at a URL as one string; the nearby-places task is the caller here. Lines are
 * read and joined with no separator, so a two-line reply "a" and "b" becomes "ab". Any exception
 * during the read is logged, and the method returns what data held, which is the empty string when
 * the read failed.
 */
package com.app.msergiofc.gasosa;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUrl {

    public String readUrl(String myurl) throws IOException {
        String data = "";
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(myurl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuffer sb = new StringBuffer();
            String line  = "";
            while ((line = bufferedReader.readLine()) != null){
                sb.append(line);
            }

            data = sb.toString();
            Log.d("downloadUrl", data);
            bufferedReader.close();

        } catch (Exception e) {
            Log.d("Exception",e.toString());
        } finally {
            // The stream and connection are released on both success and failure; a failing close
            // here surfaces as the IOException the signature declares.
            if (inputStream != null) {
                inputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}
