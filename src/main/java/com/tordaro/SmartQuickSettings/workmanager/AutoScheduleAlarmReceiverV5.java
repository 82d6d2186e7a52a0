/*
 * Handles a fired schedule alarm by looking up one scheduled item and applying its device-setting
 * command. onReceive takes the row id from the ALARMDBID extra and reads that row. If IS_RUN is
 * "Y" and today's weekday appears in RUN_WEEKDAY (checked by isInclude2), it fills the controller
 * and AudioManager fields and passes SCHEDULE_CODE to runCommand2. runCommand2 depends on those
 * fields being set first, and afterwards the four controller fields are set back to null. Failures
 * are printed or logged, and the broadcast ends without rethrowing.
 */
package com.tordaro.SmartQuickSettings.workmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.Settings;

import com.tordaro.SmartQuickSettings.classes.BluetoothController;
import com.tordaro.SmartQuickSettings.classes.RotationController;
import com.tordaro.SmartQuickSettings.classes.SyncController;
import com.tordaro.SmartQuickSettings.classes.WifiController;
import com.tordaro.SmartQuickSettings.service.BrightnessService;

import java.util.Calendar;

import database.DatabaseHelper;

import logging.AppLogger;

public class AutoScheduleAlarmReceiverV5 extends BroadcastReceiver {
    /**
     * onReceive assigns these four controllers just before runCommand2 and sets them back to null
     * after it. audioManager is assigned at the same time but is left in place.
     */
    private BluetoothController bluetoothController;
    private WifiController wifiController;
    private RotationController rotationController;
    private SyncController syncController;
    private AudioManager audioManager;


    /**
     * Returns true when a starts with any comma-separated piece of array. Example: a "4" with
     * array "2,4,6" matches the piece "4". An empty array string splits into one empty piece,
     * which every a starts with, so the result is true. A null array throws.
     */
    public static boolean isInclude2(String a, String array) {
        AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER isInclude() alarm  -, array : "+a+" - "+array);
        String[] array2 = array.split("\\,");
        boolean isinclude=false;
        for(String b: array2)
            if(a.startsWith(b)) isinclude=true;

        if(isinclude)
            return true;
        else return false;
    }

