/*
 * Inflates activity_brow_news and passes the intent's "url" string unchanged to the layout's
 * WebView in onCreate, so loading starts as soon as the activity is created.
 */
package com.a.akshay.marketingnews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the article whose address comes in the "url" extra.
 */
public class BrowNews extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_news);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
