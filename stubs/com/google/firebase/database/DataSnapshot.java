/*
 * Stand-in for the Firebase Realtime Database client's DataSnapshot (see FirebaseDatabase): a copy
 * of a node as it was read.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** The String, Long, Double or Boolean stored, a HashMap of the children, or null. */
    public Object getValue() {
        // Always a map here, never the List the real client gives for array-like integer keys.
        return FirebaseDatabase.copy(node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
