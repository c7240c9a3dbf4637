package com.google.firebase.database;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's reference to one path of the tree (see FirebaseDatabase).
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Replaces the value at this path, making the nodes above it as needed. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (database) {
            Map<String, Object> node = database.root;
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.get(keys[i]) instanceof Map))
                    node.put(keys[i], new HashMap<String, Object>());
                node = (Map<String, Object>) node.get(keys[i]);
            }
            node.put(keys[keys.length - 1], value);
        }
        Log.i("Firebase", path + " = " + value);
    }
}
