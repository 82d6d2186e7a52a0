/*
 * Turns saved schedule items into daily repeating alarms each time the worker runs. doWork calls
 * scheduleAlarms, which queries items whose schedule code appears in tb_auto_schedule_list and
 * parses each "HH:mm" run time. For rows marked "Y" it calls setAlarm2. setAlarm2 builds a
 * broadcast PendingIntent for AutoScheduleAlarmReceiver, keyed by a request code derived from the
 * row id, and registers it to repeat daily from the next occurrence of that time. The context
 * stored by the constructor is used by both methods for intents and database access.
 */
package com.tordaro.SmartQuickSettings.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import j.DatabaseManager;

import java.util.Calendar;

import l.AppLogger;

public class AutoScheduleWorkerV3 extends Worker {

    private Context context = null;

    public AutoScheduleWorkerV3(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleWorkerV3()");
    }

    /**
     * Schedules one daily repeating wakeup alarm at the given hour and minute, carrying the alarm
     * code and row id as extras for AutoScheduleAlarmReceiver; returns true once registered and
     * false, after logging, if any step throws.
     */
    private boolean setAlarm2(Context context, int _alarmCode, int _alarmDbId, int _alarmHour, int _alarmMinute) {
        AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings","setAlarm() - alarmCode, alarmDbId, alarmHour, alarmMinute : " + _alarmCode + ", " + _alarmDbId + ", " + _alarmHour + ", " + _alarmMinute);
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this.context, AutoScheduleAlarmReceiver.class);
            intent.putExtra("ALARMCODE", _alarmCode);
            intent.putExtra("ALARMDBID", _alarmDbId);
            PendingIntent sender = PendingIntent.getBroadcast(this.context, _alarmCode, intent, 0);

