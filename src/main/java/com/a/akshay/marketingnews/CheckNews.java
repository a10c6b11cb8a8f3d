/*
 * Fetches active articles for a caller: the caller passes its cached id list, the task derives a
 * query bound from it, and the Firebase callback hands the fetched ids and article maps to the
 * Listener. Results arrive through onNewsLoad, not through the return value, because
 * doInBackground returns as soon as the listener is registered. Unlike the receivers, nothing is
 * written to files.
 */
package com.a.akshay.marketingnews;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Vector;

public class CheckNews extends AsyncTask<Vector, Void, HashMap<String,HashMap<String,String>>> {

    /**
     * Holds the varargs array; only its first Vector is read.
     */
    private Vector sorted1[];
    HashMap<String,HashMap<String,String>> total = new HashMap<String,HashMap<String, String>>();
    private Listener mListener;

    /**
     * onNewsLoad gets the ids in query order plus the articles by key; onNewsError reports a
     * cancelled query.
     */
    public interface Listener {
        void onNewsLoad(Vector newsKeys,HashMap<String,HashMap<String, String>> news);
        void onNewsError();
    }

    public CheckNews(Listener listener){
        mListener = listener;
    }

    @Override
    protected HashMap<String,HashMap<String,String>> doInBackground(Vector... params) {
        sorted1 = params;
        int n1 = sorted1[0].size();
        // The bound uses at most the 100th id. Size 250 uses element 99 and size 30 uses element
        // 29; size 0 stands for id 0, which takes every article.
        if(n1>=100){n1=100;}
        Object id=n1>0 ? sorted1[0].get(n1-1) : 0;
        String str1 = String.valueOf(id);
        int id1 = Integer.parseInt(str1);
        // Element 99 holding 40 gives -41, and endAt(id+1) in fetchValuedb then ends at -40.
        id1=-(id1+1);

            fetchValuedb(id1);

        // fetchValuedb only registers the listener, so the map returned here may still be empty.
        return total;

    }



    public void fetchValuedb(int id){
        final  Vector newSorted = new Vector(20,20);
        DatabaseReference rootRef1 = FirebaseDatabase.getInstance().getReference("Articles");
        Query query = rootRef1.orderByChild("id").endAt(id+1);
        ValueEventListener eventListenerUser = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int i = 0;
                for(DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    String key = postSnapshot.getKey();
                    HashMap<String, String> newPost = (HashMap<String, String>) postSnapshot.getValue();
                    String digit=String.valueOf(newPost.get("active"));
                    if(digit.equals("1")){
                    i++;
                    int id=Integer.valueOf(key);
                    // With i counted first, at most 499 active articles reach the result.
                    if (i < 500) {
                          newSorted.addElement( id);
                        total.put( key, newPost);

                    }
                }}
                // Called once with the full result; newSorted holds ids in ascending order of the
                // "id" child.
                mListener.onNewsLoad(newSorted,total);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("cancled",databaseError.toString());
                mListener.onNewsError();
            }
        };

        query.addListenerForSingleValueEvent(eventListenerUser );


    }




    @Override
    protected void onPostExecute( HashMap<String,HashMap<String,String>> result) {

        if (result == null) {
            mListener.onNewsError();
        }
    }
}
