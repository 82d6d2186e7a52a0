/*
 * Applies a screen brightness value to its own window and then closes itself after one second. The
 * value comes from the float intent extra "brightness value" and is written into the window's
 * layout params. A main-looper Handler receives a delayed message and calls finish when it
 * arrives.
 */
package com.tordaro.SmartQuickSettings.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.Logger;

public class DummyBrightnessActivity  extends Activity {
	private static final String LOG_TAG1 = "DummyBrightnessActivity";
	private static final String LOG_TAG2 = "QuickSettings";

	/**
	 * The what code of the delayed message. Messages with other codes are passed on without
	 * finishing.
	 */
	private static final int DELAYED_MESSAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    final Handler handler = new Handler(Looper.getMainLooper()) {
	        @Override
	        public void handleMessage(Message msg) {
	            if (msg.what == DELAYED_MESSAGE) {
		            finish();
	            }
	            super.handleMessage(msg);
	        }
	    };

	    // Without the extra the brightness is 0.0f, the lowest window brightness. Window
	    // brightness runs from 0 to 1, and a negative value means no override.
	    float brightness = getIntent().getFloatExtra("brightness value", 0.0f);

	    WindowManager.LayoutParams layout = getWindow().getAttributes();
	    layout.screenBrightness = brightness;
	    getWindow().setAttributes(layout);

	    // Close the activity after the brightness has been applied
	    handler.sendMessageDelayed(handler.obtainMessage(DELAYED_MESSAGE), 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
    	Logger.d(LOG_TAG1, LOG_TAG2, " onResume");
    	
		FirebaseAnalyticsManager.getInstance(this).logScreenView("QS_DummyBrightnessActivity", "QS_DummyBrightnessActivity");
	}
}
