/*
 * On BOOT_COMPLETED, cancels and then starts the work named SCHEDULE_WORKER through
 * AlarmScheduler, in that order. Any other action is ignored, and failures of either call are
 * printed.
 */
package com.tordaro.SmartQuickSettings.workmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import logging.AppLogger;

import scheduler.AlarmScheduler;

public class BootReceiverV5 extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.info("BootReceiverV5", "QuickSettings", "onReceive()");
		
		// 환경설정값 가져오기
		PreferenceManager.getDefaultSharedPreferences(context);
		
		String action = intent.getAction();
		
		
		// getAction can return null, and calling equals on it then throws out of onReceive.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			AppLogger.info("BootReceiverV5", "QuickSettings", "action = " + action );
			
    		try {
                AlarmScheduler.cancelWorker(context, "SCHEDULE_WORKER");
                AlarmScheduler.startWorker(context, "SCHEDULE_WORKER");

    		} catch (Exception e){
    			e.printStackTrace();
    		}

    	}
	}
}
