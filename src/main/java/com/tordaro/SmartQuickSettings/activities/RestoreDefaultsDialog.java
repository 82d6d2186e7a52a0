/*
 * Shows an OK/Cancel dialog that, on OK, writes a fixed set of default values to the default
 * shared preferences and then closes. onCreate hides the title, inflates the layout and wires both
 * buttons to onClick. Cancel just finishes. The reset overwrites only the listed keys rather than
 * clearing the preferences, so any other keys keep their values.
 */
package com.tordaro.SmartQuickSettings.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.Logger;

public class RestoreDefaultsDialog extends Activity implements View.OnClickListener {
	private static final String LOG_TAG1 = "RestoreDefaultsDialog";
	private static final String LOG_TAG2 = "QuickSettings";

	SharedPreferences prefsDefault;
	
	/**
	 * Writes all keys through one editor and applies them asynchronously. Any exception is
	 * swallowed, so no toast appears on failure, and onClick still closes the dialog.
	 */
	private void clearAllAppUsageData() {
		Logger.d(LOG_TAG1, LOG_TAG2, "clearAllAppUsageData()");

		try {
		    // Restore Default Settings
            SharedPreferences.Editor editor = prefsDefault.edit();
		    editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
			editor.putInt("PREFERENCE_BACKGROUND_COLOR", -1);
			editor.putLong("PREFERENCE_SYSTEM_PERMISSION_CHECK_DATE", 0);
			// Unlike the other check dates, which reset to 0, this one is set to the current time.
			editor.putLong("PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE", System.currentTimeMillis());
		    editor.putString("PREFERENCE_APP_SORT", "NA");
			editor.putBoolean("PREFERENCE_SIMPLE_VIEW", false);
			editor.putString("PREFERENCE_APP_CLICK_ACTION", "0");
			editor.putString("PREFERENCE_APP_VIEW_KIND", "0");
		    editor.putBoolean("PREFERENCE_APP_LOADED", false);
		    editor.putLong("PREFERENCE_APP_RELOAD_DATE", 0L);
			editor.putLong("PREFERENCE_NOTIFICATION_PERMISSION_CHECK_DATE", 0);
	    	editor.apply();

            // The LONG toast stays on screen after finish closes the dialog.
            Toast.makeText(getBaseContext(), getString(android.R.string.ok), Toast.LENGTH_LONG).show();
	    	
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnOk) {
			clearAllAppUsageData();
			finish();
		} else if(v.getId() == R.id.btnCancel) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			setContentView(R.layout.restore_defaults_dialog);
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:"+e);
			Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);
		
		// These lookups run only when inflation succeeded, because the early return above skips
		// them.
		Button btnOk = findViewById(R.id.btnOk);
		Button btnCancel = findViewById(R.id.btnCancel);
		    
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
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
}
