package com.nortadex.bluewater3;

import androidx.lifecycle.LiveData;

/**
 * The scanner state: whether scanning runs, whether Bluetooth and location are on, and whether a
 * device passing the filter was found. Each change posts this object itself, so observers read the
 * flags from it.
 */
public class ScannerStateLiveData extends LiveData<ScannerStateLiveData> {
    private boolean mScanningStarted;
    private boolean mHasRecords;
    private boolean mBluetoothEnabled;
    private boolean mLocationEnabled;

    ScannerStateLiveData(final boolean bluetoothEnabled, final boolean locationEnabled) {
        mScanningStarted = false;
        mBluetoothEnabled = bluetoothEnabled;
        mLocationEnabled = locationEnabled;
        postValue(this);
    }

    public void refresh() {
        postValue(this);
    }

    void scanningStarted() {
        mScanningStarted = true;
        postValue(this);
    }

    void scanningStopped() {
        mScanningStarted = false;
        postValue(this);
    }

    void bluetoothEnabled() {
        mBluetoothEnabled = true;
        postValue(this);
    }

    /**
     * Devices found before Bluetooth went off no longer count.
     */
    synchronized void bluetoothDisabled() {
        mBluetoothEnabled = false;
        mHasRecords = false;
        postValue(this);
    }

    void setLocationEnabled(final boolean enabled) {
        mLocationEnabled = enabled;
        postValue(this);
    }

    void recordFound() {
        mHasRecords = true;
        postValue(this);
    }

    public boolean isScanning() {
        return mScanningStarted;
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothEnabled;
    }
}
