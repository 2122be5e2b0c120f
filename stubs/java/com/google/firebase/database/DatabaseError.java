/*
 * Stand-in for the Firebase Realtime Database client's DatabaseError (not served here):
 * what a stand-in Query hands to onCancelled when the JSON tree cannot be read.
 */
package com.google.firebase.database;

public class DatabaseError {

    /** The code for a failure with no more specific cause (the real client's value). */
    static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
