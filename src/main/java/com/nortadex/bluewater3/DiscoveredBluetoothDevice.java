package com.nortadex.bluewater3;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * One scanned device: its latest scan result, advertised name and RSSI, and the connection state
 * code that MainViewModel sets (1 to 4 on the way up, negative when the link goes down, 0 before
 * any).
 */
public class DiscoveredBluetoothDevice {
    private final BluetoothDevice mDevice;
    private ScanResult mLastScanResult;
    private String mName;
    private int mRssi;
    private int mHighestRssi = -128;
    private int mConnState = 0;

    /**
     * DevicesLiveData calls update with the same result right after, which fills the other fields.
     */
    public DiscoveredBluetoothDevice(@NonNull final ScanResult scanResult) {
        mDevice = scanResult.getDevice();
    }

    @NonNull
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    @NonNull
    public String getAddress() {
        return mDevice.getAddress();
    }

    /**
     * The name advertised in the latest scan record, or null when it has none.
     */
    public String getName() {
        return mName;
    }

    public int getRssi() {
        return mRssi;
    }

    public int getHighestRssi() {
        return mHighestRssi;
    }

    @NonNull
    public ScanResult getScanResult() {
        return mLastScanResult;
    }

    public int getConnState() {
        return mConnState;
    }

    public void updateConnState(int connState) {
        mConnState = connState;
    }

    public void update(@NonNull final ScanResult scanResult) {
        mLastScanResult = scanResult;
        final ScanRecord scanRecord = scanResult.getScanRecord();
        mName = scanRecord != null ? scanRecord.getDeviceName() : null;
        mRssi = scanResult.getRssi();
        if (mHighestRssi < mRssi)
            mHighestRssi = mRssi;
    }

    public boolean matches(@NonNull final ScanResult scanResult) {
        return mDevice.getAddress().equals(scanResult.getDevice().getAddress());
    }

    public boolean matches(@NonNull final BluetoothDevice device) {
        return mDevice.getAddress().equals(device.getAddress());
    }

    /**
     * Two entries are the same device when their addresses match, whatever their scan results.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DiscoveredBluetoothDevice) {
            final DiscoveredBluetoothDevice that = (DiscoveredBluetoothDevice) o;
            return mDevice.getAddress().equals(that.mDevice.getAddress());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mDevice.getAddress().hashCode();
    }
}
