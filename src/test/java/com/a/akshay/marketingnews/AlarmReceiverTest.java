/*
 * Sends AlarmReceiver the broadcast that its alarm fires, lets the main Looper run, then checks
 * the posted notifications and the rewritten "sorted" and "abc" files. Fixtures.cache sets what
 * the app already holds and Fixtures.articles what the database holds. The cases are a normal
 * refresh, no cache file at all, and an empty one.
 */
package com.a.akshay.marketingnews;

import static com.a.akshay.marketingnews.Fixtures.article;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void alarmNotifiesOnlyNewerMarkedArticlesFiveAtMostAndRefreshesTheCache() throws Exception {
        Fixtures.cache(article(1200), article(1199));
        Fixtures.articles(article(1199), article(1200, "notify", "1"), article(1201, "notify", "1"),
                article(1202, "notify", "1"), article(1203, "notify", "1"), article(1204, "notify", "1"),
                article(1205, "notify", "1"), article(1206, "notify", "1"), article(1207, "notify", "0"),
                article(1208, "notify", "1", "active", 0));

        alarm();

        ShadowNotificationManager notifications = notifications();
        // Above the cached newest key 1200, six active articles (1201 to 1206) have notify "1";
        // only five notifications are expected, 1206 down to 1202, so the oldest of them, 1201, is
        // left out.
        assertEquals(5, notifications.size());
        for (int key = 1206; key > 1201; key--) {
            assertNotNull(notifications.getNotification(key));
        }
        // 1207 is cached though not notified, while 1208, with active 0, is in neither.
        assertEquals(Arrays.asList(1207, 1206, 1205, 1204, 1203, 1202, 1201, 1200, 1199), Fixtures.sorted());
        assertEquals(9, Fixtures.abc().size());
    }

    @Test
    public void alarmWithoutACacheDoesNothing() {
        Fixtures.articles(article(1201, "notify", "1"));

        alarm();

        // Without a "sorted" file the receiver neither notifies nor creates either file.
        assertEquals(0, notifications().size());
        assertFalse(Fixtures.context().getFileStreamPath("sorted").exists());
        assertFalse(Fixtures.context().getFileStreamPath("abc").exists());
    }

    @Test
    public void alarmAfterAFetchWithNoActiveArticleFetchesThemAll() throws Exception {
        // An empty but existing cache makes the receiver fetch every active article, and 1201 is
        // both cached and notified.
        Fixtures.cache();
        Fixtures.articles(article(1201, "notify", "1"));

        alarm();

        assertEquals(Arrays.asList(1201), Fixtures.sorted());
        assertNotNull(notifications().getNotification(1201));
    }

    private static void alarm() {
        // The broadcast is queued on the main Looper; idle() delivers it along with the database
        // replies it leads to.
        Fixtures.context().sendBroadcast(new Intent(Fixtures.context(), AlarmReceiver.class));
        Fixtures.idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Fixtures.context().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
