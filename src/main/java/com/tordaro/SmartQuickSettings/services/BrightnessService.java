/*
 * Runs as a started Android service that reads a code string from its start intent and sets a
 * fixed manual screen brightness for the two known codes. onStartCommand maps the code to a
 * fraction. callDummyBrightnessActivity then converts that fraction to the 0–255 system scale,
 * writes it into system settings and launches DummyBrightnessActivity with the fraction. Unknown
 * codes do nothing, and onBind returns null, so the service can only be started, not bound.
 */
package com.tordaro.SmartQuickSettings.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.tordaro.SmartQuickSettings.activities.DummyBrightnessActivity;
import com.tordaro.SmartQuickSettings.utils.Logger;

/**
 * 타일1:1031 ○ 50%  ② 50% 로 설정
 * 타일1:1032 ☻ 최고  ③ 100%로 설정
 *          기타 알수 없는 입력
 */
public class BrightnessService extends Service {

    private static final String LOG_TAG1 = "BrightnessService";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Holds the code from the latest start and is overwritten by each onStartCommand call.
     */
    String brightnessCode;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onBind() ");
        return null;
    }

    @Override
    public void onCreate() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        try {
            brightnessCode = intent.getStringExtra("BRIGHTNESSCODE");
            Logger.d(LOG_TAG1, LOG_TAG2, "onStartCommand() - brightnessCode :  " + brightnessCode);
            // A missing intent or extra leaves a null code, and switching on a null String throws;
            // the catch below logs it and brightness stays unchanged.
            switch (brightnessCode) {
                case "1031" : // 50%
                    // 설정밝기:0~255, Int형   ② 50% 로 설정
                    callDummyBrightnessActivity((float) 0.5);
                    break;
                case "1032" : // 100%
                    // 설정밝기:0~255, Int형  ③ 100%로 설정
                    callDummyBrightnessActivity((float) 1.0);
                    break;
                default: // 알수 없는 코드...
                    break;
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        // START_STICKY asks the system to recreate the service after it is killed, and such a
        // restart can pass a null intent, which ends in the catch above.
        return START_STICKY;
    }

    public void callDummyBrightnessActivity(float brightnessPercent) {
        Logger.d(LOG_TAG1, LOG_TAG2, "callDummyBrightnessActivity() - brightness : " + brightnessPercent);
        // Brightness Levels: 0 (min) to 255 (max)
        int nBrightness = (int) (brightnessPercent * 255);
        // For example, 0.5 gives (int) 127.5 = 127 and 1.0 gives 255; this floor of 1 only takes
        // effect for fractions below 1/255.
        if (nBrightness < 1) nBrightness = 1;  // 최소밝기 체크 0은 오히려 어두워짐

        try {
            // Switches off automatic brightness before writing the level, so the fixed value
            // written next is the one that applies.
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    nBrightness);

            Intent dummyIntent = new Intent(getBaseContext(), DummyBrightnessActivity.class);
            // NEW_TASK is required because the activity is started from a service context rather
            // than an activity.
            dummyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes the original fraction, not the 0–255 level, under the key "brightness value".
            dummyIntent.putExtra("brightness value", brightnessPercent);
            getApplication().startActivity(dummyIntent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onUnbind() ");
        return super.onUnbind(intent);
    }
}
