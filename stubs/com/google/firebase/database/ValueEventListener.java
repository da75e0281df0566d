// Replacement for the Firebase Realtime Database client, which no registry here serves: the database
// is a JSON file on this machine, named by the system property firebase.database.file.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
