/*
 * Forwards a favourites-widget row click, received as a broadcast, to
 * FavoritesWidgetIntermediateActivity, passing the "favorites_widget_click_action" extra on
 * unchanged, or null when the broadcast carried none.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordaro.SmartQuickSettings.activity.FavoritesWidgetIntermediateActivity;
import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * Row-click target of the favourites widget: hands the row's setting action on to
 * FavoritesWidgetIntermediateActivity, which opens that settings screen.
 */
public class FavoritesWidgetItemClickReceiver extends BroadcastReceiver {
    private static final String LOG_TAG1 = "FavoritesWidgetItemClickReceiver";
    private static final String LOG_TAG2 = "QuickSettings";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("favorites_widget_click_action");
        Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - action : " + action);
        // A receiver's context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // before startActivity can launch a screen from it.
        Intent open = new Intent(context, FavoritesWidgetIntermediateActivity.class)
                .putExtra("favorites_widget_click_action", action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
