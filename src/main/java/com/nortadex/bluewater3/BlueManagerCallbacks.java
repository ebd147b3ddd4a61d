package com.nortadex.bluewater3;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Combines the library's connection callbacks with the app's state-change hook, so BlueManager can
 * forward onBlueStateChanged to callbacks.
 */
public interface BlueManagerCallbacks extends BleManagerCallbacks, BlueCallback {}
