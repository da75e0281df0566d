// Replacement for the Firebase Realtime Database client, which no registry here serves: the database
// is a JSON file on this machine, named by the system property firebase.database.file.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {
    /** The system property that names the JSON file holding the database. */
    public static final String FILE_PROPERTY = "firebase.database.file";

    /**
     * Reads the file now and posts the answer to the main looper: onDataChange with the root, or
     * onCancelled saying why the file could not be had.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Runnable answer;
        String path = System.getProperty(FILE_PROPERTY);
        try {
            if (path == null) {
                throw new IOException("the setting " + FILE_PROPERTY + " is missing");
            }
            String json = new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
            final DataSnapshot root = new DataSnapshot(new JSONTokener(json).nextValue());
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(root);
                }
            };
        } catch (IOException | JSONException e) {
            final DatabaseError error = new DatabaseError(DatabaseError.UNAVAILABLE,
                    "cannot read the database " + path + ": " + e.getMessage());
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
        return listener;
    }
}
