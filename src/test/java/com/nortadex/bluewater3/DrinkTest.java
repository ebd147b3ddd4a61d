/*
 * Runs MainActivity under Robolectric with a simulated cup and checks the drink records that
 * hydrogen making produces. Most tests call startConnected, then set the seek bar and press dj
 * through the dj helper, advance the fake main-looper clock with wait, and read labels from
 * whatever screen is showing. Stored glasses live in MMKV under keys built from
 * Constants.dayFormat, so several tests seed MMKV before the activity starts. Screen switches go
 * through the handler held by MainGlobal using MainActivity's message codes, and back presses
 * return to the previous screen.
 */
package com.nortadex.bluewater3;

import static com.nortadex.bluewater3.Cup.hex;
import static com.nortadex.bluewater3.Cup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The drink record: hydrogen making records drinks, and home, self and history show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.nortadex.bluewater3")
public class DrinkTest {

    /**
     * Runs only tasks that are already due; the clock does not move, so timers stay where they
     * are.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity activity;
    private BluetoothGatt gatt;

    /** Starts the app with the cup connected and the home screen showing. */
    private void startConnected() {
        // Bluetooth must be on before the activity starts, or the scan screen starts no scan for
        // Cup.connect to use.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        gatt = Cup.connect(activity, true);
        // Leaves the scan screen and returns to home.
        activity.onBackPressed();
        idle();
    }

