/*
 * Base data handler for the BLE characteristic. Every received or sent Data is printed to standard
 * output and then passed to the shared parse step. Subclasses must still supply onBlueStateChanged
 * from BlueCallback; BlueManager attaches one instance to its notification, read and write
 * requests.
 */
package com.nortadex.bluewater3;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class BlueDataCallback implements ProfileDataCallback, DataSentCallback, BlueCallback {
    private final static byte STATE_OFF = 0;
    private final static byte STATE_ON = 1;

    @Override
    public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
        System.out.println("onDataReceived:"+ data);
        parse(device, data);
    }

    @Override
    public void onDataSent(@NonNull final BluetoothDevice device, @NonNull final Data data) {
        System.out.println("onDataSent:"+ data);
        parse(device, data);
    }

    private void parse(@NonNull final BluetoothDevice device, @NonNull final Data data) {

    }
}
