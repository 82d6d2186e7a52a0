/*
 * Keeps a foreground service running that shows a persistent notification and asks to be
 * restarted. onStartCommand promotes the service to foreground with notification id 1, and
 * onTaskRemoved relaunches the same class when the app's task is removed. The other callbacks only
 * log, and binding is refused.
 */
package com.tordaro.SmartQuickSettings.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.TordaRoNotificationManager;

public class NotificationService extends Service {
    private static final String LOG_TAG1 = "NotificationService";
    private static final String LOG_TAG2 = "QuickSettings";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(LOG_TAG1, LOG_TAG2, "Service started");

        // A failure here is logged rather than thrown, so the service still returns START_STICKY.
        try {
            startForeground(1, TordaRoNotificationManager.createNotification(this));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to start foreground: " + e.getMessage());
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.d(LOG_TAG1, LOG_TAG2, "Task removed - restarting service");

        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        // From Android O on, a background start must use startForegroundService, and the service
        // must then call startForeground, which onStartCommand does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(restartServiceIntent);
        } else {
            startService(restartServiceIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "Service destroyed");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(LOG_TAG1, LOG_TAG2, "Service created");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
