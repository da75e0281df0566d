// Replacement for the Firebase Realtime Database client, which no registry here serves: the database
// is a JSON file on this machine, named by the system property firebase.database.file.
package com.google.firebase.database;

import org.json.JSONObject;

/**
 * The data at one place of the tree: a string, number, boolean, a node (JSONObject), or null where
 * nothing is stored.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = JSONObject.NULL.equals(value) ? null : value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
    }

    public Object getValue() {
        return value;
    }
}
