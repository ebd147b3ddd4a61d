/*
 * Drives MainActivity under Robolectric and covers four behaviours. The bottom tabs switch which
 * of the three content views is visible and recolor the tab labels. Each button-opened screen
 * replaces the content of main_container, and its own back button returns to MainFragment. System
 * back pops one screen at a time before sending the app to the home screen. A recreated activity
 * keeps its shown screen and back stack. Every click, handler message or back press is followed by
 * idle(), since fragment commits and posted work run on the main looper and are not visible until
 * it is drained.
 */
package com.nortadex.bluewater3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen's tabs and the back navigation of every screen, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs every task queued on the main looper, so clicks, handler messages and fragment
     * transactions have taken effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that exactly the listed content views are VISIBLE and the rest of the three are
     * GONE; ids outside the three are ignored, and an empty list expects all three hidden.
     */
    private static void assertShown(MainActivity activity, int... ids) {
        int[] all = {R.id.id_f_home, R.id.id_f_news, R.id.id_f_self};
        for (int id : all) {
            boolean shown = false;
            // OR-accumulates over ids, so listing an id twice changes nothing.
            for (int s : ids) shown |= s == id;
            assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    /**
     * Starts on home, then goes to news, self and back to home; the chosen label must take
     * tab_chosed and the others tab_unchosed.
     */
    @Test
    public void tabsSwitchTheContentAndHighlightTheChosenTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertShown(activity, R.id.id_f_home);
        int chosen = ContextCompat.getColor(activity, R.color.tab_chosed);
        int unchosen = ContextCompat.getColor(activity, R.color.tab_unchosed);

        activity.findViewById(R.id.tab_news).performClick();
        idle();
        assertShown(activity, R.id.id_f_news);
        assertEquals(chosen, ((TextView) activity.findViewById(R.id.tab_news_txt)).getCurrentTextColor());
        assertEquals(unchosen, ((TextView) activity.findViewById(R.id.tab_home_txt)).getCurrentTextColor());

        activity.findViewById(R.id.tab_self).performClick();
        idle();
        assertShown(activity, R.id.id_f_self);
        assertEquals(chosen, ((TextView) activity.findViewById(R.id.tab_self_txt)).getCurrentTextColor());

        activity.findViewById(R.id.tab_home).performClick();
        idle();
        assertShown(activity, R.id.id_f_home);
        // Checks that leaving self resets its label, not only that home becomes chosen.
        assertEquals(unchosen, ((TextView) activity.findViewById(R.id.tab_self_txt)).getCurrentTextColor());
    }

    @Test
    public void everyScreenShowsAndItsBackButtonReturns() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        int primary = ContextCompat.getColor(activity, R.color.colorPrimary);
        // Parallel to tags: clicking buttons[i] must show the fragment tagged tags[i]; btn_account
        // and btn_to_account both lead to AccountFragment.
        int[] buttons = {R.id.btn_setting, R.id.btn_account, R.id.btn_calc, R.id.btn_chart, R.id.btn_show_pocket,
                R.id.btn_connectble, R.id.btn_to_account};
        String[] tags = {"SettingFragment", "AccountFragment", "HealthyFragment", "HistoryFragment", "PocketFragment",
                "ScanFragment", "AccountFragment"};
        // Buttons are looked up on the activity, so after each back the main screen's views must
        // be reachable again for the next click.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
            assertEquals(tags[i], shown.getTag());
            // isResumed shows the transaction was committed and the fragment reached the resumed
            // state, not merely added.
            assertTrue(shown.isResumed());
            shown.getView().findViewById(R.id.btn_back).performClick();
            idle();
            assertEquals("MainFragment", activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getTag());
            // After each return the status bar must be colorPrimary again.
            assertEquals(primary, activity.getWindow().getStatusBarColor());
        }
    }

    @Test
    public void systemBackPopsOneScreenThenLeavesForTheHomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Opens Setting through the shared handler, then About from inside it, so two screens sit
        // above MainFragment.
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_SETTING);
        idle();
        activity.findViewById(R.id.btn_about).performClick();
        idle();
        assertEquals("AboutFragment", activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getTag());

        activity.onBackPressed();
        idle();
        assertEquals("SettingFragment", activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getTag());
        activity.onBackPressed();
        idle();
        assertEquals("MainFragment", activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getTag());
        // getNextStartedActivity removes what it returns, so the later call sees only what the
        // third back press started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // With nothing left to pop, back must launch the home-category intent while MainFragment
        // stays in place.
        activity.onBackPressed();
        idle();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals("MainFragment", activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getTag());
    }

    @Test
    public void recreatedActivityKeepsTheShownScreenAndItsBackStack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // History is opened through the handler, then recreate rebuilds the activity as a
        // configuration change would.
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_HISTORY);
        idle();
        MainActivity activity = controller.recreate().get();
        idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment history = fragments.findFragmentById(R.id.main_container);
        assertEquals("HistoryFragment", history.getTag());
        // Two entries, one of them for MainFragment itself, since popping once leaves a count of 1
        // with MainFragment shown.
        assertEquals(2, fragments.getBackStackEntryCount());

        activity.onBackPressed();
        idle();
        assertEquals("MainFragment", fragments.findFragmentById(R.id.main_container).getTag());
        assertEquals(1, fragments.getBackStackEntryCount());
        // Messages reach the restored screens.
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_HISTORY);
        idle();
        // The HistoryFragment object restored by recreate is reused when History is opened again,
        // rather than a new one being built.
        assertSame(history, fragments.findFragmentById(R.id.main_container));
    }
}
