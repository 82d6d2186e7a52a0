/*
 * Turns the shortcut notification on or off by pairing the stored flag with WorkManager jobs that
 * run ShortcutHeartbeatWorker. enable stores the flag, schedules a periodic run and queues one
 * immediate run. disable clears the flag, cancels both jobs and removes the notification.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.tordaro.SmartQuickSettings.util.TordaRoNotificationManager;

import java.util.concurrent.TimeUnit;

public class ShortcutController {
    private static final String WM_UNIQUE = "SQ_SHORTCUT_HEARTBEAT";
    private static final String WM_UNIQUE_NOW = "SQ_SHORTCUT_HEARTBEAT_NOW";

    public static void enable(Context c) {
        // The flag is stored before any work is queued because the worker skips the notification
        // whenever it reads false.
        Prefs.setShortcutEnabled(c, true);
        // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
        PeriodicWorkRequest heartbeatRequest = new PeriodicWorkRequest.Builder(ShortcutHeartbeatWorker.class, 15, TimeUnit.MINUTES).build();
        // UPDATE keeps a single chain under this name and updates it in place instead of adding a
        // second one.
        WorkManager.getInstance(c).enqueueUniquePeriodicWork(WM_UNIQUE, ExistingPeriodicWorkPolicy.UPDATE, heartbeatRequest);

        // 즉시 1회 실행으로 곧바로 생성 시도
        OneTimeWorkRequest now = new OneTimeWorkRequest.Builder(ShortcutHeartbeatWorker.class).build();
        // REPLACE cancels any pending immediate run and queues this one.
        WorkManager.getInstance(c).enqueueUniqueWork(WM_UNIQUE_NOW, ExistingWorkPolicy.REPLACE, now);
    }

    public static void disable(Context c) {
        // Clearing the flag first means that a worker already running, if it reads the flag after
        // this, returns without re-posting the notification.
        Prefs.setShortcutEnabled(c, false);
        // Both work chains are cancelled and the shortcut notification is removed, so nothing re-posts it.
        WorkManager.getInstance(c).cancelUniqueWork(WM_UNIQUE);
        WorkManager.getInstance(c).cancelUniqueWork(WM_UNIQUE_NOW);
        TordaRoNotificationManager.cancel(c, TordaRoNotificationManager.SHORTCUT_NOTIFICATION_ID);
    }
}
