/*
 * Keeps system alarms and one runtime power receiver in step with the stored automation triggers.
 * Callers report each saved or deleted trigger through onTriggerSaved or onTriggerDeleted, and
 * reregisterAllTriggers rebuilds the whole state from the DAO. Each time trigger becomes one
 * PendingIntent alarm keyed by its id, while battery and charging triggers share a receiver that
 * exists only while one of them is enabled. Power broadcasts are evaluated on a worker thread, and
 * each matching trigger's profile is loaded and passed to
 * AutoProfileAlarmReceiver.executeAndNotify. The receiver and the last battery level are shared
 * state, guarded by synchronizing updatePowerReceiver and onPowerEvent on the instance.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileWithActions;
import com.tordaro.SmartQuickSettings.mysettings.OneTapTriggerDao;
import com.tordaro.SmartQuickSettings.mysettings.OneTapTriggerEntity;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers the one-tap profiles' automation triggers.
 * TIME_SCHEDULE: an alarm at the next hour:minute to AutoProfileAlarmReceiver (long extra triggerId),
 * which runs the profile and schedules the next one.
 * BATTERY_LEVEL and CHARGING_STATE: a battery and power receiver, registered while any such trigger
 * is enabled, runs the profile when the level crosses the threshold or the charger is connected or
 * disconnected.
 */
public class AutoProfileManager {
    private static final String LOG_TAG1 = "AutoProfileManager";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AutoProfileManager sInstance;

    private final Context mContext;
    /**
     * Non-null exactly while the receiver is registered; updatePowerReceiver uses it as the
     * registration flag.
     */
    private BroadcastReceiver mPowerReceiver;
    /**
     * Last battery percentage seen; -1 means no baseline yet, both before the first reading and
     * after the receiver is unregistered.
     */
    private int mLastBatteryLevel = -1;

