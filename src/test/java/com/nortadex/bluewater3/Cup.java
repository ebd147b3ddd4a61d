/*
 * Test helper that drives MainActivity through a cup connection using Robolectric's Bluetooth
 * shadows. connect opens the scan screen, feeds two scan results into the scanner callback the app
 * registered, clicks the cup's row, and then makes the shadow GATT for the cup report a connection
 * with service ffe0. idle advances the main looper's clock, so posted LiveData values and delayed
 * tasks run between steps. hex and text turn bytes and view text into strings for assertions.
 */
package com.nortadex.bluewater3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;

/**
 * Plays the cup for the tests through Robolectric's Bluetooth shadows: it advertises beside
 * another device and accepts the app's connection.
 */
final class Cup {
    /**
     * Fixed addresses, so tests can pick out the cup's row and its GATT.
     */
    static final String CUP = "C0:FF:EE:00:00:01";
    static final String OTHER = "C0:FF:EE:00:00:02";

    static void idle() {
        // Runs every main-looper task that falls due within the next two seconds, moving the fake
        // clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static ScanResult advert(BluetoothDevice device, String name) {
        // One advertising structure: a length byte, a type byte, then the name bytes. For "Band"
        // that is 6 bytes with a length byte of 5.
        byte[] record = new byte[name.length() + 2];
        record[0] = (byte) (name.length() + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name.getBytes(), 0, record, 2, name.length());
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens the scan screen from the connect button, lets another device and then the cup
     * advertise, clicks the cup's row and has the cup accept the connection, exposing service
     * ffe0, with the writable characteristic ffe1 when withFfe1.
     */
    static BluetoothGatt connect(MainActivity activity, boolean withFfe1) {
        activity.findViewById(R.id.btn_connectble).performClick();
        idle();
        BluetoothDevice cup = ShadowBluetoothDevice.newInstance(CUP);
        // Needs a scan already running, which the scan screen starts once Bluetooth is on; the
        // first registered callback is taken.
        ScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getScanCallbacks().iterator().next();
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert(ShadowBluetoothDevice.newInstance(OTHER), "Band"));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert(cup, "QG-Cup"));
        idle();
        // No device is connected yet, so the rows keep arrival order and the cup is the second
        // row; the assert checks this.
        View row = ((RecyclerView) activity.findViewById(R.id.device_list)).getChildAt(1);
        assertEquals(CUP, text(row, R.id.device_address));
        row.findViewById(R.id.device_container).performClick();
        idle();

        // The row click makes the app open a GATT to the cup, and the first one recorded is used.
        BluetoothGatt gatt = shadowOf(cup).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BlueManager.LBS_UUID_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (withFfe1) {
            service.addCharacteristic(new BluetoothGattCharacteristic(BlueManager.LBS_UUID_CHARACTER,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        // Added before the connection is reported, so the service is there when the app discovers
        // services.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(CUP);
        idle();
        return gatt;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // %02x on a byte always gives two digits, even for negative values; for example, -1
        // becomes "ff".
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

}
