/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which holds the cloud premium flag
 * (api.dao.CloudDAO, LoginActivity.checkPremiumVersion). The service is not rebuilt here: as a licence store this
 * stand-in always answers "not premium", i.e. every read delivers an empty snapshot and writes are not kept.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
