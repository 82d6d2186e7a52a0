/*
 * Runs on WorkManager's schedule to call CommonUtils.refreshAllWidgets. It also re-posts the
 * shortcut notification, but only when the shortcut is enabled and notification permission is
 * held.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.TordaRoNotificationManager;

public class ShortcutHeartbeatWorker extends Worker {
    public ShortcutHeartbeatWorker(@NonNull Context ctx, @NonNull WorkerParameters p) { super(ctx, p); }

    @NonNull
    @Override
    public Result doWork() {
        Context c = getApplicationContext();
        // 위젯 UI도 함께 최신화
        try { CommonUtils.refreshAllWidgets(c); } catch (Exception ignore) {}

        // Skipped runs still report success, so WorkManager does not retry them, and the periodic
        // run checks again later.
        if (!Prefs.isShortcutEnabled(c)) return Result.success();
        if (!TordaRoNotificationManager.hasNotificationPermission(c)) return Result.success();

        TordaRoNotificationManager.refreshNotification(c);
        return Result.success();
    }
}
