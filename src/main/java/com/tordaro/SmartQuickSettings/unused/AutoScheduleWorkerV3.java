/*
 * Rebuilds daily repeating alarms from the schedule database when run as a WorkManager job. doWork
 * calls runAutoSchedule, which reads each scheduled item whose SCHEDULE_CODE is listed in
 * tb_auto_schedule_list. For each row it derives a request code and an hour and minute, and calls
 * setAlarm2 when IS_RUN is "Y". setAlarm2 registers a broadcast to ScheduleAlarmReceiver that
 * carries the request code and the row id. The constructor's context is kept in a field and used
 * for the database query and the intents.
 */
package com.tordaro.SmartQuickSettings.unused;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;

import database.DatabaseHelper;

import receiver.ScheduleAlarmReceiver;

import logging.AppLogger;

public class AutoScheduleWorkerV3 extends Worker {
    private Context context;

    public AutoScheduleWorkerV3(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;

        AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleWorkerV3()");
    }

    /**
     * Schedules a repeating wake-up broadcast at the next hour:minute and returns true, or false
     * if any step throws. alarmCode is the PendingIntent request code, so a second call with the
     * same code matches the existing PendingIntent, and AlarmManager replaces that alarm instead
     * of adding another.
     */
    private boolean setAlarm2(Context context, int alarmCode , int AlarmDBID , int hour , int minute) {
        AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "setAlarm() - alarmCode, alarmDbId, alarmHour, alarmMinute : " + alarmCode + ", " + AlarmDBID + ", " + hour + ", " + minute);

        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(this.context, ScheduleAlarmReceiver.class);
            alarmIntent.putExtra("ALARMCODE", alarmCode);
            alarmIntent.putExtra("ALARMDBID", AlarmDBID);
            PendingIntent alarmSender = PendingIntent.getBroadcast(this.context, alarmCode, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            // Only hour and minute are overwritten; the date, seconds and milliseconds keep their
            // current values.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "setAlarm() 알람 설정 시간(변동가능) - getYear, getMonth, getDay, getHour, getMinute : " + calendar.get(Calendar.YEAR) +
                    ", " + (calendar.get(Calendar.MONTH) + 1) + ", " + calendar.get(Calendar.DAY_OF_MONTH) + ", " + calendar.get(Calendar.HOUR_OF_DAY) + ", " + calendar.get(Calendar.MINUTE));

