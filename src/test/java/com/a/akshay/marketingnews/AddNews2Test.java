/*
 * Fills the AddNews2 form under Robolectric, clicks its submit button and reads the result back
 * from the in-memory FirebaseDatabase. Each test first clears "Articles" and sets "high" to "17",
 * because that tree is one static object shared by every test in the process. The first test
 * checks every stored field and the confirmation message; the second clicks two forms before the
 * main Looper runs and checks that each got its own id.
 */
package com.a.akshay.marketingnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddNews2Test {

    @Test
    public void submitStoresTheArticleUnderHighAndAdvancesHigh() {
        Fixtures.put("Articles", null);
        Fixtures.put("high", "17");
        AddNews2 activity = Robolectric.setupActivity(AddNews2.class);
        type(activity, R.id.editText3, "http://img.example/a.png");
        type(activity, R.id.editText4, "Brands go local");
        type(activity, R.id.editText5, "news.example/brands");
        type(activity, R.id.editText6, "12");
        type(activity, R.id.editText7, "01/01/2017");
        type(activity, R.id.editText8, "News Example");

        activity.findViewById(R.id.button2).performClick();
        // Nothing is shown yet: the toast only appears once idle() lets the main Looper deliver
        // the database callbacks.
        assertNull(ShadowToast.getLatestToast());
        Fixtures.idle();

        Map<?, ?> article = (Map<?, ?>) Fixtures.read("Articles/17");
        Date now = new Date();
        assertEquals("Brands go local", article.get("name"));
        assertEquals("News Example", article.get("web"));
        assertEquals("news.example/brands", article.get("url"));
        assertEquals("http://img.example/a.png", article.get("iurl"));
        // Whole numbers come back from the database as Long, so 0L is compared, not 0.
        assertEquals(0L, article.get("like"));
        assertEquals(0L, article.get("active"));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(now), article.get("dateAdded"));
        // Expects the first two digits of the current year, then "17", then today as ddMMyy; on
        // 05/03/2026 that is "2017050326".
        assertEquals(new SimpleDateFormat("yyyy").format(now).substring(0, 2) + "17"
                + new SimpleDateFormat("ddMMyy").format(now), article.get("date"));
        // "high" stays a String and goes up by one for each submission.
        assertEquals("18", Fixtures.read("high"));
        assertEquals("The news has been added! Once approved, we will show it", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoSubmitsAtOnceGetTwoIds() {
        Fixtures.put("Articles", null);
        Fixtures.put("high", "17");
        AddNews2 first = Robolectric.setupActivity(AddNews2.class);
        AddNews2 second = Robolectric.setupActivity(AddNews2.class);
        type(first, R.id.editText4, "First");
        type(second, R.id.editText4, "Second");

        // Both clicks come before idle(), so the second submit starts while the first one's
        // callbacks are still queued.
        first.findViewById(R.id.button2).performClick();
        second.findViewById(R.id.button2).performClick();
        Fixtures.idle();

        assertEquals("First", ((Map<?, ?>) Fixtures.read("Articles/17")).get("name"));
        assertEquals("Second", ((Map<?, ?>) Fixtures.read("Articles/18")).get("name"));
        assertEquals("19", Fixtures.read("high"));
    }

    private static void type(AddNews2 activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
