/*
 * Inflates the launcher and, when the "sorted" file is missing, calls AlarmReceiver.fetchValuedb
 * to build the cache before anything reads it. On every start it then broadcasts to the app's
 * BroadcastReceiver, which the tests show scheduling the AlarmReceiver alarm. The click handlers
 * only start Particular, with the button's tag as "type", or AddNews2.
 */
package com.a.akshay.marketingnews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: a button for each category page and one for the submit form. On the first start
 * it fills the cache that the category pages read, and it sets the refresh alarm going.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only "sorted" is checked; once it exists, later starts skip the fetch and leave
        // refreshing to the alarm.
        if (!getFileStreamPath("sorted").exists()) {
            // Ending the query at id 0 takes every active article, newest first; no key is above
            // Integer.MAX_VALUE, so nothing is notified.
            new AlarmReceiver().fetchValuedb(-1, this, Integer.MAX_VALUE);
        }
        sendBroadcast(new Intent(this, BroadcastReceiver.class));
    }

    /** Opens the category page whose type is the clicked button's tag. */
    public void openCategory(View view) {
        Intent intent = new Intent(this, Particular.class);
        // The tag must be a String; a button without one sends a null type.
        intent.putExtra("type", (String) view.getTag());
        startActivity(intent);
    }

    public void addNews(View view) {
        startActivity(new Intent(this, AddNews2.class));
    }
}
