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
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/**
 * Form for submitting a news article. Each submit takes the id stored at "high" and advances
 * "high" in one transaction, then writes the article under that id.
 */
public class AddNews2 extends AppCompatActivity {


    private EditText imageUrl;
    private EditText name;
    private EditText url;
    private EditText web;
    private EditText date;
    private EditText like;
    private Long articleId;
    private Button button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_news2);


        button = (Button)findViewById(R.id.button2);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDetails();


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

        // "high" holds the next free article id. The transaction takes it and advances "high" in
        // one step, so two submits at the same time get two ids.
        DatabaseReference highRef = FirebaseDatabase.getInstance().getReference("high");
        highRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // "high" must hold a numeric string. A stored number fails this cast, and a
                // non-numeric value makes parseLong throw. A value not yet read is null; the
                // transaction then runs again with the stored one.
                String high= (String) mutableData.getValue();
                if (high != null) {
                    mutableData.setValue(String.valueOf(Long.parseLong(high) + 1));
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                if (databaseError != null || !committed) {
                    Toast.makeText(getApplicationContext(),"The news could not be added, please try again",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The id taken is the one before the advanced "high"; a missing "high" makes
                // parseLong throw.
                articleId = Long.parseLong((String) dataSnapshot.getValue()) - 1;
                callingAfter();
                Toast.makeText(getApplicationContext(),"The news has been added! Once approved, we will show it",Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void callingAfter(){
        // The article is created with like 0 and active 0. The readers of "Articles" keep only
        // entries whose active is "1", so it stays out of their lists.
        final Article article =new Article(name.getText().toString(),web.getText().toString(),url.getText().toString(),imageUrl.getText().toString(),0,articleId.toString(),0);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference rootRef = database.getReference("Articles");
        // The article is written under the id that the transaction took. For example, with "high"
        // at "17" it goes to Articles/17 and "high" is already "18".
        rootRef.child(articleId.toString()).setValue(article);
    }
}
