/*
 * Stand-in for the Firebase Realtime Database client's DatabaseReference (not served here):
 * a location in the stand-in's JSON tree (see FirebaseDatabase). As in the real client it is a
 * Query that reads the whole location.
 */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path, null, null);
    }

    /** The location at path ("a" or "a/b") below this one. */
    public DatabaseReference child(String path) {
        String[] more = path.split("/");
        String[] joined = new String[this.path.length + more.length];
        System.arraycopy(this.path, 0, joined, 0, this.path.length);
        System.arraycopy(more, 0, joined, this.path.length, more.length);
        return new DatabaseReference(database, joined);
    }
}
