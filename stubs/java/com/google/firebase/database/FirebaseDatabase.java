/*
 * Stand-in for the Firebase Realtime Database client's FirebaseDatabase (not served here).
 * There is no server: the whole database is the JSON tree in the class-path resource
 * firebase-database.json (stubs/resources), read once on first use and only read, never written.
 * Queries on it (see Query) answer for real from that tree.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The tree: JSON objects as Maps, leaves as org.json gives them (String, Integer, Long, Double, Boolean). */
    private Map<String, Object> root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    /** The tree, read on first use; an unreadable resource throws (and is tried again next time). */
    Map<String, Object> root() throws Exception {
        if (root == null) {
            InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream("firebase-database.json");
            if (in == null) {
                throw new IOException("firebase-database.json not found on the class path");
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                root = toMap(new JSONObject(bytes.toString("UTF-8")));
            } finally {
                in.close();
            }
        }
        return root;
    }

    private static Map<String, Object> toMap(JSONObject object) throws Exception {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
