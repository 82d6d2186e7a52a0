/*
 * Runs as a started service that reads a code from the BRIGHTNESSCODE extra and maps it to a
 * brightness fraction. When the app may write system settings, it switches the screen to manual
 * brightness, stores the 0–255 level, then opens DummyBrightnessActivity with the fraction. Each
 * request ends by stopping with its own startId, and failures are only logged.
 */
package com.tordaro.SmartQuickSettings.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.tordaro.SmartQuickSettings.activity.DummyBrightnessActivity;
import com.tordaro.SmartQuickSettings.util.Logger;

public class BrightnessService extends Service {

    private static final String LOG_TAG1 = "BrightnessService";
    private static final  String LOG_TAG2 = "QuickSettings";

    String brightnessCode;

    @Override
    public void onCreate() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        // A null intent gives nothing to act on, so the service stops itself and asks not to be
        // restarted.
        if(intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        try {

            brightnessCode = intent.getStringExtra("BRIGHTNESSCODE");
            Logger.d(LOG_TAG1,LOG_TAG2,"onStartCommand() - brightnessCode :  " + brightnessCode);

            // A missing extra makes this switch throw NullPointerException, which the catch below
            // logs; unknown codes fall through untouched.
            switch (brightnessCode) {
                case "1031": // 밝기 절반으로
                    callDummyBrightnessActivity(0.5f);
                    break;
                case "1032": // 밝기 최대로
                    callDummyBrightnessActivity(1.0f);
                    break;
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1,LOG_TAG2,e);
        }

        // Stopping by startId keeps the service running if a newer start request arrived
        // meanwhile.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(LOG_TAG1,LOG_TAG2,"onBind() ");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d(LOG_TAG1,LOG_TAG2,"onUnbind() ");
        return super.onUnbind(intent);
    }

    public void callDummyBrightnessActivity(float brightness) {

        Logger.d(LOG_TAG1,LOG_TAG2,"callDummyBrightnessActivity() - brightness : " + brightness);
        if (!Settings.System.canWrite(this)) {
            Logger.d(LOG_TAG1,LOG_TAG2,"callDummyBrightnessActivity() - WRITE_SETTINGS 권한 없음, 무시");

        } else {

            // Scales the fraction to the 0–255 setting range by truncation: 0.5 gives 127 and 1.0
            // gives 255, and anything under 1 is raised to 1.
            int val = (int) (brightness * 255.0f);
            if (val < 1) val = 1;

            try {

                // Manual mode is written first so automatic brightness does not override the
                // stored level.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, val);

                Intent intent = new Intent(getBaseContext(), DummyBrightnessActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("brightness value", brightness);
                getApplication().startActivity(intent);

            } catch (Exception e) {
                Logger.e(LOG_TAG1,LOG_TAG2,e);
            }

        }
    }
}
