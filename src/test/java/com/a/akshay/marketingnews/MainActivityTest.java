/*
 * Launches MainActivity with no cache file and checks its first start end to end. The fetch writes
 * "sorted" and "abc" from the active articles, newest first, and an alarm aimed at AlarmReceiver
 * is scheduled. The category and add buttons start Particular and AddNews2.
 */
package com.a.akshay.marketingnews;

import static com.a.akshay.marketingnews.Fixtures.article;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartFillsTheCacheSetsTheAlarmAndOpensThePages() throws Exception {
        // 1202 is the newest but has active 0, so the expected cache is 1201, 1200.
        Fixtures.articles(article(1200), article(1201, "name", "Newest"), article(1202, "active", 0));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The database replies are posted to the main Looper; the files exist only after idle().
        Fixtures.idle();

        assertEquals(Arrays.asList(1201, 1200), Fixtures.sorted());
        Map<?, ?> abc = Fixtures.abc();
        assertEquals(2, abc.size());
        // "abc" is keyed by the key as text, each article a map of string fields.
        assertEquals("Newest", ((Map<?, ?>) abc.get("1201")).get("name"));
        assertEquals("site1200.example/story", ((Map<?, ?>) abc.get("1200")).get("url"));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.buttonMedia).performClick();
        Intent page = shadow.getNextStartedActivity();
        assertEquals(Particular.class.getName(), page.getComponent().getClassName());
        // The media button's tag in the layout is "AD", which openCategory passes on as "type".
        assertEquals("AD", page.getStringExtra("type"));
        activity.findViewById(R.id.buttonAdd).performClick();
        assertEquals(AddNews2.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
