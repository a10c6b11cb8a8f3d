package com.a.akshay.marketingnews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Form for submitting a news article. Each submit reads the id stored at "high", writes the
 * article under that id, then advances "high".
 */
public class AddNews2 extends AppCompatActivity {


    private EditText imageUrl;
    private EditText name;
    private EditText url;
    private EditText web;
    private EditText date;
    private EditText like;
    private String id1;
    private  Long id2;
    private Button button;
    private Object abc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_news2);


        button = (Button)findViewById(R.id.button2);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                String str = String.valueOf(id);
                getDetails();
                // The toast appears as soon as the read of "high" has started, before anything is
                // written. It also appears if no write ever happens.
                Toast.makeText(getApplicationContext(),"The news has been added! Once approved, we will show it",Toast.LENGTH_SHORT).show();


            }
        });



    }

    private void getDetails() {

        name = (EditText) findViewById(R.id.editText4);
        url = (EditText) findViewById(R.id.editText5);
        date = (EditText) findViewById(R.id.editText7);
        like = (EditText) findViewById(R.id.editText6);
        web = (EditText) findViewById(R.id.editText8);
        imageUrl = (EditText) findViewById(R.id.editText3);

        // "high" holds the next free article id
        DatabaseReference rootRef1 = FirebaseDatabase.getInstance().getReference("high");
        String key = rootRef1.getKey();
        // This is a one-time read. onCancelled is empty, so a cancelled read writes nothing.
        rootRef1.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // "high" must hold a numeric string. A stored number fails this cast, and a
                // missing or non-numeric value makes parseLong throw.
                String nn= (String) dataSnapshot.getValue();
                id2 = Long.parseLong(nn);
                callingAfter();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    public void callingAfter(){
        // The article is created with like 0 and active 0. The readers of "Articles" keep only
        // entries whose active is "1", so it stays out of their lists.
        final Article abc =new Article(name.getText().toString(),web.getText().toString(),url.getText().toString(),imageUrl.getText().toString(),0,id2.toString(),0);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference rootRef = database.getReference("Articles");
        // The article is written under the current id before "high" is advanced. For example, with
        // "high" at "17" it goes to Articles/17 and "high" becomes "18".
        rootRef.child(id2.toString()).setValue(abc);
        DatabaseReference rootRef1 = database.getReference("high");
        id2++;
        rootRef1.setValue(id2.toString());
    }
}
