/*
 * Opens Particular with a "type" extra over seeded cache files and database, then reads back the
 * views it builds. Every test holds back the page's AsyncTasks in Fixtures.background, so the work
 * that only shows after running them, such as the database refresh and the card image downloads,
 * runs when the test chooses; database replies alone need only idle(). The helpers open a page,
 * take the load button as the last child of linearlayout1, and flatten every TextView text in
 * layout order.
 */
package com.a.akshay.marketingnews;

import static com.a.akshay.marketingnews.Fixtures.article;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ParticularTest {

    @Before
    public void holdBackTheBackgroundTasks() {
        // Must come before open(), because the page starts its tasks while it is being set up.
        Fixtures.deferBackground();
    }

    @Test
    public void categoryPageShowsTheCachedArticlesOfItsType() throws Exception {
        Fixtures.cache(article(1200, "type", "Mark"), article(1199), article(1198, "type", "branding"), article(1100));

        Particular page = open("Mark");

        assertEquals("Marketing", page.getSupportActionBar().getTitle());
        List<String> texts = texts(page);
        // The date shows once, ahead of both cards that share it, and each card then gives name,
        // site, "Likes: n" and "Hits: n".
        assertEquals(Arrays.asList("15/12/2026", "News 1200", "site1200.example", "Likes: 40", "Hits: 250",
                "News 1199", "site1199.example", "Likes: 40", "Hits: 250"), texts.subList(0, 9));
        // 1199 and 1100 both lack a "type" field, yet only 1199 is expected; 1198, typed
        // "branding", is left out too.
        assertFalse(texts.contains("News 1198"));
        assertFalse(texts.contains("News 1100"));
    }

    @Test
    public void openingThePageRefreshesItFromTheDatabase() throws Exception {
        Fixtures.cache(article(1200), article(1199));
        Fixtures.articles(article(1201), article(1200), article(1199));
        Particular page = open("Mark");

        // runBackground runs the held refresh and then idles, so the database reply has arrived
        // and 1201 leads the file.
        Fixtures.runBackground();

        assertTrue(texts(page).contains("News 1201"));
        assertEquals(1201, Fixtures.sorted().get(0));
    }

    @Test
    public void loadButtonFetchesTheNextPageUntilTheLastNews() throws Exception {
        Fixtures.cache(article(1200), article(1199));
        Fixtures.articles(article(1201), article(1200), article(1199), article(1198));
        Particular page = open("Mark");

        loadButton(page).performClick();
        Fixtures.idle();

        // After a load the file holds the keys as strings, not Integers, and starts at the cached
        // 1200: the newer 1201 is not picked up by paging.
        assertEquals(Arrays.asList("1200", "1199", "1198"), Fixtures.sorted());
        assertTrue(texts(page).contains("News 1198"));

        Fixtures.cache(article(1017), article(1016));
        page = open("other");
        loadButton(page).performClick();
        Fixtures.idle();

        // No database key is below 1016, so the load finds nothing, shows the toast and leaves the
        // file's Integers as they were.
        assertEquals("All the news are loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1017, 1016), Fixtures.sorted());
    }

    @Test
    public void anEmptyListStillPagesAndRefreshes() throws Exception {
        Fixtures.cache();
        Fixtures.articles(article(1200));
        Particular page = open("Mark");

        loadButton(page).performClick();
        Fixtures.idle();
        // A load from an empty list, followed by the held refresh, leaves the one database article
        // on the page and in the file.
        Fixtures.runBackground();

        assertTrue(texts(page).contains("News 1200"));
        assertEquals(Arrays.asList(1200), Fixtures.sorted());
    }

    @Test
    public void clickOnACardCountsAHitAndOpensTheArticle() throws Exception {
        Fixtures.cache(article(1200), article(1199, "url", "https://site1199.example/story"));
        Fixtures.articles(article(1200), article(1199));
        Fixtures.put("Articles/1199/hits", null);
        Particular page = open("Mark");

        // Card views take their key as view id.
        page.findViewById(1200).performClick();
        Fixtures.idle();
        Intent article = shadowOf(page).getNextStartedActivity();
        page.findViewById(1199).performClick();
        Fixtures.idle();

        // 251 is the seeded 250 plus one, as a Long; 1199's hits were removed, so its count starts
        // at 1.
        assertEquals(251L, Fixtures.read("Articles/1200/hits"));
        assertEquals(BrowNews.class.getName(), article.getComponent().getClassName());
        assertEquals("http://site1200.example/story", article.getStringExtra("url"));
        assertEquals("1200", article.getStringExtra("key"));
        assertEquals(1L, Fixtures.read("Articles/1199/hits"));
        assertEquals("https://site1199.example/story", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void cardImagesAreDownloadedShownAndCached() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicInteger downloads = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                png.writeTo(body);
            }
        });
        server.start();
        try {
            Fixtures.cache(article(1200, "iurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/1200.png"), article(1199));
            Particular page = open("Mark");

            // Runs only the first held task, the download of 1200's image; 1199 has an empty iurl,
            // so its ImageView keeps no drawable.
            Fixtures.background.remove(0).run();
            Fixtures.idle();

            // Each card's ImageView has id 100000 plus its key, here 101200.
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) page.findViewById(101200)).getDrawable()).getBitmap();
            // The shown bitmap is 90 by 86, not the 30 by 20 that was served.
            assertEquals(90, bitmap.getWidth());
            assertEquals(86, bitmap.getHeight());
            // The image is also written to the app's files, and the server sees one request only.
            assertTrue(page.getFileStreamPath("1200.png").exists());
            assertEquals(1, downloads.get());
            assertNull(((ImageView) page.findViewById(101199)).getDrawable());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void upLeadsToMainActivity() {
        Particular page = open("Mark");

        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(page).getComponent().getClassName());
    }

    private static Particular open(String type) {
        Intent intent = new Intent(Fixtures.context(), Particular.class).putExtra("type", type);
        return Robolectric.buildActivity(Particular.class, intent).setup().get();
    }

    private static View loadButton(Particular page) {
        ViewGroup list = (ViewGroup) page.findViewById(R.id.linearlayout1);
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** The texts on the page, in order. */
    private static List<String> texts(Particular page) {
        List<String> texts = new ArrayList<>();
        collect(page.findViewById(R.id.linearlayout1), texts);
        return texts;
    }

    /**
     * Depth-first, so texts come in layout order; Buttons are TextViews and count too.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
