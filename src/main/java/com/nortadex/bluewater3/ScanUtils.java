/*
 * Static checks used before scanning: whether Bluetooth is on, whether the location setting is on,
 * and whether location is needed at all, with a stored flag that can switch off that last need.
 * Both location checks depend on isMarshmallowOrAbove, so below API 23 location counts as on and,
 * unless stored otherwise, as not needed.
 */
package com.nortadex.bluewater3;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class ScanUtils {
    /**
     * Key in the default SharedPreferences; it stays absent until markLocationNotRequired writes
     * false.
     */
    private static final String PREFS_LOCATION_REQUIRED = "location_required";

    /**
     * False when the device has no Bluetooth adapter at all.
     */
    public static boolean isBleEnabled() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Below Marshmallow scanning does not depend on location, so it counts as on.
     */
    public static boolean isLocationEnabled(final Context context) {
        if (isMarshmallowOrAbove()) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (final Settings.SettingNotFoundException e) {
                // 读不到时按关闭处理
            }
            // Any mode other than off, such as battery saving, counts as enabled.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
        return true;
    }

    /**
     * Location is required on Marshmallow and above until markLocationNotRequired stores
     * otherwise.
     */
    public static boolean isLocationRequired(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFS_LOCATION_REQUIRED, isMarshmallowOrAbove());
    }

    public static void markLocationNotRequired(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk in the background, but a read through these preferences right after
        // already returns false.
        preferences.edit().putBoolean(PREFS_LOCATION_REQUIRED, false).apply();
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