    private String home(int id) {
        // Searches the whole window, so it reads from whichever screen is showing.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Sets the seek bar and taps the dj button. */
    private void dj(int seconds) {
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(seconds);
        activity.findViewById(R.id.btn_dj).performClick();
        idle();
    }

    private static void wait(int millis) {
        // Moves the fake clock forward by millis and runs whatever falls due, which is how the
        // countdown advances.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void resetDayZone() {
        // dayFormat is a shared static, so a zone changed by one test would otherwise leak into
        // later tests.
        Constants.dayFormat.setTimeZone(TimeZone.getDefault());
    }

    @Test
    public void hydrogenMakingCountsDownAndRecordsOneDrink() {
        startConnected();
        dj(5);
        // The command sent to the cup for a 5 s run, compared byte for byte as written.
        assertEquals("5566000600080702000400000005db", hex(shadowOf(gatt).getLatestWrittenBytes()));
        assertEquals(activity.getString(R.string.btn_dj_stop), home(R.id.btn_dj));
        assertFalse(activity.findViewById(R.id.seekBar).isEnabled());
        wait(2000);
        // Two of the five seconds have passed, which leaves three.
        assertEquals("00:03", home(R.id.dj_timer));
        assertTrue(Integer.parseInt(home(R.id.h2v)) > 0);
        // The history screen, open while the cup works, gets the new drink in its today list.
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_HISTORY);
        idle();
        RecyclerView todayList = activity.findViewById(R.id.history_list_today);
        // Nothing is recorded until the run ends.
        assertEquals(0, todayList.getAdapter().getItemCount());
        wait(4000);
        // Six seconds after the start, the 5 s run has ended and added a row to the open history
        // screen.
        assertEquals(1, todayList.getChildCount());
        assertEquals("380 ml", text(todayList.getChildAt(0), R.id.drink_volumn));
        assertEquals("44 ppb", text(todayList.getChildAt(0), R.id.drink_h2));

        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.btn_dj_start), home(R.id.btn_dj));
        assertEquals("44", home(R.id.h2v));
        for (int id : new int[]{R.id.id_drink_today_home, R.id.id_drink_today, R.id.id_drink_toweek, R.id.id_drink_tglass}) {
            // The home, self and history counters all show the one glass.
            assertEquals(activity.getString(R.string.format_water, 1), home(id));
        }
        assertEquals(activity.getString(R.string.format_h2, 44), home(R.id.id_drink_h2week));

        // A stop midway records what was made so far.
        dj(5);
        wait(3000);
        activity.findViewById(R.id.btn_dj).performClick();
        idle();
        // Pressing the button during a run sends a different command, also compared as written.
        assertEquals("5566000600050a01000100d2", hex(shadowOf(gatt).getLatestWrittenBytes()));
        assertEquals(activity.getString(R.string.format_water, 2), home(R.id.id_drink_today));
        // The partial run adds 26 ppb to the week's hydrogen.
        assertEquals(activity.getString(R.string.format_h2, 44 + 26), home(R.id.id_drink_h2week));

        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(0);
        idle();
        // With zero seconds chosen, the dj button cannot be pressed.
        assertFalse(activity.findViewById(R.id.btn_dj).isEnabled());
    }

    @Test
    public void theEighthGlassMakesAGoalDayAndH2IsCapped() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        // Stores seven glasses under today's key before the app starts, one short of eight.
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_DRINK_GLASS + Constants.dayFormat.format(Calendar.getInstance().getTime()), 7);
        startConnected();
        assertEquals(activity.getString(R.string.format_successday, 0), home(R.id.id_drink_success));

        // 300 s goes big-endian into the command, and the checksum keeps the sum's low byte.
        dj(300);
        assertEquals("55660006000807020004000001" + "2c03", hex(shadowOf(gatt).getLatestWrittenBytes()));
        // 301 s covers the 300 s run plus one second.
        wait(301000);
        // For this long run, the displayed hydrogen stops at 1600.
        assertEquals("1600", home(R.id.h2v));
        // The eighth glass makes today a goal day.
        assertEquals(activity.getString(R.string.format_successday, 1), home(R.id.id_drink_success));

        dj(1);
        wait(1100);
        assertEquals(activity.getString(R.string.format_water, 9), home(R.id.id_drink_today));
        // A ninth glass on the same day does not count the day twice.
        assertEquals(activity.getString(R.string.format_successday, 1), home(R.id.id_drink_success));
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_HISTORY);
        idle();
        // The month view of history shows the same single goal day.
        assertEquals(activity.getString(R.string.drink_week_success_day, 1), home(R.id.history_month_success_day));
    }

    @Test
    public void historyChartsShowStoredGlassesPerWeekdayAndPerDay() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        Calendar today = Calendar.getInstance();
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DATE, -20);
        // Seeds today with five glasses and the day twenty days earlier with two.
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_DRINK_GLASS + Constants.dayFormat.format(today.getTime()), 5);
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_DRINK_GLASS + Constants.dayFormat.format(earlier.getTime()), 2);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_HISTORY);
        idle();
        BarDataSet week = ((BarChart) activity.findViewById(R.id.history_week_chart)).getData().getDataSetByIndex(0);
        assertEquals(7, week.getEntryCount());
        for (int i = 0; i < 7; i++) {
            // The index is DAY_OF_WEEK minus one, so Sunday is 0 and Saturday is 6; only today's
            // weekday holds 5.
            assertEquals(i == today.get(Calendar.DAY_OF_WEEK) - 1 ? 5f : 0f, week.getEntryForIndex(i).getY(), 0f);
        }
        BarChart monthChart = activity.findViewById(R.id.history_month_chart);
        BarDataSet month = monthChart.getData().getDataSetByIndex(0);
        assertEquals(31, month.getEntryCount());
        // The month chart ends at today: index 30 is today, index 10 is twenty days earlier, and
        // index 20 has no glasses.
        assertEquals(5f, month.getEntryForIndex(30).getY(), 0f);
        assertEquals(2f, month.getEntryForIndex(10).getY(), 0f);
        assertEquals(0f, month.getEntryForIndex(20).getY(), 0f);
        // The axis label at index 30 is today's day of the month.
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)),
                monthChart.getXAxis().getValueFormatter().getFormattedValue(30));

        // Shown again, the charts are filled anew, not added to.
        activity.onBackPressed();
        idle();
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_HISTORY);
        idle();
        // Still seven entries after reopening, not fourteen.
        assertEquals(7, ((BarChart) activity.findViewById(R.id.history_week_chart)).getData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void aDrinkAfterMidnightCountsForTheNewDay() {
        // The day key moves from UTC-12 to UTC+14, which is always a later date.
        Constants.dayFormat.setTimeZone(TimeZone.getTimeZone("GMT-12:00"));
        MMKV.initialize(RuntimeEnvironment.getApplication());
        // Seeds three glasses under the date as seen in UTC-12.
        MMKV.defaultMMKV().encode(Constants.MMKV_KEY_DRINK_GLASS + Constants.dayFormat.format(Calendar.getInstance().getTime()), 3);
        startConnected();
        assertEquals(activity.getString(R.string.format_water, 3), home(R.id.id_drink_today));
        // Switching the zone before the drink moves the day key forward.
        Constants.dayFormat.setTimeZone(TimeZone.getTimeZone("GMT+14:00"));
        dj(1);
        wait(1100);
        // The new day starts from zero, so the drink shows as one glass, not four.
        assertEquals(activity.getString(R.string.format_water, 1), home(R.id.id_drink_today));
        String newDay = Constants.dayFormat.format(Calendar.getInstance().getTime());
        // The drink is also stored under the new day's key.
        assertEquals(1, MMKV.defaultMMKV().decodeInt(Constants.MMKV_KEY_DRINK_GLASS + newDay, 0));
    }

    @Test
    public void weekKeysTakeTheYearTheirWeekBelongsTo() {
        Calendar lateDecember = Calendar.getInstance();
        lateDecember.set(2025, Calendar.DECEMBER, 30);
        Calendar january = Calendar.getInstance();
        january.set(2025, Calendar.JANUARY, 2);
        // A late-December date whose week is week 1 of the next year takes that next year in its
        // key, while an early-January date in week 1 keeps its own year.
        assertEquals("202601", Constants.weekFormat.format(lateDecember.getTime()));
        assertEquals("202501", Constants.weekFormat.format(january.getTime()));
    }

    @Test
    public void screensShownAgainLeaveTheirOldViewsAlone() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Keeps the home view made at start, to check later that it is not rewritten.
        TextView oldHome = activity.findViewById(R.id.id_drink_today);
        String homeBefore = oldHome.getText().toString();
        // The scan screen replaces home, and back shows home in a new view.
        gatt = Cup.connect(activity, true);
        activity.onBackPressed();
        idle();
        // Starts a 2 s run and leaves it running while the screens change.
        dj(2);
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_HISTORY);
        idle();
        TextView oldHistory = activity.findViewById(R.id.history_week_total_v);
        String historyBefore = oldHistory.getText().toString();
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_SETTING);
        idle();
        activity.onBackPressed();
        idle();
        // Lets the run finish while history is showing again.
        wait(2100);
        // The history view now showing has the new drink's volume.
        assertEquals(activity.getString(R.string.drink_today_volume_total, 380), home(R.id.history_week_total_v));
        // The first history view, no longer shown, keeps its old text.
        assertEquals(historyBefore, oldHistory.getText().toString());
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.format_water, 1), home(R.id.id_drink_today));
        // The first home view likewise keeps its old text.
        assertEquals(homeBefore, oldHome.getText().toString());
    }
}
