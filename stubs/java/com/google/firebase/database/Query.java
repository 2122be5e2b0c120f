/*
 * Stand-in for the Firebase Realtime Database client's Query (not served here).
 * Reads for real from the stand-in's JSON tree (see FirebaseDatabase): the children of the
 * location, ordered by key or, after orderByChild(key), by that child's value (missing first,
 * then booleans, numbers, strings, objects; ties by key), kept only where that value equals the
 * string given to equalTo. Keys compare as plain strings (the tree uses non-numeric keys).
 * The answer is delivered on the main thread after the call returns, as the real client does;
 * a tree that cannot be read reaches onCancelled.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final String[] path;
    private final String orderByChild;
    private final String equalTo;

    Query(FirebaseDatabase database, String[] path, String orderByChild, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, equalTo);
    }

    /** Keeps the children whose orderByChild value is this string. */
    public Query equalTo(String value) {
        return new Query(database, path, orderByChild, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot answer;
                try {
                    answer = read();
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError(DatabaseError.UNKNOWN_ERROR, "Cannot read the database: " + e));
                    return;
                }
                listener.onDataChange(answer);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private DataSnapshot read() throws Exception {
        Object value = database.root();
        for (String key : path) {
            value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
        }
        String key = path.length == 0 ? null : path[path.length - 1];
        if (!(value instanceof Map) || (orderByChild == null && equalTo == null)) {
            return new DataSnapshot(key, value);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<Map.Entry<String, Object>>(((Map<String, Object>) value).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int byValue = orderByChild == null ? 0 : compareValues(childOf(a.getValue()), childOf(b.getValue()));
                return byValue != 0 ? byValue : a.getKey().compareTo(b.getKey());
            }
        });
        Map<String, Object> selected = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> child : children) {
            if (equalTo == null || equalTo.equals(childOf(child.getValue()))) {
                selected.put(child.getKey(), child.getValue());
            }
        }
        return new DataSnapshot(key, selected);
    }

    /** The orderByChild value of a child node (null when missing or not ordering by child). */
    @SuppressWarnings("unchecked")
    private Object childOf(Object node) {
        return orderByChild != null && node instanceof Map ? ((Map<String, Object>) node).get(orderByChild) : null;
    }

    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
