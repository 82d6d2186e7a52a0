/*
 * Starts an activity from an action string carried in the "favorites_widget_click_action" extra,
 * then closes. A null action is skipped. A failed launch is logged and reported with a short
 * toast. finish is called in every case, so this activity never stays on screen.
 */
package com.tordaro.SmartQuickSettings.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.Logger;

public class FavoritesWidgetIntermediateActivity extends Activity {
	private static final String LOG_TAG1 = "FavoritesWidgetIntermediateActivity";
	private static final String LOG_TAG2 = "QuickSettings";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i;

		String action = getIntent().getStringExtra("favorites_widget_click_action");
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() - action : "+action);

		if (action != null) {
			try {
				i = new Intent(action);
				// NEW_TASK lets the target start in its own task regardless of how this activity
				// was launched.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} catch (Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				Toast.makeText(this, getString(R.string.text_set_link_err02), Toast.LENGTH_SHORT).show();
			}
		}
		
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
    	Logger.d(LOG_TAG1, LOG_TAG2, " onResume");
    	
		FirebaseAnalyticsManager.getInstance(this).logScreenView("QS_FavoritesWidgetIntermediateActivity", "QS_FavoritesWidgetIntermediateActivity");
	}

}
