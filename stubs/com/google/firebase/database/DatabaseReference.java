/*
 * Stand-in for the Firebase Realtime Database client's DatabaseReference (see FirebaseDatabase):
 * a path in the in-memory tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path);
    }

    public String getKey() {
        return key();
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.getInstance().getReference(pathString).path);
        return new DatabaseReference(childPath);
    }

    /** Stores the value here; null removes the node. */
    public void setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, value);
    }

    /** Runs the handler on the current value and stores its result at once; onComplete comes later. */
    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DataSnapshot current;
        synchronized (database) {
            MutableData data = new MutableData(database.read(path));
            // Runs doTransaction once and always reports success; the real client may rerun it on
            // conflict and can fail.
            database.write(path, handler.doTransaction(data).data.getValue());
            current = snapshot();
        }
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, true, current);
            }
        });
    }
}
