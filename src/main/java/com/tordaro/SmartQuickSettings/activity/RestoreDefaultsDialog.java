/*
 * Asks the user to confirm, and on OK overwrites a fixed set of default shared preference keys
 * with starting values. onCreate inflates a title-less layout and wires both buttons to onClick.
 * OK calls clearAllAppUsageData and then finishes, while Cancel only finishes. Keys not listed in
 * that method keep their stored values.
 */
package com.tordaro.SmartQuickSettings.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * Extends Activity rather than a dialog class, so every exit path closes it through finish.
 */
public class RestoreDefaultsDialog extends Activity implements View.OnClickListener {
	private final static String LOG_TAG1 = "RestoreDefaultsDialog";
	private final static String LOG_TAG2 = "QuickSettings";

	SharedPreferences prefsDefault;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnOk) {
			clearAllAppUsageData();
			finish();
		} else if (id == R.id.btnCancel) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// If inflation fails, the activity closes before the buttons are looked up. prefsDefault
		// then stays null, but onClick is never wired.
		try {
			setContentView(R.layout.restore_defaults_dialog);
		} catch(Exception ex){
			Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:" + ex);
			Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// preferences 초기화
		prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);
		
		Button button01 = findViewById(R.id.btnOk);
		Button button02 = findViewById(R.id.btnCancel);
		button01.setOnClickListener(this);
		button02.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

		super.onPause();
	}
	
	@Override
	public void onResume() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
		super.onResume();
		FirebaseAnalyticsManager.getInstance(this).logScreenView("QS_RestoreDefaultsDialog", "QS_RestoreDefaultsDialog");
	}
	
	@Override
	public void onStop() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");

		super.onStop();
	}

	/**
	 * 모든 기본설정 Clear
	 */
	private void clearAllAppUsageData() {
		Logger.d(LOG_TAG1, LOG_TAG2, "clearAllAppUsageData()");

		try {
			// Writes fixed values. Most check dates become 0, but the do-not-disturb check date
			// becomes the current time, and the app-loaded flag becomes false.
			SharedPreferences.Editor editor = prefsDefault.edit();
			editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
			editor.putInt("PREFERENCE_THEME_MODE", 2);
			editor.putLong("PREFERENCE_SYSTEM_PERMISSION_CHECK_DATE", 0);
			editor.putLong("PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE", System.currentTimeMillis());
			editor.putString("PREFERENCE_APP_SORT", "NA");
			editor.putBoolean("PREFERENCE_SIMPLE_VIEW", false);
			editor.putString("PREFERENCE_APP_CLICK_ACTION", "0");
			editor.putString("PREFERENCE_APP_VIEW_KIND", "0");
			editor.putBoolean("PREFERENCE_APP_LOADED", false);
			editor.putLong("PREFERENCE_APP_RELOAD_DATE", 0);
			editor.putLong("PREFERENCE_NOTIFICATION_PERMISSION_CHECK_DATE", 0);

			// apply commits asynchronously. The OK toast appears only if nothing above threw, and
			// any exception is dropped with no message.
			editor.apply();

			Toast.makeText(this, getString(android.R.string.ok), Toast.LENGTH_LONG).show();
		} catch (Exception ignored) {
		}
	}
}