    /**
     * Maps a command code to one device action. It returns true only when a Wi-Fi or Bluetooth
     * controller call reports success. Ringer, brightness, sync and rotation codes, unknown codes
     * and any thrown exception all return false. Each case catches its own exception, so a field
     * left null without onReceive's setup turns into a printed NullPointerException and a false
     * result.
     */
    public boolean runCommand2(Context context, String commandCode) {
        AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() code :" + commandCode);


        boolean result = false;
        // A null commandCode makes the string switch throw NullPointerException; onReceive checks
        // for null before calling.
        switch (commandCode) {
            case "1001":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() Wifi On");

                try {
                    result = this.wifiController.turnOn();
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "1000":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() Wifi Off");
                try {
                    result = this.wifiController.turnOff();
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "1011":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() Bluetooth On");
                try {
                    result = this.bluetoothController.turnOn();
                } catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case "1010":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() Bluetooth Off");
                try {
                    result = this.bluetoothController.turnOff();

                } catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case "1020":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() RINGER_MODE_VIBRATE");
                try {

                    // The one-second pause runs on the calling thread before the ringer change, so
                    // onReceive returns that much later.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                } catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case "1021":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() RINGER_MODE_SILENT");
                try {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                } catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case "1022":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() RINGER_MODE_NORMAL");
                try {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                } catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case "1030":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() Brightness - Auto");
                try {

                    // Writes the system brightness mode directly. If the app may not write system
                    // settings this throws, and the exception is caught and printed.
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

                } catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case "1032":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() Brightness - Full");
                try {
                    // Codes 1032 and 1031 send the same service intent and differ only in the
                    // BRIGHTNESSCODE extra, so the service must tell full from custom by that
                    // value.
                    Intent serviceIntent = new Intent(context, BrightnessService.class);
                    serviceIntent.putExtra("BRIGHTNESSCODE", commandCode);
                    context.startService(serviceIntent);
                } catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case "1031":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() Brightness - Custom");
                try {
                    Intent serviceIntent = new Intent(context, BrightnessService.class);
                    serviceIntent.putExtra("BRIGHTNESSCODE", commandCode);
                    context.startService(serviceIntent);
                } catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case "1040":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() Auto-sync Off");
                try {

                    this.syncController.setAutoSync(false);
                } catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case "1041":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() Auto-sync On");
                try {

                    this.syncController.setAutoSync(true);
                } catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case "1050":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() Auto screen rotation Off");
                try {

                    this.rotationController.setAutoRotation(false);
                } catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case "1051":
                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER runCommand() Auto screen rotation On");
                try {

                    this.rotationController.setAutoRotation(true);
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }

        return result;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extras default to -1 when absent. Only alarmDbId decides whether any work is done;
        // alarmCode is only logged.
        int alarmCode = intent.getIntExtra("ALARMCODE",-1);
        int alarmDbId = intent.getIntExtra("ALARMDBID",-1);

        AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER onReceive() - alarmCode, alarmDbId : " + alarmCode  +  ", "  + alarmDbId);

        Calendar calendar = Calendar.getInstance();
        // Calendar numbers the days from SUNDAY = 1 to SATURDAY = 7. This value, as a string, is
        // matched against RUN_WEEKDAY.
        int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);

        AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER onReceive() - alarm cal.get(Calendar.DAY_OF_WEEK) : " + calendar.get(Calendar.DAY_OF_WEEK) );

        if (alarmDbId > -1) {
            try
            {
                String selectStatment = "";
                String whereClase = "";

                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER onReceive() whereClase : "+ whereClase);

                selectStatment =
                        " select  a._id, a.SCHEDULE_CODE, a.RUN_DATETIME, a.RUN_WEEKDAY, a.IS_RUN, a.SET_DATE"
                                +" from tb_my_scheduled_item a "
                                +" where a._id = " + alarmDbId;

                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "onReceive() sql :"+ selectStatment);

                Cursor mCursor = DatabaseHelper.getInstance(context).rawQuery("AutoScheduleAlarmReceiverV5",selectStatment, null);
                int count =  mCursor.getCount();

                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER onReceive() mCursor.getCount() :"+ mCursor.getCount());

                mCursor.moveToFirst();

                // If no row has that _id, count is 0 and the later read of index 0 throws
                // ArrayIndexOutOfBoundsException. The outer catch takes it, so no command runs.
                Integer dbIarmId[] = new Integer[count];
                String dbScheduleCode[] = new String[count];
                String dbRunDatetime[] = new String[count];
                String dbRunWeekdaym[] = new String[count];
                String dbIsRun[] = new String[count];
                Integer dbSetDate[] = new Integer[count];


                int i = 0;
                while(!mCursor.isAfterLast()){
                    try{
                        dbIarmId[i] = mCursor.getInt(0);
                        dbScheduleCode[i] = mCursor.getString(1);
                        dbRunDatetime[i] = mCursor.getString(2);
                        dbRunWeekdaym[i] = mCursor.getString(3);
                        dbIsRun[i] = mCursor.getString(4);
                        dbSetDate[i] = mCursor.getInt(5);

                        AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER onReceive() - \uc2a4\ucf00\uc974 \uc2e4\uc81c \uc791\ub3d9\ub428 ==> \uad6c\ub3d9 \uc815\ubcf4 - dbScheduleCode > dbRunDatetime > dbRunWeekday > dbIsRun > dbSetDate : " +dbScheduleCode[i] +" > " +dbRunDatetime[i] +" > " + dbRunWeekdaym[i] +" > " +dbIsRun[i]+" > " + dbSetDate[i]);

                        i++;
                    }catch (Exception e)  {
                        e.printStackTrace();
                    }
                    mCursor.moveToNext();
                }

                mCursor.close();

                // Only the first row is used for the weekday, code and IS_RUN checks. Example: on
                // a Wednesday dayOfTheWeek is 4, so RUN_WEEKDAY "2,4,6" lets the command run and
                // "1,7" does not.
                boolean isInclude = this.isInclude2(dayOfTheWeek+"", dbRunWeekdaym[0]);

                AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER onReceive() alarm isInclude :" + isInclude);

                String commandCode = dbScheduleCode[0];
                // A null or empty SCHEDULE_CODE ends the handling with no command run.
                if (commandCode == null || commandCode.equals("")){

                }else{

                    // IS_RUN must equal "Y" exactly; a null IS_RUN throws and is caught by the
                    // outer catch.
                    if (dbIsRun[0].equals("Y") && isInclude) {

                        try {

                            // Controllers are built fresh for each matching alarm. They share one
                            // try, so if a constructor throws, the fields after it are not set in
                            // this call, and their commands in runCommand2 end in a caught
                            // exception that returns false.
                            this.bluetoothController = new BluetoothController(context);
                            this.wifiController = new WifiController(context);
                            this.rotationController = new RotationController(context);
                            this.syncController = new SyncController(context);
                            this.audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);

                        } catch (Exception e){
                            e.printStackTrace();
                        }


                        try {

                            this.runCommand2(context, dbScheduleCode[0]);

                            try {
                                // The controllers are released after the command, so the receiver
                                // keeps no references to them between alarms.
                                if(this.bluetoothController != null) {
                                    this.bluetoothController = null;
                                }
                                if(this.wifiController != null) {
                                    this.wifiController = null;
                                }
                                if(this.rotationController != null) {
                                    this.rotationController = null;
                                }
                                if(this.syncController != null) {
                                    this.syncController = null;
                                }

                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached when the broadcast has no ALARMDBID extra or a negative one; only a log line
            // is written.
            AppLogger.debug("AutoScheduleAlarmReceiverV5", "QuickSettings", "WORK_MANAGER onReceive() \uc774\uc0c1\ud638\ucd9c - alarmCode, alarmDbId : " + alarmCode  +  ", "  + alarmDbId);
        }
    }
}
