package com.google.firebase.database;

import java.util.HashMap;

/**
 * Stand-in for Firebase Realtime Database, which is not served here: one in-memory tree per
 * process, written through DatabaseReference.setValue, each write logged under tag "Firebase".
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final HashMap<String, Object> root = new HashMap<>();

    /**
     * No FirebaseApp is needed here, unlike Firebase, which throws when none is initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
