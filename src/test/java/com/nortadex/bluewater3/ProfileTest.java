/*
 * Exercises the self tab's screens through MainActivity, reading and seeding the app's stored
 * values with MMKV directly. Tests seed MMKV before start() when they need a known state. They
 * then click through the account, health, editor and setting screens, answering AlertDialogs via
 * Robolectric's ShadowAlertDialog, and check both the shown text and the stored values. Inputs
 * that are empty, zero, non-numeric or cancelled are checked to leave earlier values in place. The
 * last test writes everything through MainViewModel, destroys the activity and starts a new one,
 * so every value must come back from storage.
 */
package com.nortadex.bluewater3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Check-in, account, health, the blood pressure / lipids / sugar editors, settings and their
 * restart, through MainActivity's self tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Both are set by start(); a second start() replaces them with a new activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The storage of this test's application, usable before the app starts. */
    private static MMKV mmkv() {
        // initialize must come before defaultMMKV; doing it here lets tests write values before
        // MainActivity starts.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        return MMKV.defaultMMKV();
    }

    /** Starts MainActivity and opens the self tab. */
    private void start() {
        // setup takes the activity through create, start and resume and makes its view visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        idle();
        // Every test begins on the self tab, whose buttons click() then finds.
        click(R.id.tab_self);
    }

    private void click(int id) {
        // Views are looked up on the whole activity, so the id must belong to a screen now shown.
        a.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String shown() {
        // Returns the tag of the fragment in main_container, such as HealthyFragment after an
        // editor saves.
        return a.getSupportFragmentManager().findFragmentById(R.id.main_container).getTag();
    }

    /** Opens the input dialog behind the button, types the text and presses OK. */
    private void input(int button, String typed) {
        click(button);
        // The latest dialog is the one the click just opened; its view is cast to EditText, so the
        // dialog must show a single text field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void choose(int button, int item) {
        click(button);
        // Clicks the list item at that index; index 1 gives 女性 and 0 gives 男性 in these tests.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** Fills the editor's fields in order (ids then texts) and presses its save button. */
    private void save(int saveButton, int[] fields, String... typed) {
        // fields and typed are matched by index, so typed needs at least as many entries as
        // fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) a.findViewById(fields[i])).setText(typed[i]);
        }
        click(saveButton);
        // Each save must close the editor and return to the health screen.
        assertEquals("HealthyFragment", shown());
    }

    /**
     * Field order of the editors: high then low pressure, three lipid values, two sugar values.
     */
    private static final int[] XY = {R.id.bloodpressure_high, R.id.bloodpressure_low};
    private static final int[] XZ = {R.id.xz_1, R.id.xz_2, R.id.xz_3};
    private static final int[] XT = {R.id.xt_1, R.id.xt_2};

    private int healthScore() {
        int score = Integer.parseInt(text(R.id.healthy_score));
        // The score must lie from 60 to 98; the failure message shows the value when it does not.
        assertTrue(String.valueOf(score), score >= 60 && score <= 98);
        return score;
    }

    @Test
    public void checkinAddsOnePointAndDisablesTheButtonUntilAnotherDay() {
        // An old stored check-in date makes today a new day, so the button starts enabled.
        mmkv().encode(Constants.MMKV_KEY_SELF_CHECKIN, "20000101");
        mmkv().encode(Constants.MMKV_KEY_SELF_SCORE, 4);
        start();
        assertTrue(a.findViewById(R.id.btn_checkin).isEnabled());
        assertEquals("积分 4", text(R.id.self_score));

        click(R.id.btn_checkin);
        assertEquals("积分 5", text(R.id.self_score));
        assertEquals("已签到", text(R.id.btn_checkin));
        assertFalse(a.findViewById(R.id.btn_checkin).isEnabled());
        // The new score is stored, not only shown.
        assertEquals(5, mmkv().decodeInt(Constants.MMKV_KEY_SELF_SCORE, 0));
    }

    @Test
    public void accountDialogsShowOnAccountAndSelfPage() {
        start();
        click(R.id.btn_account);
        input(R.id.btn_edit_name, "小红");
        input(R.id.btn_edit_phone, "13800138000");
        choose(R.id.btn_edit_gender, 1);
        input(R.id.btn_edit_age, "30");
        // an age of 0 and a menu left without a choice change nothing
        input(R.id.btn_edit_age, "0");
        click(R.id.btn_edit_gender);
        // Cancelling closes the menu without clicking an item, so the gender stays 女性.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals("小红", text(R.id.nickname_txt));
        assertEquals("13800138000", text(R.id.phone_txt));
        assertEquals("女性", text(R.id.gender_txt));
        assertEquals("30", text(R.id.age_txt));

        // Back on the self page, the name shows and the gender is reduced to one character with
        // the ic_women icon.
        click(R.id.btn_back);
        assertEquals("小红", text(R.id.self_name));
        assertEquals("女", text(R.id.self_gender));
        // getCreatedFromResId tells which drawable resource the image was built from.
        assertEquals(R.drawable.ic_women,
                shadowOf(((ImageView) a.findViewById(R.id.self_gender_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void healthShowsEditedProfileWithUnitsAndOpensTheEditors() {
        start();
        click(R.id.btn_calc);
        input(R.id.btn_edit_height, "170");
        input(R.id.btn_edit_weight, "65");
        choose(R.id.btn_edit_gender, 0);
        input(R.id.btn_edit_age, "42");
        // an empty entry changes nothing
        input(R.id.btn_edit_height, "");
        input(R.id.btn_edit_weight, "");
        input(R.id.btn_edit_age, "");
        // Height is shown as an integer and weight as a decimal, so 65 typed appears as 65.0 kg.
        assertEquals("170 cm", text(R.id.height_txt));
        assertEquals("65.0 kg", text(R.id.weight_txt));
        assertEquals("男性", text(R.id.gender_txt));
        assertEquals("42", text(R.id.age_txt));
        // blood pressure, lipids and sugar are unset: no score is computed
        assertEquals("0", text(R.id.healthy_score));
        // The default -1 tells a missing score apart from any stored one.
        assertEquals(-1, mmkv().decodeInt(Constants.MMKV_KEY_SELF_SCORE_HEALTHY, -1));

        // Parallel arrays: each edit button must open its editor, and back must return to
        // HealthyFragment.
        int[] buttons = {R.id.btn_edit_xy, R.id.btn_edit_xz, R.id.btn_edit_xt};
        String[] editors = {"BloodPressureFragment", "XzFragment", "XtFragment"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(editors[i], shown());
            click(R.id.btn_back);
            assertEquals("HealthyFragment", shown());
        }
    }

    @Test
    public void editorsSaveTheirValuesAndTheHealthScoreFollows() {
        // Seeds the profile, so only the three editors decide when a score appears.
        mmkv().encode(Constants.MMKV_KEY_SELF_HEIGHT, 170);
        mmkv().encode(Constants.MMKV_KEY_SELF_WEIGHT, 65.0);
        mmkv().encode(Constants.MMKV_KEY_SELF_GENDER, Constants.GENDER_FEMALE);
        mmkv().encode(Constants.MMKV_KEY_SELF_AGE, 42);
        start();
        click(R.id.btn_calc);
        click(R.id.btn_edit_xy);
        save(R.id.bloodpressure_save, XY, "120", "80");
        // Pressure shows as high/low followed by mmHg.
        assertEquals("120/80 mmHg", text(R.id.xy_txt));
        click(R.id.btn_edit_xz);
        save(R.id.xz_save, XZ, "5.2", "1.5", "1.2");
        assertEquals("5.2/1.5/1.2 mmol/L", text(R.id.xz_txt));
        // sugar still unset
        assertEquals("0", text(R.id.healthy_score));

        click(R.id.btn_edit_xt);
        // The second sugar field typed as 6 is shown as 6.0%, so it is kept as a decimal.
        save(R.id.xt_save, XT, "5.5", "6");
        assertEquals("5.5 mmol/L, 6.0%", text(R.id.xt_txt));
        // Once all three editors are set, the shown score lies in range and equals the stored one.
        assertEquals(healthScore(), mmkv().decodeInt(Constants.MMKV_KEY_SELF_SCORE_HEALTHY, -1));
    }

    @Test
    public void editorsKeepEmptyNonNumericAndNonPositiveFields() {
        MMKV m = mmkv();
        // Seeds valid values, so each rejected field can be seen to keep its old one.
        m.encode(Constants.MMKV_KEY_SELF_XY_H, 120);
        m.encode(Constants.MMKV_KEY_SELF_XY_L, 80);
        m.encode(Constants.MMKV_KEY_SELF_XZ_1, 5.2);
        m.encode(Constants.MMKV_KEY_SELF_XZ_2, 1.5);
        m.encode(Constants.MMKV_KEY_SELF_XZ_3, 1.2);
        m.encode(Constants.MMKV_KEY_SELF_XT_1, 5.5);
        m.encode(Constants.MMKV_KEY_SELF_XT_2, 6.0);
        start();
        click(R.id.btn_calc);
        click(R.id.btn_edit_xy);
        // A low pressure of 0 is rejected while 130 is taken in the same save.
        save(R.id.bloodpressure_save, XY, "130", "0");
        assertEquals("130/80 mmHg", text(R.id.xy_txt));
        click(R.id.btn_edit_xz);
        // Empty text, a lone dot and 0 are all rejected, leaving every lipid value as seeded.
        save(R.id.xz_save, XZ, "", ".", "0");
        assertEquals("5.2/1.5/1.2 mmol/L", text(R.id.xz_txt));
        click(R.id.btn_edit_xt);
        // An empty second field keeps 6.0 while the first changes to 4.8.
        save(R.id.xt_save, XT, "4.8", "");
        assertEquals("4.8 mmol/L, 6.0%", text(R.id.xt_txt));

        // Checks storage too, so the kept values were not only left on screen.
        assertEquals(80, m.decodeInt(Constants.MMKV_KEY_SELF_XY_L, 0));
        assertEquals(5.2, m.decodeDouble(Constants.MMKV_KEY_SELF_XZ_1, 0), 0);
        assertEquals(1.5, m.decodeDouble(Constants.MMKV_KEY_SELF_XZ_2, 0), 0);
        assertEquals(1.2, m.decodeDouble(Constants.MMKV_KEY_SELF_XZ_3, 0), 0);
        assertEquals(6.0, m.decodeDouble(Constants.MMKV_KEY_SELF_XT_2, 0), 0);
    }

    @Test
    public void settingsSwitchTheReminderAndShowUpdateAndAbout() throws Exception {
        // a fresh process: the reminder alarm is set up anew for this test's application
        Field inited = MainGlobal.class.getDeclaredField("nofityInited");
        inited.setAccessible(true);
        inited.setBoolean(MainGlobal.INSTANCE, false);
        start();
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // Starting the app with the reminder on schedules an alarm.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        click(R.id.btn_setting);
        assertEquals("喝水提醒：已开启", text(R.id.drinknoti_txt));
        assertTrue(((Switch) a.findViewById(R.id.drinknoti_btn)).isChecked());

        // Switching off shows the closed label, stores false and removes the scheduled alarm.
        click(R.id.drinknoti_btn);
        assertEquals("喝水提醒：已关闭", text(R.id.drinknoti_txt));
        // Read with default true, so only a stored false passes.
        assertFalse(mmkv().decodeBool(Constants.MMKV_KEY_DRINK_ALARM, true));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        click(R.id.drinknoti_btn);
        assertEquals("喝水提醒：已开启", text(R.id.drinknoti_txt));
        // Read with default false, so only a stored true passes.
        assertTrue(mmkv().decodeBool(Constants.MMKV_KEY_DRINK_ALARM, false));

        // The update button opens a dialog titled 已是最新版本 instead of leaving the settings screen.
        click(R.id.btn_app_udpate);
        assertEquals("已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(R.id.btn_about);
        assertEquals("AboutFragment", shown());
        click(R.id.btn_back);
        assertEquals("SettingFragment", shown());
    }

    @Test
    public void aNewMainActivityShowsEverythingStored() {
        start();
        // Values are set straight through MainViewModel instead of the dialogs, and must still be
        // stored.
        MainViewModel vm = ViewModelProviders.of(a).get(MainViewModel.class);
        vm.setNickname("小红");
        vm.setPhone("13800138000");
        vm.setGender(Constants.GENDER_FEMALE);
        vm.setAge("42");
        vm.setHeight("170");
        vm.setWeight("65");
        vm.setBloodPressureHigh(120);
        vm.setBloodPressureLow(80);
        vm.setXz1(5.2);
        vm.setXz2(1.5);
        vm.setXz3(1.2);
        vm.setXt1(5.5);
        vm.setXt2(6.0);
        // The expected score of 1 after this check-in means the score starts at 0 in this test;
        // the switch turns the reminder off.
        click(R.id.btn_checkin);
        click(R.id.btn_setting);
        click(R.id.drinknoti_btn);
        // Destroying the first activity leaves only stored data for the second start() to show.
        controller.pause().stop().destroy();

        start();
        assertEquals("小红", text(R.id.self_name));
        assertEquals("女", text(R.id.self_gender));
        assertEquals("积分 1", text(R.id.self_score));
        // Check-in stays disabled on the new activity, since it is still the same day.
        assertFalse(a.findViewById(R.id.btn_checkin).isEnabled());
        click(R.id.btn_to_account);
        assertEquals("13800138000", text(R.id.phone_txt));
        assertEquals("女性", text(R.id.gender_txt));
        assertEquals("42", text(R.id.age_txt));
        click(R.id.btn_back);
        click(R.id.btn_calc);
        assertEquals("170 cm", text(R.id.height_txt));
        assertEquals("65.0 kg", text(R.id.weight_txt));
        assertEquals("120/80 mmHg", text(R.id.xy_txt));
        assertEquals("5.2/1.5/1.2 mmol/L", text(R.id.xz_txt));
        assertEquals("5.5 mmol/L, 6.0%", text(R.id.xt_txt));
        // Only the range is checked, as the exact score is not asserted here.
        healthScore();
        click(R.id.btn_back);
        click(R.id.btn_setting);
        // The reminder turned off before the restart must still read as off, with the switch
        // unchecked.
        assertEquals("喝水提醒：已关闭", text(R.id.drinknoti_txt));
        assertFalse(((Switch) a.findViewById(R.id.drinknoti_btn)).isChecked());
    }
}
