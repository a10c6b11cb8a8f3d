/*
 * Builds BrowNews with a "url" extra, running it through create, start and resume with setup(),
 * and checks through Robolectric's WebView shadow that exactly that string was the last URL
 * loaded.
 */
package com.a.akshay.marketingnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowNewsTest {

    @Test
    public void showsTheUrlItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowNews.class)
                .putExtra("url", "http://news.example/story");
        BrowNews activity = Robolectric.buildActivity(BrowNews.class, intent).setup().get();

        assertEquals("http://news.example/story", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
