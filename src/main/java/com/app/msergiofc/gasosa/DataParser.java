package com.app.msergiofc.gasosa;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a places search answer into one HashMap per place, with the keys place_name, vicinity,
 * lat, lng and reference. Null or bad input gives an empty list, and a place without a location
 * is left out.
 */
public class DataParser {

    public List<HashMap<String, String>> parse(String jsonData) {
        List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
        if (jsonData == null)
            return placesList;

        JSONArray jsonArray;
        try {
            jsonArray = new JSONObject(jsonData).getJSONArray("results");
        } catch (JSONException e) {
            Log.d("DataParser", e.toString());
            return placesList;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                placesList.add(getPlace(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                Log.d("DataParser", e.toString());
            }
        }
        return placesList;
    }

    private HashMap<String, String> getPlace(JSONObject googlePlaceJson) throws JSONException {
        HashMap<String, String> googlePlaceMap = new HashMap<String, String>();
        JSONObject location = googlePlaceJson.getJSONObject("geometry").getJSONObject("location");

        googlePlaceMap.put("place_name", googlePlaceJson.optString("name"));
        googlePlaceMap.put("vicinity", googlePlaceJson.optString("vicinity"));
        googlePlaceMap.put("lat", location.getString("lat"));
        googlePlaceMap.put("lng", location.getString("lng"));
        googlePlaceMap.put("reference", googlePlaceJson.optString("reference"));

        return googlePlaceMap;
    }
}
