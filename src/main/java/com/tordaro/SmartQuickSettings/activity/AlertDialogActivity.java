/*
 * Shows a notice layout, saves the user's dismissal choice in default shared preferences, and
 * closes. onCreate inflates the layout, loads the preferences and makes this activity the click
 * listener for the checkbox, its label, the OK text and the footer. onClick writes the preference
 * keys and finishes. Each handled tap stores a date 30 days ahead under the check-date key. The
 * checkbox and its label also store "Y" under the do-not-open key. The other lifecycle methods
 * only log, and onResume also reports a screen view.
 */
package com.tordaro.SmartQuickSettings.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * 공지성 Dialog 용 Activity
 * <p>
 * Alert Dialog (Notice Type) Activity
 *
 */
public class AlertDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private final static String LOG_TAG1 = "AlertDialogActivity";
    private final static String LOG_TAG2 = "QuickSettings";

    /**
     * Assigned in onCreate before any listener is attached, so it is set by the time onClick can
     * run.
     */
    SharedPreferences prefsDefault;
    TextView textOk;
    TextView textDoNotOpen;
    CheckBox checkDoNotOpen;
    LinearLayout linearFooter;

    /**
     * UI Action
     * @param view View
     */
    public void onClick(View view) {
        // OK stores only the check date and leaves the do-not-open flag as it was. DAY_IN_MILLIS
        // is a long, so 30 days adds 2,592,000,000 ms with no int overflow.
        if (view.getId() == R.id.textOk) {
            SharedPreferences.Editor editor = prefsDefault.edit();
            editor.putLong("PREFERENCE_APP_INFO_DO_NOT_OPEN_CHECK_DATE", System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 30));
            editor.apply();
            finish();
        } else if (view.getId() == R.id.checkDoNotOpen) {
            SharedPreferences.Editor editor = prefsDefault.edit();
            editor.putString("PREFERENCE_APP_INFO_DO_NOT_OPEN", "Y");
            editor.putLong("PREFERENCE_APP_INFO_DO_NOT_OPEN_CHECK_DATE", System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 30));
            editor.apply();
            finish();
        } else if (view.getId() == R.id.textDoNotOpen) {
            SharedPreferences.Editor editor = prefsDefault.edit();
            editor.putString("PREFERENCE_APP_INFO_DO_NOT_OPEN", "Y");
            editor.putLong("PREFERENCE_APP_INFO_DO_NOT_OPEN_CHECK_DATE", System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 30));
            editor.apply();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);
        // If inflation fails, the activity reports the error and finishes before any view lookup,
        // so later code can assume the views exist.
        try {
            setContentView(R.layout.activity_alert_dialog);
        } catch (Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:" + ex);
            Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // preferences 초기화
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        // Button
        checkDoNotOpen = findViewById(R.id.checkDoNotOpen);
        checkDoNotOpen.setOnClickListener(this);

        textDoNotOpen = findViewById(R.id.textDoNotOpen);
        textDoNotOpen.setOnClickListener(this);

        textOk = findViewById(R.id.textOk);
        textOk.setOnClickListener(this);

        linearFooter = findViewById(R.id.linearFooter);
        // The footer has no branch in onClick, so a tap on it leaves the dialog open.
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
