/*
 * Stand-in for the Firebase Realtime Database client's MutableData (see FirebaseDatabase): the value
 * that a transaction reads and sets.
 */
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.toStored(value);
    }
}
