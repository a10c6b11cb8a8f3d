/*
 * Shows one category of news articles as a scrolling list of cards, taking the category from the
 * "type" intent extra. onCreate first draws the list cached in the private files "sorted" (ordered
 * keys) and "abc" (key to article fields), then hands the keys to CheckNews. Its onNewsLoad
 * result, like each Firebase page that the load-more button fetches through fetchValuedb, goes to
 * showNews, which redraws the list and rewrites both files. These steps share the fields total,
 * sorted1, date, high_count and numberOnScreen. Tapping a card adds one to its "hits" count in
 * Firebase and opens BrowNews.
 */
package com.a.akshay.marketingnews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

public class Particular extends AppCompatActivity implements LoadImage.Listener,CheckNews.Listener {
    /**
     * Toolbar text chosen in onCreate from the type extra.
     */
    private  String title="";
    /**
     * Address of the last tapped article, given a scheme when it lacks one.
     */
    private  String url=null;
    private static final int STATE_IDLE = 0;
    private static final int STATE_WORKING = 1;
    /**
     * Next id for a load-more button; starts at 1 and grows by one per button.
     */
    private int j=1;
    private int mState;
    private String date;
    /**
     * The first cached key; the first click turns it negative so it can serve as the start value
     * for the negative "id" field.
     */
    private int high_count;
    private AdView mAdView;
    protected TextView upper,holder;
    /**
     * Article fields by key for the cards on screen; card click handlers read the url and likes
     * from it.
     */
    HashMap<String,HashMap<String,String>> total;
    private String type;
    /**
     * Number of load-more clicks so far.
     */
    private int numberOfrequest=0;
    /**
     * Keys of the cards on screen in display order; its last element decides whether paging is
     * done.
     */
    private Vector sorted1;
    /**
     * Number of cards last drawn, or -1 before any list has been drawn.
     */
    private int numberOnScreen=-1;
    /**
     * Fields of the article settingPage is drawing; each call replaces it.
     */
    HashMap<String,String> uniqueKey=new HashMap<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particular);
        type=getIntent().getExtras().getString("type");
        mAdView=(AdView) findViewById(R.id.adView8);
        AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        // "Mark", "branding", "ecomm", "business" and "interview" match in any case, while any
        // type containing upper-case "AD" gets the advertising title; e.g. "ecomm" gives
        // "E-commerce" and an unknown type gives "Other News".
        if(type.equalsIgnoreCase("Mark")){
            title="Marketing";
        }
        else if(type.equalsIgnoreCase("branding")){
            title="Branding";
        }
        else if(type.contains("AD")){
            title="Media and Advertising";
        }
        else if(type.equalsIgnoreCase("ecomm")){
            title="E-commerce";
        }
        else if(type.equalsIgnoreCase("business")){
            title="Business";
        }
        else if(type.equalsIgnoreCase("interview")){
            title="Interviews";
        }
        else{
            title="Other News";
        }
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab=getSupportActionBar();
        ab.setTitle(title);
        ab.setDisplayHomeAsUpEnabled(true);
        // On first run "abc" or "sorted" is missing, the FileNotFoundException is swallowed, and
        // the page stays empty with no button and no CheckNews run.
        try {
            FileInputStream inputStream = openFileInput("abc");
            FileInputStream inputStream1=openFileInput("sorted");
            ObjectInputStream ois1=new ObjectInputStream(inputStream1);
            sorted1=(Vector)ois1.readObject();
            ObjectInputStream ois=new ObjectInputStream(inputStream);
            HashMap<String,HashMap<String,String>> mapInFile=(HashMap)ois.readObject();
            // settingPage appends to the layout, so keys are drawn in their cached order.
            for (int i=0;i<sorted1.size();i++){
                String key=String.valueOf(sorted1.get(i));
                // e.g. a first cached key of "1500" sets high_count to 1500, the start point of
                // later fetches.
                if(i==0){
                    high_count=Integer.valueOf(key);
                }
                settingPage(key,mapInFile);
            }
            total=mapInFile;
            numberOnScreen=sorted1.size();
            addButton();
                    // Marks work as pending until showNews sets the state back to idle.
                    setState(STATE_WORKING);
                    CheckNews checkNews=new CheckNews(Particular.this);
                    // The cached keys go to CheckNews; its onNewsLoad then replaces the page.
                    checkNews.execute(sorted1);
            ois1.close();
            ois.close();
            inputStream.close();
        } catch ( FileNotFoundException e){
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNewsLoad(Vector newsKeys, HashMap<String, HashMap<String, String>> news) {
        // The new map must be in total before showNews, which reads the cards from it.
        total=news;
        showNews(newsKeys);
    }

    /**
     * Loads up to high articles ordered by "id" from low upward and replaces total with the active
     * ones; since ids are negated keys, a low of -1500 starts at key 1500 and moves to smaller
     * keys.
     */
    public void fetchValuedb(int low, int high){
            // Starts with room for 50 keys and grows by 50.
            final Vector sorted=new Vector<>(50,50);
            FirebaseDatabase database=FirebaseDatabase.getInstance();
            DatabaseReference database1=database.getReference("Articles");
            // A single read; the listener does not stay attached.
            database1.orderByChild("id").startAt(low).limitToFirst(high).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // total is replaced, not merged, so the page holds only this result.
                    total.clear();
                    sorted.clear();
                    HashMap<String,String> uniqueKey=new HashMap<>();
                    for(DataSnapshot postSnapshot:dataSnapshot.getChildren()){
                        String key1=postSnapshot.getKey();
                        uniqueKey=(HashMap)postSnapshot.getValue();
                        // String.valueOf lets a numeric 1 and a string "1" both match; an article
                        // without "active" reads as "null" and is left out.
                        if(String.valueOf(uniqueKey.get("active")).equals("1")){
                            sorted.addElement(key1);
                            total.put(key1,uniqueKey);
                        }

                    }
                    // showNews also writes this result to the cache files.
                    showNews(sorted);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
    }

    /**
     * Rebuilds the page from scratch with a card for each key of sorted, read from total, and
     * overwrites both cache files, so the next onCreate shows this result.
     */
    private void showNews(Vector sorted){
        LinearLayout layout=(LinearLayout) findViewById(R.id.linearlayout1);
        layout.removeAllViews();
        // The cleared page has no date header, so the first card gets one.
        date=null;
        for(Object key:sorted){
            settingPage(String.valueOf(key),total);
        }
        FileOutputStream outputStream1;
        FileOutputStream outputStream;
        try {
            // MODE_PRIVATE replaces any earlier contents, so the files hold only the latest list.
            outputStream1=openFileOutput("sorted",Context.MODE_PRIVATE);
            outputStream = openFileOutput("abc", Context.MODE_PRIVATE);
            ObjectOutputStream oos=new ObjectOutputStream(outputStream);
            ObjectOutputStream oos1=new ObjectOutputStream(outputStream1);
            oos.writeObject(total);
            oos1.writeObject(sorted);
            oos1.flush();
            oos1.close();
            oos.flush();
            oos.close();
            outputStream.close();
            outputStream1.close();
            numberOnScreen=sorted.size();
            Log.d("File","abc has been written");
            // Idle is set only when both files were written.
            setState(STATE_IDLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new button is needed because the layout has been cleared (and a clicked one was
        // hidden).
        addButton();
        sorted1=sorted;
    }
    public void addButton() {
        int i=j;
        LayoutInflater layoutinflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout linearlayout=(LinearLayout) findViewById(R.id.linearlayout1);
        View v=layoutinflater.inflate(R.layout.button,null);
        final Button button=(Button) v.findViewById(R.id.button3);
        Log.d("Number of screen",String.valueOf(high_count));
        // j gives each button its own id; a clicked button stays in the layout, hidden, until
        // showNews clears it.
        button.setId(i);
        j+=1;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click raises the count used to size the fetch when no list has been drawn.
                numberOfrequest+=1;
                // Negating once turns the key into the matching "id" start, e.g. 1500 becomes
                // -1500; later clicks leave it negative.
                if (high_count>0){
                    high_count=-high_count;
                }
                int high=numberOfrequest*50;
                // When a list has been drawn, each click refetches from the same start with 50
                // more than are on screen: 30 cards and a start of -1500 ask for 80 articles, so
                // the whole page is redrawn, grown by 50.
                if(numberOnScreen!=-1) {
                    // A last key of 1016 ends paging. An empty list has no last key, so it
                    // fetches again.
                    if (!sorted1.isEmpty() && Integer.valueOf(String.valueOf(sorted1.lastElement())) == 1016) {
                        Toast.makeText(Particular.this, "All the news are loaded", Toast.LENGTH_SHORT).show();
                        v.setVisibility(View.GONE);
                    }
                    else {
                        Log.d("Number of screen",String.valueOf(numberOnScreen));
                        Log.d("Number of screen",String.valueOf(high_count));
                        fetchValuedb(high_count, numberOnScreen+50);
                        // Hiding the button blocks repeat clicks; showNews adds a fresh one once
                        // results arrive.
                        v.setVisibility(View.GONE);
                    }
                }
                else {
                    // Without a drawn list, the limit comes from the click count but is capped at
                    // the keys above 1016.
                    if (Integer.valueOf(String.valueOf(sorted1.lastElement())) == 1016) {
                        Toast.makeText(Particular.this, "All the news are loaded", Toast.LENGTH_SHORT).show();
                        v.setVisibility(View.GONE);

                    }
                    else {
                        // e.g. high_count -1050 on the first click: 50-1050 = -1000 is above
                        // -1016, so high becomes 1016-1050 = -34, then 34, fetching keys 1050 down
                        // to 1017.
                        if (numberOfrequest*50+high_count>-1016){
                            high=1016+high_count;
                        }
                        high = -high;
                        fetchValuedb(high_count, high);
                        v.setVisibility(View.GONE);
                    }
                }
            }
        });
        linearlayout.addView(v);
    }
    /**
     * Appends a card for key, with a date header before it when needed. Only keys of at least 1168
     * (or any key on the "other" page) are drawn, and only when the article has no "type" or its
     * type is contained in this page's type, e.g. "Mark" on the "Mark" page.
     */
    public void settingPage(String key, HashMap<String,HashMap<String,String>> news){


        // The key must be a number; it becomes the base of every view id on the card.
        int i=Integer.parseInt(key);
        uniqueKey=news.get(key);
        if((i>=1168 || type.equalsIgnoreCase("other")) &&  (!uniqueKey.containsKey("type") || type.contains(uniqueKey.get("type")))){
            Log.d("inside1",key);
            final LayoutInflater layoutinflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout linearlayout=(LinearLayout) findViewById(R.id.linearlayout1);
            // date is a field, so it carries over between calls; showNews resets it when it clears
            // the page.
            if(date==null){
                View v=layoutinflater.inflate(R.layout.date,null);
                upper=(TextView)v.findViewById(R.id.textView2);
                upper.setText(uniqueKey.get("dateAdded"));
                date=uniqueKey.get("dateAdded");
                linearlayout.addView(v);
            }
            else if(!date.equals(uniqueKey.get("dateAdded"))){
                View v=layoutinflater.inflate(R.layout.date,null);
                upper=(TextView)v.findViewById(R.id.textView2);
                upper.setText(uniqueKey.get("dateAdded"));
                date=uniqueKey.get("dateAdded");
                linearlayout.addView(v);
            }
            //Layout_NEws

            final View v= layoutinflater.inflate(R.layout.news_box, null);
            final FrameLayout check=(FrameLayout)v.findViewById(R.id.frameLayout);
            TextView header=(TextView)v.findViewById(R.id.editText);
            holder =(TextView)v.findViewById(R.id.editText2);
            ImageView imageView=(ImageView)v.findViewById(R.id.imageView);
            TextView like=(TextView)v.findViewById(R.id.textView3);
            TextView hit=(TextView)v.findViewById(R.id.textView4);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try{
                // A cached "<key>.png" written by onImageLoaded is shown at once; otherwise
                // LoadImage downloads from "iurl" and onImageLoaded fills the card later.
                FileInputStream inputStream=openFileInput(String.valueOf(i)+".png");
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, null);
                imageView.setImageBitmap(bitmap);
                imageView.setBackgroundColor(Color.WHITE);
                inputStream.close();

            } catch (FileNotFoundException e) {
                if(uniqueKey.get("iurl")!=null && !uniqueKey.get("iurl").isEmpty()){
                    LoadImage loadImage=new LoadImage(this);
                    loadImage.execute(uniqueKey);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Ids are offset per kind of view (image 100000, likes 200000, hits 300000, plus the
            // key) so each can be found later, as onImageLoaded does for the image.
            hit.setId(300000+i);
            // The count is read through its string form, so a Long from Firebase or a cached value
            // both parse; under 10 hits, a random 10 to 109 is shown instead.
            if(Long.valueOf(String.valueOf(uniqueKey.get("hits")))<10){
                Random random=new Random();
                int j=random.nextInt(100)+10;
                hit.setText("Hits: "+String.valueOf(j));
            }
            else{
                hit.setText("Hits: "+String.valueOf(uniqueKey.get("hits")));
            }
            like.setId(200000+i);
            // Likes under 5 are shown as a random 0 to 9.
            if(Long.valueOf(String.valueOf(uniqueKey.get("like")))<5){
                Random random=new Random();
                int j=random.nextInt(10);
                like.setText("Likes: "+String.valueOf(j));
            }
            else{
                like.setText("Likes: "+String.valueOf(uniqueKey.get("like")));
            }
            // The frame's id is the key itself, which its click handler reads back.
            check.setId(i);
            imageView.setId(100000+i);
            header.setText(uniqueKey.get("name"));
            header.setId(i);
            holder.setText(uniqueKey.get("web"));
            holder.setId(i);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the frame, so its id is the article key.
                    int i=v.getId();
                    final String key=String.valueOf(i);
                    FirebaseDatabase database=FirebaseDatabase.getInstance();
                    DatabaseReference rootRef3 = database.getReference("Articles/"+key+"/hits");
                    // A transaction keeps the count correct when several devices tap at once,
                    // rerunning doTransaction on the fresh value.
                    rootRef3.runTransaction( new Transaction.Handler() {
                        @Override
                        public void onComplete( DatabaseError databaseError,boolean committed, DataSnapshot currentData )
                        {
                            if ( databaseError != null ) {
                                Log.d("error hits increment","Firebase counter increment failed." );
                            }

                        }
                        @Override
                        public Transaction.Result doTransaction( MutableData  mutableData ){
                            // A missing count starts at 1; Firebase returns whole numbers as Long,
                            // hence the cast.
                            if ( mutableData.getValue() == null ) {
                                mutableData.setValue( 1 );
                            } else {
                                mutableData.setValue( (( Long ) mutableData.getValue() ) + 1L );
                            }
                            return Transaction.success( mutableData );
                        }
                    });
                    // The fields come from total, not the card, so they reflect the latest fetch.
                    url=total.get(key).get("url");
                    String likes=String.valueOf(total.get(key).get("like"));
                    if(!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    Intent intent=new Intent(Particular.this,BrowNews.class);
                    intent.putExtra("url",url);
                    intent.putExtra("part","part");
                    intent.putExtra("key",key);
                    intent.putExtra("likes",likes);
                    intent.putExtra("type",type);
                    startActivity(intent);
                }
            });
            linearlayout.addView(v);
        }
    }
    private void setState(int state) {
        // mState is recorded and the options menu rebuilt on each change.
        mState = state;

        // re-setup the menu
        invalidateOptionsMenu();
    }
    @Override
    public void onNewsError() {

    }

    /**
     * Shows the downloaded image on its article's card, found by the id that settingPage gave its
     * ImageView (the key is the negated "id"), and caches it as "<key>.png".
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, HashMap<String, String> news) {
        // Ids are stored negative, so an "id" of -1500 maps back to key 1500 and image view
        // 101500.
        int key=-Integer.parseInt(String.valueOf(news.get("id")));
        ImageView imageView=(ImageView) findViewById(100000+key);
        // The card is gone where a fetch has rebuilt the page without it.
        if(imageView!=null){
            imageView.setImageBitmap(bitmap);
            imageView.setBackgroundColor(Color.WHITE);
        }
        try {
            // This is the file settingPage opens first the next time the card is drawn.
            FileOutputStream outputStream=openFileOutput(String.valueOf(key)+".png",Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow returns to the parent activity; every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onError(String id) {

    }

    }
