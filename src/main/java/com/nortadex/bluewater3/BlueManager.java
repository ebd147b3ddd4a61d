/*
 * Runs one BLE connection on Nordic's BleManager. Discovery accepts the device only when the
 * expected service holds a characteristic with the write property. initialize then hooks that
 * characteristic's notifications and a queued read to mBlueDataCallback. send checksums a frame
 * and writes it there, and does nothing while mCharacteristic is null, as after a disconnect.
 */
package com.nortadex.bluewater3;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.data.Data;

public class BlueManager extends BleManager<BlueManagerCallbacks> {
    public final static UUID LBS_UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public final static UUID LBS_UUID_CHARACTER = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * Found during discovery, nulled on disconnect.
     */
    private BluetoothGattCharacteristic mCharacteristic;
    private boolean mSupported;

    public BlueManager(@NonNull final Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }

    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        // An unsupported device has its cache cleared, so the next connection discovers services
        // again.
        return !mSupported;
    }

    /**
     * BluetoothGatt callbacks for connection/disconnection, service discovery,
     * receiving indication, etc
     */
    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

        @Override
        protected void initialize() {
            // Registered before notifications are enabled, so no notification arrives without a
            // handler; the read and enable requests then run in queue order.
            setNotificationCallback(mCharacteristic)
                    .with(mBlueDataCallback);
            readCharacteristic(mCharacteristic)
                    .with(mBlueDataCallback)
                    .enqueue();
            enableNotifications(mCharacteristic)
                    .enqueue();
        }

        @Override
        public boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(LBS_UUID_SERVICE);
            if (service != null) {
                mCharacteristic = service.getCharacteristic(LBS_UUID_CHARACTER);
            }

            // Only PROPERTY_WRITE counts; a characteristic offering write-without-response alone
            // is rejected.
            boolean writeRequest = false;
            if (mCharacteristic != null) {
                final int rxProperties = mCharacteristic.getProperties();
                writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            }

            mSupported = mCharacteristic != null && writeRequest;
            return mSupported;
        }

        @Override
        protected void onDeviceDisconnected() {
            mCharacteristic = null;
        }
    };

    private final BlueDataCallback mBlueDataCallback = new BlueDataCallback() {

        @Override
        public void onBlueStateChanged(@NonNull BluetoothDevice device) {
            callbacks.onBlueStateChanged(device);
        }

        @Override
        public void onInvalidDataReceived(@NonNull final BluetoothDevice device,
                                          @NonNull final Data data) {
            System.out.println("Invalid data received: " + data);
        }
    };

    public void send(@NonNull byte[] data) {
        // Frames sent before discovery or after a disconnect are dropped silently.
        if(mCharacteristic == null) {
            return;
        }
        // the last byte of each packet carries the checksum
        byte cs = calcCheckSum(data);
        // Overwrites the caller's array in place, so a shared constant frame keeps the checksum
        // afterwards; data needs at least one byte.
        data[data.length-1] = cs;
        System.out.println("send@@@@@@@@"+data);
        writeCharacteristic(mCharacteristic, new Data(data))
                .with(mBlueDataCallback)
                .enqueue();
    }

    /**
     * Sums every byte but the last as signed values and keeps the low 8 bits: {0x55, 0x66, 0x30}
     * gives 85 + 102 = 187, returned as 0xBB (-69). A negative sum leaves a negative remainder,
     * yet the byte cast still keeps the same low 8 bits.
     */
    public static byte calcCheckSum(@NonNull byte[] data) {
        int val = 0;
        int len = data.length - 1;
        for(int i = 0; i < len; ++i) {
            val += data[i];
        }
        val %= 0x100;
        return (byte) val;
    }
}
