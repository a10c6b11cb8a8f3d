/*
 * Holds the Firebase database address as a shared string constant.
 */
package com.a.akshay.marketingnews;

//Firebase Constants
public class config {
    public static final String FIREBASE_URL="https://demo-project.firebaseio.example/";
}
