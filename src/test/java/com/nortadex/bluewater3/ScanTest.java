/*
 * Drives MainActivity's scan screen and mode buttons against Robolectric's Bluetooth shadows. It
 * then reads back the device-list rows, the home button's label, the tip dialogs and the bytes
 * last written to the GATT connection. Every UI step goes through click or tip, which let queued
 * main-thread work run before anything is asserted. The mode test depends on the order of its
 * clicks: a running mode must be stopped by a second click before the other mode's button is
 * accepted.
 */
package com.nortadex.bluewater3;

import static com.nortadex.bluewater3.Cup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Scanning for and connecting the cup, and the mode commands sent to it. The cup is played by
 * Robolectric's Bluetooth shadows and, where they lack a step, through the GATT callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Enabled before the activity is built, so the app's first look at the adapter already
        // finds Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks the button and returns the text of the tip it shows.
     */
    private String tip(int id) {
        click(id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // The dialog is dismissed first; its shadow still holds the message, which is read
        // afterwards.
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void scanListsDevicesAndConnectsTheCupUntilLinkLoss() {
        BluetoothGatt gatt = connect(activity, true);

        RecyclerView list = activity.findViewById(R.id.device_list);
        // The cup is listed first and marked connected. The second device was never connected, so
        // its state text is empty rather than the disconnected label.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("QG-Cup", text(first, R.id.device_name));
        assertEquals(activity.getString(R.string.state_connected), text(first, R.id.device_connected));
        View second = list.getChildAt(1);
        assertEquals("Band", text(second, R.id.device_name));
        assertEquals(OTHER, text(second, R.id.device_address));
        assertEquals("", text(second, R.id.device_connected));
        // Connecting must end with exactly these bytes as the last write to the cup, and with the
        // scan stopped, meaning no scan callback is left registered.
        assertEquals("5566bb", hex(shadowOf(gatt).getLatestWrittenBytes()));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        click(R.id.btn_back);
        // Back on the home screen, the connect button's label follows the link state.
        assertEquals(activity.getString(R.string.btn_ble_connected), text(activity.getWindow().getDecorView(), R.id.btn_connectble_txt));

        // The link drops without the app asking.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        // Idling lets the disconnect reach the home button, which falls back to the connect label.
        idle();
        assertEquals(activity.getString(R.string.btn_connect_ble), text(activity.getWindow().getDecorView(), R.id.btn_connectble_txt));
    }

    @Test
    public void cupWithoutFfe1IsNotSupported() {
        BluetoothGatt gatt = connect(activity, false);

        MainViewModel viewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
        // Without the FFE1 characteristic, the view model reports the cup as unsupported and the
        // row reports disconnected. The null below means that nothing was ever written.
        assertFalse(viewModel.isSupported().getValue());
        View row = ((RecyclerView) activity.findViewById(R.id.device_list)).getChildAt(1);
        assertEquals(activity.getString(R.string.state_disconnected), text(row, R.id.device_connected));
        assertNull(shadowOf(gatt).getLatestWrittenBytes());

        click(R.id.btn_back);
        // The button keeps the connect label, since no link stayed up.
        assertEquals(activity.getString(R.string.btn_connect_ble), text(activity.getWindow().getDecorView(), R.id.btn_connectble_txt));
        // Leaving the screen stopped the scan.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void modeCommandsAreSentOnlyWhenConnectedAndNoOtherModeRuns() {
        for (int id : new int[]{R.id.btn_dj, R.id.btn_breath, R.id.btn_wash}) {
            // Before any connection, each of the three mode buttons only shows the tip that the
            // cup is not connected.
            assertEquals("水杯未连接", tip(id));
        }
        BluetoothGatt gatt = connect(activity, true);
        click(R.id.btn_back);

        click(R.id.btn_breath);
        // The first click on breath starts it, and its start command is the latest write.
        assertEquals("5566000600050a01000101d3", hex(shadowOf(gatt).getLatestWrittenBytes()));
        // While breath runs, wash only shows a tip that breath is in progress, and the latest
        // write stays the breath start command.
        assertEquals("正在吸氢", tip(R.id.btn_wash));
        assertEquals("5566000600050a01000101d3", hex(shadowOf(gatt).getLatestWrittenBytes()));
        click(R.id.btn_breath);
        // A second breath click sends the stop command, which differs from the start command only
        // in its last two bytes. Only after this is wash accepted.
        assertEquals("5566000600050a01000100d2", hex(shadowOf(gatt).getLatestWrittenBytes()));

        click(R.id.btn_wash);
        assertEquals("5566000600050101000101ca", hex(shadowOf(gatt).getLatestWrittenBytes()));
        // The same rule holds the other way: while wash runs, breath is refused and nothing new is
        // written.
        assertEquals("正在清洗水杯", tip(R.id.btn_breath));
        assertEquals("5566000600050101000101ca", hex(shadowOf(gatt).getLatestWrittenBytes()));
        click(R.id.btn_wash);
        assertEquals("5566000600050101000100c9", hex(shadowOf(gatt).getLatestWrittenBytes()));
    }

    @Test
    public void aClearedViewModelNoLongerFollowsTheAdapter() {
        // Fetched before destroy, because destroying a finishing activity clears its view models;
        // the same instance is checked afterwards.
        MainViewModel viewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
        controller.pause().stop().destroy();
        activity.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_ON));
        idle();
        // Bluetooth is turned off only after the clear, yet the cleared model must still report it
        // enabled. So clearing must stop it from following adapter state.
        assertTrue(viewModel.getScannerState().isBluetoothEnabled());
    }
}
