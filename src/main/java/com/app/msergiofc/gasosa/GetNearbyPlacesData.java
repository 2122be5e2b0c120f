/*
 * Background task that downloads a places reply from the URL in params[0] through DownloadUrl.
 * Back on the main thread, it parses the reply with DataParser into nearbyPlacesList. The list
 * stays null until onPostExecute has run, so getNearbyPlacesList is only meaningful after the task
 * has completed.
 */
package com.app.msergiofc.gasosa;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class GetNearbyPlacesData extends AsyncTask<Object, String, String> {

    String googlePlacesData;
    String url;
    public List<HashMap<String, String>> nearbyPlacesList = null;

    @Override
    protected String doInBackground(Object... params) {
        try {
            url = params[0].toString();
            DownloadUrl downloadUrl = new DownloadUrl();
            googlePlacesData = downloadUrl.readUrl(url);
        } catch (Exception e) {
            Log.d("GooglePlacesReadTask",e.toString());
        }
        return googlePlacesData;
    }

    @Override
    protected void onPostExecute(String googlePlacesData) {
        DataParser parser = new DataParser();
        nearbyPlacesList = parser.parse(googlePlacesData);
    }

    public List<HashMap<String, String>> getNearbyPlacesList() {
        return nearbyPlacesList;
    }
}
