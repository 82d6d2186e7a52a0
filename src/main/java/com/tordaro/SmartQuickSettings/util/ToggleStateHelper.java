/*
 * Reads the current on/off state of airplane mode, Bluetooth, GPS, auto-rotation, ringer sound,
 * auto-sync and Wi-Fi. Every method wraps its query in a try block, logs any exception and returns
 * false, so a failed read looks the same as off.
 */
package com.tordaro.SmartQuickSettings.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.provider.Settings;

import com.tordaro.SmartQuickSettings.classes.ControllerWifi;

public final class ToggleStateHelper {

    private ToggleStateHelper() {}

    public static boolean isAirplaneEnabled(Context context) {
        try {
            int value = Settings.Global.getInt(
                    context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON,
                    0
            );
            // Any non-zero value counts as on; the default of 0 applies when the setting is
            // absent.
            return value != 0;
        } catch (Exception e) {
            Logger.e("ToggleStateHelper", "QuickSettings", e);
            return false;
        }
    }

    public static boolean isBluetoothEnabled() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Only STATE_ON counts, so the turning-on and turning-off states report false, as does
            // a device with no adapter.
            return adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON;
        } catch (Exception e) {
            Logger.e("ToggleStateHelper", "QuickSettings", e);
            return false;
        }
    }

    public static boolean isGpsEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            // Checks the GPS provider only; other location providers being enabled does not make
            // this true.
            return locationManager != null
                    && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Logger.e("ToggleStateHelper", "QuickSettings", e);
            return false;
        }
    }

    public static boolean isRotationEnabled(Context context) {
        try {
            int value = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION,
                    0
            );
            // Unlike airplane mode, only the exact value 1 counts as on.
            return value == 1;
        } catch (Exception e) {
            Logger.e("ToggleStateHelper", "QuickSettings", e);
            return false;
        }
    }

    public static boolean isSoundEnabled(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            // Only RINGER_MODE_NORMAL counts as on; vibrate and silent both report false.
            return audioManager != null
                    && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        } catch (Exception e) {
            Logger.e("ToggleStateHelper", "QuickSettings", e);
            return false;
        }
    }

    public static boolean isSyncEnabled() {
        try {
            // Reads the global auto-sync switch that covers all accounts, so no context is needed.
            return ContentResolver.getMasterSyncAutomatically();
        } catch (Exception e) {
            Logger.e("ToggleStateHelper", "QuickSettings", e);
            return false;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        try {
            // Builds a new ControllerWifi on the application context for each call.
            return new ControllerWifi(context.getApplicationContext()).isWifiEnabled();
        } catch (Exception e) {
            Logger.e("ToggleStateHelper", "QuickSettings", e);
            return false;
        }
    }
}
