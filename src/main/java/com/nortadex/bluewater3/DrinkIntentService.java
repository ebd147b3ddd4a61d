/*
 * Handles two intent actions on the IntentService worker thread: ACTION_NOTIFICATION posts a drink
 * reminder and ACTION_DRINK cancels it. A reminder is shown only between hours 7 and 22 and at
 * least an hour after the last time MainGlobal recorded, and the new time is recorded only after
 * posting. The notification's button and its dismissal both send ACTION_DRINK back to this
 * service, while tapping it opens MainActivity in a new task marked as coming from the
 * notification.
 */
package com.nortadex.bluewater3;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tencent.mmkv.MMKV;

import java.util.Calendar;

/**
 * An {@link IntentService} subclass that shows and dismisses the drink reminder notification.
 */
public class DrinkIntentService extends IntentService {
    public static final String ACTION_DRINK = "com.nortadex.bluewater3.action.DRINK";
    public static final String ACTION_NOTIFICATION = "com.nortadex.bluewater3.action.NOTIFICATION";

    /**
     * Shared by notify and cancel, so both actions address one reminder, and a new reminder
     * replaces any that is still showing.
     */
    private static final int NOTIFICATION_ID = 1000001;

    public DrinkIntentService() {
        super("DrinkIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and unknown actions are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DRINK.equals(action)) {
                handleActionDrink();
            } else if (ACTION_NOTIFICATION.equals(action)) {
                handleActionNotification();
            }
        }
    }

    /**
     * Dismiss the drink reminder notification.
     */
    private void handleActionDrink() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(DrinkIntentService.this);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Show the drink reminder notification.
     */
    private void handleActionNotification() {
        // The alarm may start this service in a process where MainActivity never initialized MMKV.
        MMKV.initialize(this);
        long timeNow = System.currentTimeMillis();
        // hour in [7, 22]
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeNow);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Only the hour is compared, inclusive at both ends: 22:59 still passes, while 23:00 and
        // 6:59 return early without recording anything.
        if ((hour<7) || (hour>22) ) {
            System.out.println("####out drink range:" + hour);
            return;
        }
        // ensure frequency of one hour
        if (timeNow - MainGlobal.INSTANCE.getLastDrinkNotiTime() < 60*60*1000) {
            // Reached when less than 60*60*1000 = 3,600,000 ms has passed since the last recorded
            // reminder; e.g. one shown at 9:00 blocks the next until 10:00.
            System.out.println("####out drink freq");
            return;
        }
        // hold wakelock when show noti
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wk = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "Bluewater3::bwWakelockTag");
        // Acquired without a timeout and released only at the end of this method, after the
        // notification is posted and the time is recorded.
        wk.acquire();

        Intent actionIntent = new Intent(this, DrinkIntentService.class);
        // Used both as the action button and as the delete intent, so pressing the button or
        // swiping the reminder away runs handleActionDrink.
        actionIntent.setAction(ACTION_DRINK);
        PendingIntent drinkPendingIntent =
                PendingIntent.getService(this, 0, actionIntent, 0);

        Intent notiIntent = new Intent(this, MainActivity.class);
        notiIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
            Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK together with NEW_TASK starts MainActivity as the root of a fresh task; the
        // extra lets it tell a notification launch apart from others.
        notiIntent.putExtra(MainActivity.EXTRA_FROM_NOTIFICATION, 1);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent; request
        // code 0 does not clash with the service PendingIntent because one targets an activity and
        // the other a service.
        PendingIntent notiPendingIntent = PendingIntent.getActivity(this, 0, notiIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);

        // create the NotificationChannel, but only on API 26+.
        //  the channel ID needs to be unique within the application
        final String channelId = "Channel_noti_drink";
        // Channels exist only from API 26; the system accepts a repeat create with the same ID, so
        // this runs on every reminder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = getString(R.string.drink_alert_channel_title);
            String description = getString(R.string.drink_alert_channel_desc);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);
            // Register the channel with the system.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Auto-cancel removes the reminder when its content is tapped, which opens MainActivity
        // without going through ACTION_DRINK; below API 26 PRIORITY_MAX stands in for the channel
        // importance.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.avatar)
            .setContentTitle(getString(R.string.drink_noti_title))
            .setContentText(getString(R.string.drink_noti_content))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(notiPendingIntent)
            .addAction(R.drawable.avatar, getString(R.string.drink_noti_button),
                drinkPendingIntent)
            .setDeleteIntent(drinkPendingIntent)
            .setWhen(0)
            .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(DrinkIntentService.this);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        // Recorded only after posting, so the early returns above never move the one-hour window.
        MainGlobal.INSTANCE.recordDrinkNotiTime();
        wk.release();
    }

}
