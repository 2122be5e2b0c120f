/*
 * Stand-in for the Firebase Realtime Database client's ValueEventListener (not served here):
 * receives the answer of a stand-in Query on the main thread.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
