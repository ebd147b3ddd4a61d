/*
 * Runs DrinkIntentService directly through Robolectric, one intent at a time, and checks the
 * notifications it posts. Before each test, MMKV's static context is cleared so that the service
 * meets a store no one has initialized. Each test then sets the JVM's default time zone so that
 * the local hour is the one it wants, and hands ACTION_NOTIFICATION or ACTION_DRINK to
 * handleIntent. The time stored under Constants.MMKV_KEY_DRINK_NOTI_TIME links the runs:
 * backdating it is how the first test gets past the hourly limit.
 */
package com.nortadex.bluewater3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.TimeZone;

/**
 * The drink reminder as the alarm starts it: DrinkIntentService alone, in a process where no
 * activity ever ran.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Saved before any test changes the JVM-wide default zone, so that restoreZone can put it back
     * for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private NotificationManager notifications;

    @Before
    public void freshProcess() throws Exception {
        // A new process: MMKV was never initialized.
        Field context = MMKV.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Picks a zone in which the local hour is now the given one. */
    private static void setLocalHour(int hour) {
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // The difference is folded into -11..+12 so that the zone id stays a valid GMT offset. For
        // example, with hour 12 and utcHour 3: (9 + 35) % 24 - 11 = 9, which gives "GMT+09:00" and
        // a local hour of 12. With hour 6 and utcHour 20: (-14 + 35) % 24 - 11 = 10, and 20 + 10
        // wraps to 6.
        int offset = ((hour - utcHour) % 24 + 24 + 11) % 24 - 11;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private static void run(String action) {
        // handleIntent runs onHandleIntent synchronously, so the posted notifications can be
        // asserted right after the call. Each call builds a new service instance.
        Robolectric.buildIntentService(DrinkIntentService.class, new Intent(action)).create().handleIntent();
    }

    @Test
    public void showsInsideTheDayAtMostHourlyAndItsButtonOrASwipeDismissesIt() {
        setLocalHour(12);
        run(DrinkIntentService.ACTION_NOTIFICATION);
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);

        // The button and the swipe both hand ACTION_DRINK to the service, which dismisses it.
        for (PendingIntent dismiss : new PendingIntent[]{shown.actions[0].actionIntent, shown.deleteIntent}) {
            Intent intent = shadowOf(dismiss).getSavedIntent();
            assertEquals(DrinkIntentService.ACTION_DRINK, intent.getAction());
            // The saved intent itself is sent, so anything it carries reaches the service
            // unchanged.
            Robolectric.buildIntentService(DrinkIntentService.class, intent).create().handleIntent();
            assertEquals(0, shadowOf(notifications).size());
            run(DrinkIntentService.ACTION_NOTIFICATION);
            // Within the hour nothing is shown again.
            assertEquals(0, shadowOf(notifications).size());
        }

        // 61 minutes back is 3,660,000 ms, just past an hour, so the next run may show the
        // reminder again.
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_DRINK_NOTI_TIME, System.currentTimeMillis() - 61 * 60 * 1000L);
        run(DrinkIntentService.ACTION_NOTIFICATION);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void nothingIsShownOutsideSevenToTwentyTwo() {
        // 6 and 23 are the hours just outside the window.
        for (int hour : new int[]{6, 23}) {
            setLocalHour(hour);
            run(DrinkIntentService.ACTION_NOTIFICATION);
            assertEquals(0, shadowOf(notifications).size());
        }
        // 7 is the window's first hour, so its lower bound is inclusive. The runs at 6 and 23 must
        // leave nothing that holds back this run under the hourly limit.
        setLocalHour(7);
        run(DrinkIntentService.ACTION_NOTIFICATION);
        assertEquals(1, shadowOf(notifications).size());
    }
}