    private AutoProfileManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AutoProfileManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AutoProfileManager.class) {
                if (sInstance == null) {
                    sInstance = new AutoProfileManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * For battery and charging triggers the entity is not used: updatePowerReceiver re-reads the
     * enabled triggers, so the change must already be stored when this is called.
     */
    public void onTriggerSaved(OneTapTriggerEntity trigger) {
        if ("TIME_SCHEDULE".equals(trigger.triggerType)) {
            if (trigger.isEnabled) {
                scheduleTimeAlarm(trigger);
            } else {
                cancelTimeAlarm(trigger);
            }
        } else {
            updatePowerReceiver();
        }
    }

    /**
     * Cancelling works because alarmIntent builds an equal PendingIntent (same receiver class,
     * request code from the id), so the id must be the one the alarm was set with.
     */
    public void onTriggerDeleted(OneTapTriggerEntity trigger) {
        if ("TIME_SCHEDULE".equals(trigger.triggerType)) {
            cancelTimeAlarm(trigger);
        } else {
            updatePowerReceiver();
        }
    }

    /**
     * Cancels an alarm for every trigger of the profile whatever its type; the power receiver is
     * left as it is here.
     */
    public void cancelAllTriggersForProfile(long profileId) {
        for (OneTapTriggerEntity trigger : dao().getTriggersForProfileSync(profileId)) {
            cancelTimeAlarm(trigger);
        }
    }

    /**
     * Setting an alarm with an equal PendingIntent replaces the earlier one, so calling this again
     * does not stack alarms.
     */
    public void reregisterAllTriggers() {
        for (OneTapTriggerEntity trigger : dao().getEnabledTriggersByType("TIME_SCHEDULE")) {
            scheduleTimeAlarm(trigger);
        }
        updatePowerReceiver();
    }

    /** Sets the alarm at the next occurrence of the trigger's hour:minute (today or tomorrow). */
    public void scheduleTimeAlarm(OneTapTriggerEntity trigger) {
        if (!trigger.isEnabled || trigger.scheduleHour < 0 || trigger.scheduleMinute < 0) return;
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, trigger.scheduleHour);
        next.set(Calendar.MINUTE, trigger.scheduleMinute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Example: at 14:30 a 09:00 trigger first resolves to today 09:00, which has passed, so it
        // moves to tomorrow 09:00; a time equal to now also moves because the test is <=.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = alarmIntent(trigger);
        // From Android 12 exact alarms need the user's permission; without it an inexact alarm is
        // set, which may fire late but still runs in idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pi);
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pi);
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "scheduleTimeAlarm: triggerId=" + trigger.id + " at " + next.getTime());
    }

    private void cancelTimeAlarm(OneTapTriggerEntity trigger) {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent(trigger));
    }

    private PendingIntent alarmIntent(OneTapTriggerEntity trigger) {
        Intent intent = new Intent(mContext, AutoProfileAlarmReceiver.class)
                .putExtra("triggerId", trigger.id);
        // The id cast to int is the request code, giving each trigger its own PendingIntent; ids
        // beyond the int range wrap and may share one. FLAG_UPDATE_CURRENT refreshes the triggerId
        // extra.
        return PendingIntent.getBroadcast(mContext, (int) trigger.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private synchronized void updatePowerReceiver() {
        boolean needed = !dao().getEnabledTriggersByType("BATTERY_LEVEL").isEmpty()
                || !dao().getEnabledTriggersByType("CHARGING_STATE").isEmpty();
        if (needed && mPowerReceiver == null) {
            mPowerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // goAsync keeps the broadcast alive while the database work runs on a new
                    // thread; finish in the finally block ends it even when onPowerEvent throws.
                    final PendingResult pendingResult = goAsync();
                    new Thread(() -> {
                        try {
                            onPowerEvent(intent);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        } finally {
                            pendingResult.finish();
                        }
                    }).start();
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            ContextCompat.registerReceiver(mContext, mPowerReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else if (!needed && mPowerReceiver != null) {
            mContext.unregisterReceiver(mPowerReceiver);
            mPowerReceiver = null;
            // Clearing the baseline makes a later registration start fresh instead of comparing
            // against a stale level.
            mLastBatteryLevel = -1;
        }
    }

    private synchronized void onPowerEvent(Intent intent) {
        List<OneTapTriggerEntity> fired = new ArrayList<>();
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level < 0 || scale <= 0) return;
            // Integer division to a percentage: level 45 on scale 50 gives 90, level 1 on scale 3
            // gives 33.
            level = level * 100 / scale;
            int previous = mLastBatteryLevel;
            mLastBatteryLevel = level;
            // The first reading only sets the baseline: a threshold fires when it is crossed.
            if (previous < 0 || previous == level) return;
            for (OneTapTriggerEntity t : dao().getEnabledTriggersByType("BATTERY_LEVEL")) {
                // Direction 0 fires when the level falls onto or below the threshold, any other
                // value when it rises onto or above it. Example, threshold 20, direction 0: 21
                // then 20 fires; the next 19 does not, since 20 is not above 20.
                boolean crossed = t.batteryDirection == 0
                        ? previous > t.batteryThreshold && level <= t.batteryThreshold
                        : previous < t.batteryThreshold && level >= t.batteryThreshold;
                if (crossed) fired.add(t);
            }
        } else {
            // Only the two power actions reach here; connected is state 1, disconnected 0.
            int state = Intent.ACTION_POWER_CONNECTED.equals(action) ? 1 : 0;
            for (OneTapTriggerEntity t : dao().getEnabledTriggersByType("CHARGING_STATE")) {
                if (t.chargingState == state) fired.add(t);
            }
        }
        // Profiles run only after every trigger is evaluated and still inside the lock, so another
        // power event waits until they finish.
        for (OneTapTriggerEntity t : fired) {
            OneTapProfileWithActions pwa = AppDatabase.getInstance(mContext).oneTapProfileDao()
                    .getProfileWithActions(t.profileId);
            if (pwa == null || pwa.profile == null) continue;
            Logger.d(LOG_TAG1, LOG_TAG2, "onPowerEvent: triggerId=" + t.id + " → " + pwa.profile.name);
            AutoProfileAlarmReceiver.executeAndNotify(mContext, t, pwa);
        }
    }

    private OneTapTriggerDao dao() {
        return AppDatabase.getInstance(mContext).oneTapTriggerDao();
    }
}
