/*
 * On each broadcast, reads the cached article ids from the private file "sorted", queries Articles
 * ordered by the "id" child up to a bound taken from the list's last element, and notifies for
 * active articles flagged "notify" whose key is above the list's first element. The same callback
 * then replaces "sorted" with the ids just fetched and "abc" with the fetched article maps, so
 * each run's cache sets the next run's query. Nothing is fetched until "sorted" exists, since a
 * missing file ends onReceive silently.
 */
package com.a.akshay.marketingnews;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Vector;

public class AlarmReceiver extends android.content.BroadcastReceiver {
    /**
     * Counts notification() calls on this instance and caps posting at five; the local i in
     * onDataChange shadows it.
     */
    int i;

    Vector sorted1;
    public HashMap<String,HashMap<String,String>> total = new HashMap<String,HashMap<String, String>>();

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            FileInputStream inputStream1 =context.getApplicationContext().openFileInput("sorted");
            ObjectInputStream ois1 = new ObjectInputStream(inputStream1);
            sorted1= (Vector)ois1.readObject();


            // An empty vector (the previous fetch found no active article) stands for id 0: the
            // query then takes every article, and any of them can notify.
            int n = sorted1.size();

            Object id=n>0 ? sorted1.get(n-1) : 0;
            String str1 = String.valueOf(id);
            int id1 = Integer.parseInt(str1);
            // A last id of 40 gives -41 here, and endAt(id+1) in fetchValuedb then ends the query
            // at -40.
            id1=-(id1+1);
            fetchValuedb(id1,context,Integer.valueOf(String.valueOf(n>0 ? sorted1.get(0) : 0)));

            // Closed once fetchValuedb returns, which is right after it registers the query; the
            // data arrives later in the listener.
            inputStream1.close();
        }catch (FileNotFoundException e) {

        }catch (IOException|ClassNotFoundException e) {
            e.printStackTrace();
        }

    }



    public void fetchValuedb(int id, final Context context, final int notifyLimit){
        final  Vector newSorted = new Vector(20,20);
        DatabaseReference rootRef1 = FirebaseDatabase.getInstance().getReference("Articles");
        // Children arrive in ascending order of their "id" child, and endAt keeps only those at or
        // below the bound.
        Query query = rootRef1.orderByChild("id").endAt(id+1);
        ValueEventListener eventListenerUser = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int i = 0;
                for(DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    String key = postSnapshot.getKey();
                    // Fields pass through String.valueOf before comparing, so a stored number 1
                    // and the string "1" both match.
                    HashMap<String, String> newPost = (HashMap<String, String>) postSnapshot.getValue();
                    String digit=String.valueOf(newPost.get("active"));
                    if(digit.equals("1")){
                        i++;
                        int id=Integer.valueOf(key);
                        // Since i is counted before this test, only the first 499 active articles
                        // are notified, cached and written.
                        if (i < 500) {
                            if(String.valueOf(newPost.get("notify")).equals("1") && Integer.valueOf(key)>notifyLimit ){
                            notification( newPost.get("name"), context, newPost.get("url"), String.valueOf(newPost.get("like")), key);
                        }
                            newSorted.addElement( id);
                            total.put( key, newPost);

            }}
                }

                try {
                    // MODE_PRIVATE truncates each file, so every run replaces the cache rather
                    // than appending to it.
                    FileOutputStream outputStream1 = context.getApplicationContext().openFileOutput("sorted", Context.MODE_PRIVATE);
                    FileOutputStream outputStream = context.getApplicationContext().openFileOutput("abc", Context.MODE_PRIVATE);

                    ObjectOutputStream oos = new ObjectOutputStream(outputStream);
                    ObjectOutputStream oos1 = new ObjectOutputStream(outputStream1);

                    oos.writeObject(total);
                    oos1.writeObject( newSorted);
                    oos1.flush();
                    oos1.close();
                    oos.flush();
                    oos.close();
                    outputStream.close();
                    outputStream1.close();


                    Log.d("File", "abc has been written");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The listener reads the query once and detaches, so each broadcast makes one read.
        query.addListenerForSingleValueEvent(eventListenerUser );


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notification(String name, Context context, String url, String like, String key) {
        // Calls after the fifth only increment the counter, which is never reset.
        i++;
        if(i<=5) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, BrowNews.class);
            intent.putExtra("url", url);
            intent.putExtra("key", key);
            intent.putExtra("likes", like);
            // Unlike the BroadcastReceiver version, this intent also carries a "notify" extra.
            intent.putExtra("notify", "notify");
            int id = Integer.valueOf(key);
            // The article key as request code keeps each article's PendingIntent apart, since with
            // flags 0 a matching request code returns the existing intent with its old extras.
            PendingIntent pIntent = PendingIntent.getActivity(context, id, intent, 0);
            Notification n  = new Notification.Builder(context)
                    .setContentTitle("Mark!")
                    .setContentText(name)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(pIntent)
                    .setAutoCancel(true).build();


            // The article key as notification id makes a repeat for the same article replace the
            // one already shown.
            notificationManager.notify(id, n);
        }
    }

}
