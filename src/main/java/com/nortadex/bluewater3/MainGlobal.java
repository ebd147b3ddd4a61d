/*
 * Holds process-wide shared state in one eagerly created instance: the Handler that screens post
 * navigation messages to, the server host, and a repeating drink reminder alarm. The alarm parts
 * are built once on the first scheduleNotify call and reused by later calls and by
 * cancelNotification. The reminder's enabled flag and last reminder time are kept in the default
 * MMKV store.
 */
package com.nortadex.bluewater3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tencent.mmkv.MMKV;

import java.util.Calendar;

public class MainGlobal {
    public static final MainGlobal INSTANCE = new MainGlobal();
    private MainGlobal() {

    }

    private Handler mhandler;
    public void init(Handler handler) {
        mhandler = handler;
    }
    /**
     * Returns null until init has been called.
     */
    public Handler getMHandler() {
        return mhandler;
    }

    private String serverHost; //服务器主机
    public String getServerHost() {
        return serverHost;
    }
    public void setServerHost(String host) {
        serverHost = host;
    }

    private AlarmManager alarmManager;
    private Calendar calendar;
    private PendingIntent notifyPendingIntent;
    private boolean nofityInited = false;

    /**
     * Only the first call builds the alarm objects, so every later call reuses the first call's
     * start time and Context. The start is the top of the hour of that first call, e.g. 14:37
     * gives 14:00, already past, so the alarm fires right away and then repeats every 1000*60*120
     * = 7,200,000 ms, two hours. Since the same PendingIntent is reused, calling again replaces
     * the earlier alarm instead of adding one.
     */
    public void scheduleNotify(Context context) {
        if (!nofityInited) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            final Intent notifyIntent = new Intent(context, DrinkIntentService.class);
            notifyIntent.setAction(DrinkIntentService.ACTION_NOTIFICATION);
            notifyPendingIntent = PendingIntent.getService(context, 0, notifyIntent, 0);

            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            nofityInited = true;
        }

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000*60*120, notifyPendingIntent);
    }

    /**
     * Does nothing if scheduleNotify has never run, because both objects are still null.
     */
    public void cancelNotification() {
        if (alarmManager != null && notifyPendingIntent != null) {
            alarmManager.cancel(notifyPendingIntent);
        }
    }

    public boolean isNotifyEnabled() {
        // Reads true when the key was never stored, so reminders count as enabled by default.
        return MMKV.defaultMMKV().decodeBool(Constants.MMKV_KEY_DRINK_ALARM, true);
    }

    /**
     * Saves the flag and cancels the alarm when it is turned off; turning it on only saves the
     * flag, so scheduleNotify must be called to start alarms again.
     */
    public void toggleNotifyEnable(boolean enable) {
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_DRINK_ALARM, enable);
        if (!enable) {
            cancelNotification();
        }
    }

    public void recordDrinkNotiTime() {
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_DRINK_NOTI_TIME, System.currentTimeMillis());
    }

    public long getLastDrinkNotiTime() {
        // Returns epoch milliseconds, or 0 when recordDrinkNotiTime has never run.
        return MMKV.defaultMMKV().decodeLong(Constants.MMKV_KEY_DRINK_NOTI_TIME, 0L);
    }
}
