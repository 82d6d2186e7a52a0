/*
 * Turns a favorites-widget click into an activity launch, then closes. The action string from the
 * intent extra becomes the action of a new intent, which is started in a new task. The activity
 * finishes whether the launch succeeded, failed or was skipped.
 */
package com.tordaro.SmartQuickSettings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * 즐겨찾기 위젯에서 호출되는 Activity
 * <p>
 * Favorites Widget Intermediate Activity
 *
 */
public class FavoritesWidgetIntermediateActivity extends Activity {
    private final static String LOG_TAG1 = "FavoritesWidgetIntermediateActivity";
    private final static String LOG_TAG2 = "QuickSettings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getStringExtra("favorites_widget_click_action");
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() - action : " + action);

        // A missing extra launches nothing, and the activity just finishes.
        if (action != null) {
            try {
                Intent intentAll = new Intent(action);
                // NEW_TASK lets the target start as its own task, separate from this one.
                intentAll.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentAll);
            } catch (Exception ex) {
                Logger.e(LOG_TAG1, LOG_TAG2, ex);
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
