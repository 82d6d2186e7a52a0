/*
 * Shows a dialog-style screen with an OK action and a do-not-open option, and records the user's
 * choice in the default shared preferences before closing. onCreate inflates the layout, loads the
 * preferences and registers this activity as the click listener for the views. onClick then writes
 * preference keys according to which view was tapped, and finishes. Each handled choice stores a
 * next check date 30 days from now. The do-not-open choices also set the do-not-open flag to "Y".
 */
package com.tordaro.SmartQuickSettings.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.Logger;

public class AlertDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG1 = "AlertDialogActivity";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Default shared preferences, assigned in onCreate. onClick can rely on it being set because
     * the listeners are registered only after this assignment.
     */
    SharedPreferences prefsDefault;
    TextView textOk;
    LinearLayout	linearFooter;
    TextView		textDoNotOpen;
    CheckBox		checkDoNotOpen;

    @Override
    public void onClick(View v) {
        // Next check date is pushed 30 days ahead
        if(v.getId() == R.id.textOk) {
            SharedPreferences.Editor editor = prefsDefault.edit();
            // 2592000000 ms is 30 days × 86,400,000 ms per day. OK only defers the next check and
            // leaves the do-not-open flag unchanged.
            editor.putLong("PREFERENCE_APP_INFO_DO_NOT_OPEN_CHECK_DATE",System.currentTimeMillis()+2592000000L);
            editor.apply();
            finish();
            return;
        }

        // The checkbox and its label text perform the same write, so tapping either one opts out.
        if(v.getId() == R.id.checkDoNotOpen) {
            SharedPreferences.Editor editor = prefsDefault.edit();
            editor.putString("PREFERENCE_APP_INFO_DO_NOT_OPEN","Y");
            editor.putLong("PREFERENCE_APP_INFO_DO_NOT_OPEN_CHECK_DATE",System.currentTimeMillis()+2592000000L);
            editor.apply();
            finish();
            return;
        }

        if(v.getId() == R.id.textDoNotOpen) {
            SharedPreferences.Editor editor = prefsDefault.edit();
            editor.putString("PREFERENCE_APP_INFO_DO_NOT_OPEN","Y");
            editor.putLong("PREFERENCE_APP_INFO_DO_NOT_OPEN_CHECK_DATE",System.currentTimeMillis()+2592000000L);
            editor.apply();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);

        try {
            // If inflation fails, the activity finishes before any view lookup, so no listeners
            // are registered and prefsDefault stays unset.
            setContentView(R.layout.activity_alert_dialog);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:"+e);
            Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        checkDoNotOpen = findViewById(R.id.checkDoNotOpen);
        checkDoNotOpen.setOnClickListener(this);
        textDoNotOpen = findViewById(R.id.textDoNotOpen);
        textDoNotOpen.setOnClickListener(this);
        textOk = findViewById(R.id.textOk);
        textOk.setOnClickListener(this);
        linearFooter = findViewById(R.id.linearFooter);
        linearFooter.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(LOG_TAG1, LOG_TAG2, " onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, " onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.d(LOG_TAG1, LOG_TAG2, " onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, " onResume");
        // Logs a screen-view analytics event each time the screen comes back to the foreground,
        // not only when it is first created.
        FirebaseAnalyticsManager.getInstance(this).logScreenView("QS_AlertDialogActivity", "QS_AlertDialogActivity");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(LOG_TAG1, LOG_TAG2, " onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(LOG_TAG1, LOG_TAG2, " onStop");
    }
}
