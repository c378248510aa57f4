/*
 * Stand-in for Firebase's DatabaseError (see FirebaseDatabase): only its type is named by the callers; the stand-in
 * never fails a read.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
