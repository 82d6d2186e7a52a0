/*
 * On BOOT_COMPLETED, restores the status bar integration from the stored preference and registers
 * the hourly AutoScheduleWorkerV3 job that re-creates the schedule alarms; other actions are
 * ignored.
 */
package com.tordaro.SmartQuickSettings.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import l.AppLogger;
import l.StatusBarHelper;

public class BootReceiverV3 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info("BootReceiverV3", "QuickSettings","onReceive()");

        // 설정에서 SharedPreferences 꺼내오기
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        final String action = intent.getAction();
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            AppLogger.info("BootReceiverV3", "QuickSettings","action = " + action);

            // 상태 표시줄
            int STATUS = Integer.parseInt(sharedPrefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
            // With the default "0" the status bar update still runs; only a negative stored value
            // skips it.
            if(STATUS >= 0){
                AppLogger.info("BootReceiverV3", "QuickSettings","onReceive() STATUS");
                try {
                    StatusBarHelper.updateStatusBar(context, STATUS);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }

            // 자동 일정 실행(알람 자동 설정)
            try {
                AppLogger.debug("BootReceiverV3", "QuickSettings", "onReceive() AutoSchedule");
                // A one-hour period, above WorkManager's 15-minute minimum.
                PeriodicWorkRequest periodicWorkRequest =
                        new PeriodicWorkRequest.Builder(AutoScheduleWorkerV3.class, 1, TimeUnit.HOURS)
                                .build();

                // Unique by class name with KEEP, so a later boot leaves an already enqueued job
                // in place instead of starting a second chain or resetting its schedule.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                        AutoScheduleWorkerV3.class.getName(),
                        ExistingPeriodicWorkPolicy.KEEP,
                        periodicWorkRequest);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
