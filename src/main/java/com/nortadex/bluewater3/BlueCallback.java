/*
 * Hook reporting a state change for the given BluetoothDevice.
 */
package com.nortadex.bluewater3;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

public interface BlueCallback {
    void onBlueStateChanged(@NonNull final BluetoothDevice device);
}
