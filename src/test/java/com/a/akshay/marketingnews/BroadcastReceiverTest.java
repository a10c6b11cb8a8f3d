/*
 * Sends ACTION_BOOT_COMPLETED to the app and checks what boot must set up. That is a repeating
 * alarm every 60000 ms aimed at AlarmReceiver, a cache refreshed from the database, and a
 * notification for each newer marked article. Each notification opens BrowNews with that article's
 * "url" and "key" extras. The second case starts from an empty cache and expects the full list to
 * be fetched.
 */
package com.a.akshay.marketingnews;

import static com.a.akshay.marketingnews.Fixtures.article;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverTest {

    @Test
    public void bootSetsTheAlarmRefreshesTheCacheAndNotifiesThree() throws Exception {
        Fixtures.cache(article(1200));
        Fixtures.articles(article(1200, "notify", "1"), article(1201, "notify", "1"),
                article(1202, "notify", "1"), article(1203, "notify", "1"));
        Context context = Fixtures.context();

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Fixtures.idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(60000, alarm.getIntervalMs());
        // alarm.operation is the PendingIntent fired on each interval; its saved Intent names the
        // receiver class.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(Arrays.asList(1203, 1202, 1201, 1200), Fixtures.sorted());
        assertEquals(4, Fixtures.abc().size());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three, not four: 1200 is already in the cache, so only 1201 to 1203 count as new.
        assertEquals(3, shadowOf(notifications).size());
        for (int key = 1203; key > 1200; key--) {
            Notification notification = shadowOf(notifications).getNotification(key);
            // contentIntent is a PendingIntent; its shadow returns the Intent it wraps.
            Intent article = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(BrowNews.class.getName(), article.getComponent().getClassName());
            assertEquals("site" + key + ".example/story", article.getStringExtra("url"));
            assertEquals(String.valueOf(key), article.getStringExtra("key"));
        }
    }

    @Test
    public void bootAfterAFetchWithNoActiveArticleFetchesThemAll() throws Exception {
        Fixtures.cache();
        Fixtures.articles(article(1201));

        Fixtures.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Fixtures.idle();

        assertEquals(Arrays.asList(1201), Fixtures.sorted());
    }
}