            // Only hour and minute are overwritten; seconds and milliseconds stay as now, so a run
            // at 10:15:42 targeting 07:30 yields 07:30:42.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, _alarmHour);
            calendar.set(Calendar.MINUTE, _alarmMinute);
            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "setAlarm() 알람 설정 시간(변동가능) - getYear, getMonth, getDay, getHour, getMinute : " + calendar.get(Calendar.YEAR) + ", " + (calendar.get(Calendar.MONTH) + 1) + ", " + calendar.get(Calendar.DATE) + ", " + (calendar.get(Calendar.HOUR_OF_DAY)) + ", " + calendar.get(Calendar.MINUTE));
            long onTime = calendar.getTimeInMillis();
            // Time already passed today: start tomorrow
            if (System.currentTimeMillis() > onTime) {
                // For example, at 10:15 a 07:30 target lies in the past and moves to 07:30
                // tomorrow, while a 22:00 target stays today.
                calendar.add(Calendar.DATE, 1);
                onTime = calendar.getTimeInMillis();
            }

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(onTime);
            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "setAlarm() 실제 알람 설정 시간 - getYear2, getMonth2, getDay2, getHour2, getMinute2 : " + calendar2.get(Calendar.YEAR) + ", " + (calendar2.get(Calendar.MONTH) + 1) + ", " + calendar2.get(Calendar.DATE) + ", " + (calendar2.get(Calendar.HOUR_OF_DAY)) + ", " + calendar2.get(Calendar.MINUTE));

            // AlarmManager cancels any alarm already set for an equal PendingIntent, so rerunning
            // this for the same alarm code replaces the earlier alarm instead of adding a second
            // one.
            am.setRepeating(AlarmManager.RTC_WAKEUP, onTime, AlarmManager.INTERVAL_DAY, sender);

            return true;
        } catch (Exception e) {
            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "setAlarm() failed - alarmCode : " + _alarmCode + ", " + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the schedule rows and calls setAlarm2 for each usable one; an error in one row is
     * swallowed so later rows are still scheduled, and any other failure is only printed.
     */
    protected void scheduleAlarms(Context context) {
        AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork()");
        try {
            String whereClase = "";

            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork() whereClase : " + whereClase);
            // Selects items whose SCHEDULE_CODE occurs in tb_auto_schedule_list, ordered by code
            // and then run time; whereClase is empty, so it adds no condition.
            String sql = " select  a._id, a.SCHEDULE_CODE, a.RUN_DATETIME, a.RUN_WEEKDAY, a.IS_RUN, a.SET_DATE from tb_my_scheduled_item a  where a.SCHEDULE_CODE in (  " +
                    "\tselect SCHEDULE_CODE" +
                    "\tfrom tb_auto_schedule_list " +
                    "\tgroup by SCHEDULE_CODE " +
                    ") " +
                    whereClase +
                    " order by " +
                    "SCHEDULE_CODE" +
                    " asc , " +
                    "RUN_DATETIME" +
                    " asc  ";
            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork() sql :" + sql);
            Cursor cursor = DatabaseManager.getInstance(this.context).rawQuery("AutoScheduleWorkerV3", sql, null);
            int getCount = cursor.getCount();
            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork() getCount :" + getCount);
            // On an empty result the cursor ends up after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();

            Integer[] dbId = new Integer[getCount];
            String[] dbScheduleCode = new String[getCount];
            String[] dbRunDatetime = new String[getCount];
            String[] dbRunWeekday = new String[getCount];
            String[] dbIsRun = new String[getCount];
            Integer[] dbSetDate = new Integer[getCount];

            String[] alarmCodeStr = new String[getCount];
            int alarmCode = 0;
            int alarmHour, alarmMinute;
            int i = 0;
            while (!cursor.isAfterLast()) {
                try {
                    dbId[i] = cursor.getInt(0);
                    dbScheduleCode[i] = cursor.getString(1);
                    dbRunDatetime[i] = cursor.getString(2);
                    dbRunWeekday[i] = cursor.getString(3);
                    dbIsRun[i] = cursor.getString(4);
                    dbSetDate[i] = cursor.getInt(5);

                    AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork() alarm - dbScheduleCode, dbRunDatetime, dbRunWeekdaym, dbIsRun, dbSetDate :" + dbScheduleCode[i] + ", " + dbRunDatetime[i] + ", " + dbRunWeekday[i] + ", " + dbIsRun[i] + ", " + dbSetDate[i]);

                    // Alarm request code is "1789" followed by the row id
                    alarmCodeStr[i] = "1789" + dbId[i];
                    // For row id 42 this gives 178942; ids of seven or more digits exceed the int
                    // range (for example 17891234567), so parseInt throws and the row catch below
                    // skips the row.
                    alarmCode = Integer.parseInt(alarmCodeStr[i]);

                    int alarmDbId = dbId[i];

                    alarmHour = -1;
                    alarmMinute = -1;
                    String[] splDbRunDatetime = null;
                    try {
                        // A value such as "07:30" splits into ["07", "30"], giving hour 7 and
                        // minute 30.
                        splDbRunDatetime = dbRunDatetime[i].split(":");
                        // Unparsable "HH:mm" parts fall back to 0
                        alarmHour = 0;
                        try {
                            alarmHour = Integer.parseInt(splDbRunDatetime[0]);
                            alarmMinute = Integer.parseInt(splDbRunDatetime[1]);
                        } catch (Exception ignored) {
                            // Reached when the minute part is missing or non-numeric, e.g. "7"
                            // gives hour 7, minute 0; if the hour part fails, the hour keeps the 0
                            // set above.
                            alarmMinute = 0;
                        }
                        AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork() - alarmCode, alarmHour, alarmMinute : " + alarmCode + ", " + alarmHour + ", " + alarmMinute);
                    } catch (Exception ignored) {}

                    // Only rows whose IS_RUN is exactly "Y" get an alarm; a null IS_RUN throws and
                    // falls into the row catch.
                    if (dbIsRun[i].equals("Y")) {
                        if(alarmHour > -1 && alarmMinute > -1) {
                            setAlarm2(this.context, alarmCode, alarmDbId, alarmHour, alarmMinute);
                        }
                    }

                    // i advances only for rows that reach this point; a row that throws earlier
                    // leaves i unchanged, so the next row reuses that slot.
                    i++;
                } catch (Exception ignored) {
                    // Row could not be processed; go on with the next one
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Result doWork() {
        AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "doWork()");
        try {
            scheduleAlarms(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is returned even when scheduling failed, so WorkManager does not retry and the
        // next attempt is the next periodic run.
        return Result.success();
    }
}
