/*
 * Applies a brightness value to its own window and closes itself one second later. onCreate reads
 * the float extra and writes it to the window's screenBrightness. It then queues a delayed message
 * to a main-thread handler, whose only handled message finishes the activity.
 */
package com.tordaro.SmartQuickSettings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * 밝기 조절용 Activity
 * <p>
 * Dummy Brightness Activity
 *
 */
public class DummyBrightnessActivity extends Activity {
    private final static String LOG_TAG1 = "DummyBrightnessActivity";
    private final static String LOG_TAG2 = "QuickSettings";

    // 핸들러로부터 전달받는 메시지
    private static final int DELAYED_MESSAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 핸들러
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only the message queued below triggers finish. Any other what value just reaches
                // the base handler.
                if (msg.what == DELAYED_MESSAGE) {
                    finish();
                }
                super.handleMessage(msg);
            }
        };

        Intent intent = getIntent();
        // A missing extra falls back to 0, the lowest override in the window's 0 to 1 range.
        float brightness = intent.getFloatExtra("brightness value", 0);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);

        Message handlerMsg = handler.obtainMessage(DELAYED_MESSAGE);
        // The 1000 ms delay sets how long the window, and its brightness override, stays on
        // screen.
        handler.sendMessageDelayed(handlerMsg, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, " onResume");
        FirebaseAnalyticsManager.getInstance(this).logScreenView("QS_DummyBrightnessActivity", "QS_DummyBrightnessActivity");
    }
}
