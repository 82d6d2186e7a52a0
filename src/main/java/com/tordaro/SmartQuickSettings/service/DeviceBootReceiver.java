/*
 * Reacts to the boot-completed broadcast by enqueueing an empty intent with the job service, then
 * logging.
 */
package com.tordaro.SmartQuickSettings.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * Enqueues the boot work after the device has finished booting
 */
public class DeviceBootReceiver extends BroadcastReceiver {
    /**
     * Passed with appTag as the tags for Logger.log.
     */
    final String serviceTag = "ServiceStarter";
    final String appTag = "QuickSettings";
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            String action = intent.getAction();
            // A null action throws here and is caught by the outer handler, so nothing is enqueued
            // or logged.
            if(action.equals("android.intent.action.BOOT_COMPLETED")) {
                // The inner catch keeps an enqueue failure from skipping the log line below.
                try{
                    Intent startIntent = new Intent();
                    DeviceBootReceiverJobIntentService.enqueueBootWork(context, startIntent);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                Logger.log(serviceTag, appTag, "onReceive()");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