            long alarmTime = calendar.getTimeInMillis();
            // A time already past today moves to tomorrow. Example: at 14:30 with hour 9 and
            // minute 0, today's 09:00 is earlier, so one day is added and the first alarm is
            // tomorrow at 09:00.
            if (System.currentTimeMillis() > alarmTime) {
                alarmTime+= AlarmManager.INTERVAL_DAY;
            }

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(alarmTime);
            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "setAlarm() 실제 알람 설정 시간 - getYear2, getMonth2, getDay2, getHour2, getMinute2 : "+ calendar2.get(Calendar.YEAR) + ", " +
                    (calendar2.get(Calendar.MONTH) + 1) + ", " + calendar2.get(Calendar.DAY_OF_MONTH) + ", " + calendar2.get(Calendar.HOUR_OF_DAY) + ", " + calendar2.get(Calendar.MINUTE));

            // After the first trigger the broadcast repeats every 24 hours on every day; nothing
            // here filters by RUN_WEEKDAY.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, alarmSender);

            return true;
        } catch (Exception e) {
            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "setAlarm() exception : " + e);
            return false;
        }
    }

    protected void runAutoSchedule(Context context) {
        AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork()");

        try {
            String selectStatment = "";
            String whereClase = "";

            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork() whereClase : "+ whereClase);

            // The subquery with group by yields each code in tb_auto_schedule_list once. Rows come
            // ordered by code, then by run time, and whereClase adds no filter as set here.
            selectStatment =
                    " select  a._id, a.SCHEDULE_CODE, a.RUN_DATETIME, a.RUN_WEEKDAY, a.IS_RUN, a.SET_DATE"
                            +" from tb_my_scheduled_item a "
                            +" where a.SCHEDULE_CODE in (  "
                            +"\tselect SCHEDULE_CODE"
                            +"\tfrom tb_auto_schedule_list "
                            +"\tgroup by SCHEDULE_CODE"
                            +" ) "
                            +whereClase
                            +" order by "
                            +"SCHEDULE_CODE"
                            +" asc , "
                            +"RUN_DATETIME"
                            +" asc  ";

            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork() sql :"+ selectStatment);

            Cursor mCursor = DatabaseHelper.getInstance(this.context).rawQuery("AutoScheduleWorkerV3",selectStatment, null);
            int count =  mCursor.getCount();

            AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork() getCount :"+ count);

            mCursor.moveToFirst();

            // The arrays are sized to the row count. i advances only when a row finishes without
            // throwing, so the next row reuses a failed row's slot.
            Integer dbIarmId[] = new Integer[count];
            String dbScheduleCode[] = new String[count];
            String dbRunDatetime[] = new String[count];
            String dbRunWeekdaym[] = new String[count];
            String dbIsRun[] = new String[count];
            Integer dbSetDate[] = new Integer[count];
            String param[] = new String[count];

            int i = 0;
            while(!mCursor.isAfterLast()){
                try
                {

                    dbIarmId[i] = mCursor.getInt(0);
                    dbScheduleCode[i] = mCursor.getString(1);
                    dbRunDatetime[i] = mCursor.getString(2);
                    dbRunWeekdaym[i] = mCursor.getString(3);
                    dbIsRun[i] = mCursor.getString(4);
                    dbSetDate[i] = mCursor.getInt(5);

                    AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork() alarm - dbScheduleCode, dbRunDatetime, dbRunWeekdaym, dbIsRun, dbSetDate :" +dbScheduleCode[i] +", " +dbRunDatetime[i] +", " + dbRunWeekdaym[i] +", " +dbIsRun[i]+", " + dbSetDate[i]);


                    // The request code is the digits 1789 followed by the row id. Example: id 42
                    // gives "178942", which parses to 178942. An id of seven or more digits
                    // exceeds Integer.MAX_VALUE, so parseInt throws and the per-row catch skips
                    // the row.
                    param[i] = 1789 + "" + dbIarmId[i];

                    int alarmCode =  Integer.parseInt(param[i]);

                    int alarmDBID =  dbIarmId[i] ;

                    int alarmHour = 0;
                    int alarmMinute = 0;
                    try
                    {
                        // RUN_DATETIME is read as hour:minute, so "07:45" gives 7 and 45. A null
                        // value throws here, and the outer catch sets -1 and -1, which the check
                        // further down rejects.
                        String[] splitText = dbRunDatetime[i].split(":");
                        try {
                            alarmHour = Integer.parseInt(splitText[0]);
                            alarmMinute = Integer.parseInt(splitText[1]);
                        } catch (Exception e) {
                            // keep the hour read so far and fall back to minute 0
                            alarmMinute = 0;
                        }

                        AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "AutoScheduleBackgroundWork() - alarmCode, alarmHour, alarmMinute : " + alarmCode + ", " + alarmHour + ", " + alarmMinute);

                    } catch (Exception e)  {
                        alarmHour = -1;
                        alarmMinute = -1;
                    }
                    // Rows whose IS_RUN is not exactly "Y" get neither an alarm nor a cancel call
                    // from this method. A null IS_RUN throws and skips the row.
                    if (dbIsRun[i].equals("Y") && alarmHour > -1 && alarmMinute > -1) {
                        this.setAlarm2(this.context, alarmCode , alarmDBID, alarmHour, alarmMinute);
                    }

                    i++;
                } catch (Exception e){
                    // skip a row that cannot be processed
                }
                mCursor.moveToNext();
            }
            mCursor.close();


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        AppLogger.debug("AutoScheduleWorkerV3", "QuickSettings", "doWork()");

        try {
            this.runAutoSchedule(this.context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Success is returned even if runAutoSchedule failed, so WorkManager does not retry the
        // job.
        return Result.success();
    }
}
