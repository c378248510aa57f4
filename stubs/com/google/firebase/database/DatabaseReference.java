/*
 * Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): a path in the cloud database. No value is ever
 * stored, so a listener is told, on the main thread as Firebase does, that the path holds nothing ("not premium").
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    /** Writes are not kept: the licence store is not rebuilt here. */
    public void setValue(Object value) {
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onDataChange(new DataSnapshot(null));
            }
        });
        return listener;
    }
}
