/*
 * Keeps every scanned device in one list and publishes a filtered subset to LiveData observers.
 * Scan results go through deviceDiscovered, which adds or updates an entry without posting
 * anything; applyFilter rebuilds the filtered list from all devices and posts it, and the two
 * filter setters call it after changing their flag. clear and bluetoothDisabled empty both lists
 * and post null.
 */
package com.nortadex.bluewater3;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DevicesLiveData extends LiveData<List<DiscoveredBluetoothDevice>> {

    private static final int FILTER_RSSI = -50; // dBm
    private static final ParcelUuid FILTER_UUID = new ParcelUuid(BlueManager.LBS_UUID_SERVICE);

    /**
     * Every device seen since the last clear, in discovery order unless moveConnectedToTop
     * reorders it.
     */
    private final List<DiscoveredBluetoothDevice> mDevices = new ArrayList<>();
    /**
     * The list last posted by applyFilter; null before the first filter pass and after a clear,
     * which deviceDiscovered treats as no device listed yet.
     */
    private List<DiscoveredBluetoothDevice> mFilteredDevices = null;
    private boolean mFilterUuidRequired;
    private boolean mFilterNearbyOnly;

    DevicesLiveData(final boolean filterUuidRequired, final boolean filterNearbyOnly) {
        this.mFilterUuidRequired = filterUuidRequired;
        this.mFilterNearbyOnly = filterNearbyOnly;
    }

    synchronized void bluetoothDisabled() {
        mDevices.clear();
        mFilteredDevices = null;
        // Posts null rather than an empty list, so observers have to handle a null value.
        postValue(null);
    }

    boolean filterByUuid(final boolean uuidRequired) {
        mFilterUuidRequired = uuidRequired;
        return applyFilter();
    }

    boolean filterByDistance(final boolean nearbyOnly) {
        mFilterNearbyOnly = nearbyOnly;
        return applyFilter();
    }

    /**
     * Adds the scanned device to the list, or updates it if it is already there.
     *
     * @return true if the device is in the filtered list or matches the current filters.
     */
    synchronized boolean deviceDiscovered(final ScanResult result) {
        // Try updating an existing device.
        int index = indexOf(result);
        final DiscoveredBluetoothDevice device;
        // indexOf returns -1 for an unseen device, which is then appended; in both cases update
        // applies the new scan data.
        if (index == -1) {
            device = new DiscoveredBluetoothDevice(result);
            mDevices.add(device);
        } else {
            device = mDevices.get(index);
        }
        device.update(result);

        // A device that is already published counts as a match even if its newest scan no longer
        // passes; otherwise the name filter checks this result and the nearby filter uses the
        // strongest RSSI recorded for the device.
        return (mFilteredDevices != null && mFilteredDevices.contains(device)) ||
                (matchesUuidFilter(result) && matchesNearbyFilter(device.getHighestRssi()));
    }

    // move connected device to top of list
    public void moveConnectedToTop() {
        int size = mDevices.size();
        // Only the first device in state 4 moves; e.g. [A, B, C] with C connected becomes [C, A,
        // B]. Nothing is posted, so the new order reaches the filtered list only when applyFilter
        // next runs.
        for (int i = 0; i < size; i++) {
            if (mDevices.get(i).getConnState() == 4) {
                mDevices.add(0, mDevices.remove(i));
                break;
            }
        }
    }

    // monitor device connection state change.
    synchronized void deviceConnStateChange(final BluetoothDevice device, final int connState) {
        // Only the first matching entry is updated; an unknown device is ignored, and nothing is
        // posted.
        for (DiscoveredBluetoothDevice d : mDevices) {
            if (d.matches(device)) {
                d.updateConnState(connState);
                break;
            }
        }
    }

    public DiscoveredBluetoothDevice getDevice(final int index) {
        return mDevices.get(index);
    }

    public int size() {
        return mDevices.size();
    }

    public synchronized void clear() {
        mDevices.clear();
        mFilteredDevices = null;
        postValue(null);
    }

    synchronized boolean applyFilter() {
        // A new list is built on each pass, so this class never alters a list after posting it.
        final List<DiscoveredBluetoothDevice> filteredDevices = new ArrayList<>();
        for (final DiscoveredBluetoothDevice device : mDevices) {
            if (matchesUuidFilter(device.getScanResult()) && matchesNearbyFilter(device.getHighestRssi()))
                filteredDevices.add(device);
        }
        mFilteredDevices = filteredDevices;
        postValue(mFilteredDevices);
        // Tells the caller whether any device passes the current filters.
        return !mFilteredDevices.isEmpty();
    }

    private int indexOf(final ScanResult result) {
        int i = 0;
        for (final DiscoveredBluetoothDevice device : mDevices) {
            if (device.matches(result))
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Despite its name, this check reads the advertised device name from the scan record and
     * accepts only an exact "QG-Cup"; a missing record or a null or empty name fails.
     */
    private boolean matchesUuidFilter(ScanResult result) {
        if (!mFilterUuidRequired)
            return true;

        final ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord == null) {
            return false;
        }
        String deviceName =  scanRecord.getDeviceName();
        if (deviceName == null || deviceName.isEmpty()) {
            return false;
        }
        return deviceName.equals("QG-Cup");
    }

    private boolean matchesNearbyFilter(final int rssi) {
        if (!mFilterNearbyOnly)
            return true;
        // The -50 dBm threshold is inclusive: -50 or -45 passes, -51 fails.
        return rssi >= FILTER_RSSI;
    }
}
