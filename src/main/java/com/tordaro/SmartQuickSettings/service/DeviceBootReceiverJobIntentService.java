/*
 * After the device boots, reads every scheduled item whose SCHEDULE_CODE appears in
 * tb_auto_schedule_list and registers a daily repeating AlarmManager alarm for each item marked to
 * run. enqueueBootWork passes the boot intent to JobIntentService, which later calls onHandleWork
 * on a background thread. onHandleWork stores the application context in appContext before it
 * calls setAlarm3, and setAlarm3 builds its PendingIntent from that field, so the order matters.
 * Each alarm broadcasts to AutoScheduleAlarmReceiver and carries the alarm code and the row id as
 * extras.
 */
package com.tordaro.SmartQuickSettings.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.tordaro.SmartQuickSettings.database.DatabaseManager;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.Calendar;

public class DeviceBootReceiverJobIntentService extends JobIntentService {

    final Handler handler = new Handler();

    /**
     * Set at the start of onHandleWork and read by setAlarm3, so it stays null until work has been
     * handled.
     */
    Context appContext;

    // 부팅 후 처리할 작업을 이 서비스에 등록
    public static void enqueueBootWork(Context context, Intent work) {
        Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "enqueueWork()");
        // JobIntentService expects one fixed job id for each service class, which is 1100 here.
        enqueueWork(context, DeviceBootReceiverJobIntentService.class, 1100, work);
    }

    /**
     * Schedules a daily repeating RTC_WAKEUP alarm at runHour:runMinute and returns true once it
     * is registered, or false if any step throws. alarmCode is also the PendingIntent request
     * code. A second call with the same code matches the same PendingIntent, so
     * FLAG_UPDATE_CURRENT replaces its extras and that alarm is replaced rather than a second one
     * being added.
     */
    private boolean setAlarm3(int alarmCode, int alarmDbId, int runHour, int runMinute) {
        Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "setAlarm() - alarmCode, alarmDbId, alarmHour, alarmMinute : " + alarmCode + ", " + alarmDbId + ", " + runHour + ", " + runMinute);
        boolean rslt = false;
        try {
            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(appContext, AutoScheduleAlarmReceiver.class);
            intent.putExtra("ALARMCODE", alarmCode);
            intent.putExtra("ALARMDBID", alarmDbId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, alarmCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Starts from the current time and replaces only the hour and minute, so the seconds
            // and milliseconds of now remain in the trigger time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis()); //System current date and time
            calendar.set(Calendar.HOUR_OF_DAY, runHour);
            calendar.set(Calendar.MINUTE, runMinute);

            Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "setAlarm() 알람 설정 시간(변동가능) - getYear, getMonth, getDay, getHour, getMinute : " +
                    calendar.get(Calendar.YEAR) + ", " + (calendar.get(Calendar.MONTH) + 1) + ", " + calendar.get(Calendar.DAY_OF_MONTH) + ", " + calendar.get(Calendar.HOUR_OF_DAY) + ", " + calendar.get(Calendar.MINUTE));

            // One day in milliseconds (86,400,000). The variable is then reused to hold the first
            // trigger time.
            long interval = 24*60*60*1000;
            //입력한 시간이 현재 시간보다 전 시간이면, 하루 추가
            if(System.currentTimeMillis() > calendar.getTimeInMillis()) {
                // At 14:30 with a run time of 09:00, today's 09:00 has already passed, so the
                // first trigger is 09:00 tomorrow. With a run time of 18:00 the first trigger is
                // 18:00 today.
                interval = calendar.getTimeInMillis() + interval;
            } else {
                interval = calendar.getTimeInMillis();
            }

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(interval);
            Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "setAlarm() 실제 알람 설정 시간 - getYear2, getMonth2, getDay2, getHour2, getMinute2 : " +
                    calendar2.get(Calendar.YEAR) + ", " + (calendar2.get(Calendar.MONTH) + 1) + ", " + calendar2.get(Calendar.DAY_OF_MONTH) + ", " + calendar2.get(Calendar.HOUR_OF_DAY) + ", " + calendar2.get(Calendar.MINUTE));
            // Repeats every 24 hours from the first trigger. From API 19 onward setRepeating is
            // inexact, so the system may shift when the alarm is delivered.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, interval, 24*60*60*1000L, pendingIntent);
            rslt = true;
        } catch(Exception ex) {
            // 알람 설정에 실패하면 false 반환
        }
        return rslt;
    }

    @Override
    public void onCreate() {
        Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "onCreate()");

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "onHandleWork()");

        try {
            // Must be assigned before setAlarm3 runs further down, because setAlarm3 builds its
            // Intent and PendingIntent from appContext.
            appContext = getApplicationContext();

            String whereClause = "";
            Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "onStartCommand() whereClase : " + whereClause);

            String colmScheduleCode = "SCHEDULE_CODE";
            String colmRunDatetime = "RUN_DATETIME";
            // Rows are read grouped by schedule code and, within each code, ordered by the text of
            // RUN_DATETIME.
            String order = " order by " + colmScheduleCode + " asc ";
            order += (", " + colmRunDatetime + " asc ");
            // Keeps only items whose SCHEDULE_CODE exists in tb_auto_schedule_list, and the
            // subquery's group by returns each code once. The column positions 0 to 5 in this
            // select list are the indexes the cursor reads below.
            String sql = " select " +
                    " a._id, a.SCHEDULE_CODE, a.RUN_DATETIME, a.RUN_WEEKDAY, a.IS_RUN, a.SET_DATE" +
                    " from tb_my_scheduled_item a " +
                    " where a.SCHEDULE_CODE in ( " +
                    " \tselect SCHEDULE_CODE" +
                    "\tfrom tb_auto_schedule_list " +
                    "\tgroup by SCHEDULE_CODE " +
                    ") " +
                    whereClause +
                    order + " ";

            Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "onStartCommand() sql :" + sql);

            DatabaseManager databaseManager = DatabaseManager.getInstance(appContext);
            Cursor c = databaseManager.rawQuery("DeviceBootReceiverJobIntentService", sql, (String[])null);

            int count = c.getCount();
            Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "onStartCommand() getCount :" + count);

            // Each array is sized to the row count and holds one column, indexed by row. Each
            // alarm is built only from the current index.
            Integer[]  dbIdArr = new Integer[count];
            String[]  dbScheduleCodeArr = new String[count];
            String[]  dbRunDatetimeArr = new String[count];
            String[]  dbRunWeekdaysArr = new String[count];
            String[]  dbIsRunArr = new String[count];
            Integer[]  dbSetDateArr = new Integer[count];
            String[]  alarmCodeArr = new String[count];
            // On an empty cursor moveToFirst leaves the position after the last row, so the loop
            // body never runs when there are no rows.
            c.moveToFirst();
            int i = 0;
            while (!c.isAfterLast()) {
                try {
                    dbIdArr[i] = c.getInt(0);
                    dbScheduleCodeArr[i] = c.getString(1);
                    dbRunDatetimeArr[i] = c.getString(2);
                    dbRunWeekdaysArr[i] = c.getString(3);
                    dbIsRunArr[i] = c.getString(4);
                    dbSetDateArr[i] = c.getInt(5);

                    Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "BackgroundJob doInBackground() alarm - dbScheduleCode, dbRunDatetime, dbRunWeekdaym, dbIsRun, dbSetDate :" + dbScheduleCodeArr[i] + ", " + dbRunDatetimeArr[i] + ", " + dbRunWeekdaysArr[i] + ", " + dbIsRunArr[i] + ", " + dbSetDateArr[i]);

                    //알람 구성
                    alarmCodeArr[i] = "1789" + dbIdArr[i];
                    // The alarm code is the digits 1789 followed by the row id, so id 42 gives
                    // 178942. If the combined text exceeds the int range, parseInt throws and that
                    // row gets no alarm.
                    int alarmCode = Integer.parseInt(alarmCodeArr[i]);

                    int alarmDbId = dbIdArr[i];

                    int alarmHour = -1;
                    int alarmMinute = -1;
                    try {
                        String[] timeArr = dbRunDatetimeArr[i].split(":");
                        int hour = 0;
                        int minute = 0;
                        try {
                            // A part that fails to parse, or a value with no colon, leaves the
                            // remaining fields at 0. For example, "7" gives 7:00 and "ab:30" gives
                            // 0:00.
                            hour = Integer.parseInt(timeArr[0]);
                            minute = Integer.parseInt(timeArr[1]);
                        } catch (Exception ex) {
                            // 읽지 못한 값은 0으로 둠
                        }
                        alarmHour = hour;
                        alarmMinute = minute;
                        Logger.debug("DeviceBootReceiverJobIntentService", "QuickSettings", "onActivityResult() - alarmCode, alarmHour, alarmMinute : "
                                + alarmCode + ", " + alarmHour + ", " + alarmMinute);
                    } catch (Exception ex) {
                        // 시간 값이 없으면 알람을 설정하지 않음
                    }

                    boolean isRun = false;
                    // Only rows whose IS_RUN is exactly "Y" get an alarm.
                    if(dbIsRunArr[i].equals("Y")) {
                        isRun = true;
                    }
                    if(isRun) {
                        if(alarmHour > -1 && alarmMinute > -1) {
                            setAlarm3(alarmCode, alarmDbId, alarmHour, alarmMinute);
                        }
                    }

                    i++;
                } catch (Exception ex) {
                    // 오류가 난 항목은 건너뜀
                }
                // The cursor advances outside the inner try, so a row that fails still moves the
                // cursor forward and the loop can end.
                c.moveToNext();
            }
            if (c != null) {
                c.close();
            }
        }  catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

}
