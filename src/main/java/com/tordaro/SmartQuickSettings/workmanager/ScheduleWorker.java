/*
 * Runs as a WorkManager job that restarts the app's widgets and its status bar shortcut, then
 * re-arms one alarm per active scheduled item. doWork runs three steps in a fixed order: the
 * widgets, the status bar shortcut (only when the stored setting parses to zero or more), and
 * autoSchedule. Each step sits in its own try block, so a failure in one does not stop the later
 * ones. autoSchedule reads tb_my_scheduled_item rows whose SCHEDULE_CODE appears in
 * tb_auto_schedule_list. For each row marked "Y" with a usable time, it cancels and then
 * re-registers an alarm through AlarmScheduler at the next occurrence of that time of day.
 */
package com.tordaro.SmartQuickSettings.workmanager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;

import p.DatabaseHelper;

import s.AppLogger;
import s.StatusBarHelper;
import s.WidgetStarter;

import t.AlarmScheduler;

public class ScheduleWorker extends Worker {
    /**
     * The constructor fills these fields, and doWork and autoSchedule read them later, so the
     * worker must be built before either runs.
     */
    Context context;
    AlarmManager alarmManager;
    SharedPreferences preferences;

    public ScheduleWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER ScheduleWorker()");

        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Default shared preferences hold the status bar integration setting that doWork reads and
        // the last-run timestamp that doWork writes.
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public ListenableWorker.Result doWork() {
        AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER doWork()");

        try{
            // 위젯 구동
            AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER doWork() - 위젯 구동");
            // Widget startup goes first, and its exceptions are only printed, so the status bar
            // and alarm steps run even when it fails.
            WidgetStarter.startWidgets(context);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // A non-numeric stored value skips the status bar step, and so does a negative value.
        // The default "0" runs it.
        int statusbarLeftIntegration = -1;
        try{
            statusbarLeftIntegration = Integer.parseInt(preferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
        }
        catch(NumberFormatException e){
            e.printStackTrace();
        }
        if(statusbarLeftIntegration>=0){
            //상태바앱과 연동
            AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER doWork() - 상태바 바로가기 구동");
            try{
                // The parsed integration value is passed unchanged, so a stored "2" reaches
                // StatusBarHelper as 2.
                StatusBarHelper.startStatusBarShortcut(context, statusbarLeftIntegration);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        // 스케줄 알람 실행 및 해지
        try{

            // 추가 알람 등록
            autoSchedule(context);
            // autoSchedule catches its own exceptions, so this timestamp is written even when no
            // alarm was registered.
            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.putLong("PREFERENCE_SCHEDULE_WORK_RUN_DATE", System.currentTimeMillis());
            // commit writes synchronously, so the timestamp is stored before the worker reports
            // its result.
            prefEditor.commit();

        }
        catch(Exception e){
            e.printStackTrace();
        }

        // The result is success on every path, so WorkManager never retries this job because of a
        // failed step.
        return ListenableWorker.Result.success();
    }

    /**
     * The context parameter is not used; the database and AlarmScheduler calls read this.context,
     * which the constructor set.
     */
    protected void autoSchedule(Context context) {
        AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER AutoScheduleBackgroundWork()");
        int alarmRequestCode = 0;
        try {
            String sql = "";
            String where = "";
            // 가장 가까운 예약부터 등록해야 한다. 오름차순으로
            sql = " select  a._id, a.SCHEDULE_CODE, a.RUN_DATETIME, a.RUN_WEEKDAY, a.IS_RUN, a.SET_DATE from tb_my_scheduled_item a " +
                    " where a.SCHEDULE_CODE in (  " +
                    "\tselect SCHEDULE_CODE\tfrom tb_auto_schedule_list " +
                    "\tgroup by SCHEDULE_CODE" +
                    " ) ";
            sql += where;
            // Sorting by code, then time, means alarms are registered in that order. Because
            // RUN_DATETIME is text, "7:30" sorts after "10:00" unless hours are zero-padded.
            sql += " order by " + "SCHEDULE_CODE" + " asc , " + "RUN_DATETIME" + " asc  ";

            AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER AutoScheduleBackgroundWork() whereClase : " + where);
            AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER AutoScheduleBackgroundWork() sql :" + sql);
            DatabaseHelper datadb = DatabaseHelper.getInstance(this.context);
            Cursor cursor = datadb.rawQuery("ScheduleWorker", sql, null);
            int cursorCount = cursor.getCount();
            AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER AutoScheduleBackgroundWork() getCount :" + cursorCount);

            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and the zero-length arrays are never indexed.
            cursor.moveToFirst();
            // 변수 배열
            Integer[] db_ID = new Integer[cursorCount];
            String[] dbScheduleCode = new String[cursorCount];
            String[] dbRunDatetime = new String[cursorCount];
            String[] dbRunWeekdaym = new String[cursorCount];
            String[] dbIsRun = new String[cursorCount];
            Integer[] dbSetDate = new Integer[cursorCount];
            // 변수 배열
            String[] arrAlarmCode = new String[cursorCount];

            int i = 0;
            while (!cursor.isAfterLast()) {
                try {
                    AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER AutoScheduleBackgroundWork() >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+i);
                    db_ID[i] = cursor.getInt(0);
                    dbScheduleCode[i] = cursor.getString(1);
                    dbRunDatetime[i] = cursor.getString(2);
                    dbRunWeekdaym[i] = cursor.getString(3);
                    dbIsRun[i] = cursor.getString(4);
                    dbSetDate[i] = cursor.getInt(5);
                    AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER AutoScheduleBackgroundWork() alarm - dbScheduleCode, dbRunDatetime, dbRunWeekdaym, dbIsRun, dbSetDate :" + dbScheduleCode[i]
                            + ", " + dbRunDatetime[i]
                            + ", " + dbRunWeekdaym[i]
                            + ", " + dbIsRun[i]
                            + ", " + dbSetDate[i]);

                    // 스케줄별 구분코드가 필요
                    alarmRequestCode = Integer.parseInt("1789" + db_ID[i]);
                    // The request code is the digits 1789 followed by the row id, so id 5 gives
                    // 17895. An id longer than six digits overflows int, and the parse throws into
                    // the per-row catch, so that row is skipped.
                    arrAlarmCode[i] = alarmRequestCode + "";
                    int alarmHour = -1;
                    int alarmMinute = -1;
                    try {
                        // "07:30" gives hour 7 and minute 30. "7" with no colon gives hour 7 and
                        // minute 0. Text that is not a number gives hour 0 and minute 0. A null
                        // value throws before hour is reset, so hour stays -1 and the row is not
                        // scheduled.
                        String[] temp = dbRunDatetime[i].split(":");
                        alarmHour = 0;
                        try {
                            alarmHour = Integer.parseInt(temp[0]);
                            alarmMinute = Integer.parseInt(temp[1]);
                        }catch(Exception e){
                            // 시간 형식이 잘못되면 분은 0으로 둔다
                            alarmMinute = 0;
                        }
                        AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER AutoScheduleBackgroundWork() - alarmCode, alarmHour, alarmMinute : " + alarmRequestCode + ", " + alarmHour + ", " + alarmMinute);
                    }catch(Exception e){}

                    // 작동중인 스케줄만 등록
                    if (dbIsRun[i].equals("Y") && alarmHour > -1 && alarmMinute > -1) {

                        // The calendar starts from now, and only the hour, minute and second are
                        // replaced, so the alarm falls on today's date at the stored time.
                        Calendar alarmTime = Calendar.getInstance();
                        alarmTime.setTimeInMillis(System.currentTimeMillis());
                        alarmTime.set(Calendar.HOUR_OF_DAY, alarmHour);
                        alarmTime.set(Calendar.MINUTE, alarmMinute);
                        alarmTime.set(Calendar.SECOND, 0);

                        int getYear = alarmTime.get(Calendar.YEAR);
                        int getMonth = alarmTime.get(Calendar.MONTH);
                        getMonth = getMonth + 1;
                        int getDay = alarmTime.get(Calendar.DAY_OF_MONTH);
                        int getHour = alarmTime.get(Calendar.HOUR_OF_DAY);
                        int getMinute = alarmTime.get(Calendar.MINUTE);
                        int getSecond = alarmTime.get(Calendar.SECOND);
                        AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER setAlarm() 알람 설정 시간(변동가능) - getYear, getMonth, getDay, getHour, getMinute, getSecond : " + getYear + ", " + getMonth + ", " + getDay + ", " + getHour + ", " + getMinute + ", " + getSecond);

                        //실행시간이 지났으면 내일로 설정
                        long setTime = alarmTime.getTimeInMillis(); //set 이후 다음날짜로 바꾸기 위해
                        long currentTime = System.currentTimeMillis();
                        // If it is 22:00 and the stored time is 07:30, today's 07:30 has passed,
                        // so one day of milliseconds moves it to tomorrow at 07:30. A time exactly
                        // equal to now stays today.
                        if (currentTime > setTime) setTime = setTime + 24 * 60 * 60 * 1000;

                        Calendar get_calendar = Calendar.getInstance();
                        get_calendar.setTimeInMillis(setTime);

                        getYear = get_calendar.get(Calendar.YEAR);
                        getMonth = get_calendar.get(Calendar.MONTH);
                        getMonth = getMonth + 1;
                        getDay = get_calendar.get(Calendar.DAY_OF_MONTH);
                        getHour = get_calendar.get(Calendar.HOUR_OF_DAY);
                        getMinute = get_calendar.get(Calendar.MINUTE);
                        getSecond = get_calendar.get(Calendar.SECOND);
                        AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER setAlarm() 실제 알람 설정 시간 - getYear2, getMonth2, getDay2, getHour2, getMinute2, getSecond2 : " + getYear + ", " + getMonth + ", " + getDay + ", " + getHour + ", " + getMinute + ", " + getSecond);

                        // Cancelling with the same request code first means re-running this worker
                        // replaces an existing alarm for the row instead of leaving an older one
                        // armed.
                        try{
                            // 기존 알람이 있으면 일단 해제한다.
                            AlarmScheduler.cancelAlarm(this.context, Integer.parseInt(arrAlarmCode[i]));
                            AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER startWorker() - 기존 알람이 있으면 일단 해제한다. - alarmCode:" + alarmRequestCode);
                        }
                        catch(NumberFormatException e){
                            e.printStackTrace();
                        }

                        try{
                            // The alarm carries the row id and schedule code along with the
                            // computed trigger time, so the receiver can tell which item fired.
                            int resultRegisterAlarm = AlarmScheduler.registerAlarm(this.context, Integer.parseInt(arrAlarmCode[i]), db_ID[i], setTime, dbScheduleCode[i]);
                            AppLogger.debug("ScheduleWorker", "QuickSettings", "WORK_MANAGER startWorker() - resultRegisterAlarm, arrAlarmCode[i], db_ID[i], getCalendarMillis, dbScheduleCode[i] : " +resultRegisterAlarm + ", " + arrAlarmCode[i] + ", " +db_ID[i] + ", " +setTime + ", " +dbScheduleCode[i]);

                        }
                        catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                    }
                    // 실패한 행은 다음 행이 같은 자리를 다시 쓴다
                    i++;

                } catch (Exception ex) {
                    // Catching per row keeps one bad row, such as a null IS_RUN or an overflowing
                    // request code, from stopping the rest of the cursor.
                    ex.printStackTrace();
                }
                cursor.moveToNext();
            }
            // The cursor is closed only after the loop finishes; an exception thrown before the
            // loop goes straight to the outer catch.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
