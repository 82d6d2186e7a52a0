/*
 * Rebuilds the shortcut notification whenever this receiver gets a broadcast. It does so only when
 * the shortcut preference is on and notifications may be posted; in any other case it just logs
 * the action and returns.
 */
package com.tordaro.SmartQuickSettings.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordaro.SmartQuickSettings.classes.Prefs;

public class NotificationStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("NotifStateChange", "QuickSettings",
                "onReceive action=" + intent.getAction());

        if (!Prefs.isShortcutEnabled(context)) {
            return;
        }

        if (!TordaRoNotificationManager.hasNotificationPermission(context)) {
            return;
        }

        TordaRoNotificationManager.refreshNotification(context);
    }
}
