/*
 * Starts the app once, end to end. The steps are: a local news server on a free port, whose URL
 * reaches the app through the bluewater3.server system property; a stored name and today's glass
 * count in MMKV; then MainActivity. After waiting for the news list to fill, it checks the home
 * screen, the immersive flags and the scheduled reminder alarm, then saves a picture of the
 * screen. The finally block stops the server and clears the property whatever the outcome.
 */
package com.nortadex.bluewater3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Date;

import newsstub.NewsServer;

/**
 * The app's start, as README's start command runs it: the news stand-in, MainActivity pointed at
 * it, and a picture of the first screen in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsOnHomeWithStoredDataNewsAndReminder() throws Exception {
        // Port 0 lets the system choose a free port, and getPort reports the one chosen.
        NewsServer server = NewsServer.start(0, Paths.get("stubs/server/newsstub/news.txt"));
        System.setProperty("bluewater3.server", "http://127.0.0.1:" + server.getPort() + "/qg8");
        // MainGlobal is a process-wide singleton; a new process starts with no alarm set up.
        Field inited = MainGlobal.class.getDeclaredField("nofityInited");
        inited.setAccessible(true);
        // Set back to false so that this start takes the path that schedules the alarm asserted
        // further down.
        inited.setBoolean(MainGlobal.INSTANCE, false);
        try {
            Context context = RuntimeEnvironment.getApplication();
            // MMKV has to be initialized before the stored values below can be written.
            MMKV.initialize(context);
            MMKV.defaultMMKV().encode(Constants.MMKV_KEY_SELF_NAME, "小明");
            // The count is stored under today's key as dayFormat formats it, so the home screen
            // shows 3 glasses.
            MMKV.defaultMMKV().encode(Constants.MMKV_KEY_DRINK_GLASS + Constants.dayFormat.format(new Date()), 3);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView news = activity.findViewById(R.id.news_list);
            // The news arrives over HTTP off the main thread. The loop waits up to 100 rounds of
            // 100 ms, about 10 s, and idles the main looper each round so that loaded items reach
            // the adapter.
            for (int i = 0; i < 100 && (news.getAdapter().getItemCount() < 2); i++) {
                SystemClock.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(news.getAdapter().getItemCount() >= 2);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.id_f_home).getVisibility());
            assertEquals("小明", ((TextView) activity.findViewById(R.id.self_name)).getText().toString());
            assertEquals(activity.getString(R.string.format_water, 3),
                    ((TextView) activity.findViewById(R.id.id_drink_today_home)).getText().toString());
            int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // Only the two immersive bits are compared; other visibility flags may also be set.
            assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

            View screen = activity.getWindow().getDecorView();
            // GraphicsMode NATIVE makes this drawing produce real pixels, and the bitmap takes the
            // decor view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
            System.clearProperty("bluewater3.server");
        }
    }
}
