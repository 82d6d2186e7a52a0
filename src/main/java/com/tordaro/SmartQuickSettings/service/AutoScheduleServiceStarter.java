/*
 * Registers a daily repeating alarm for each enabled scheduled item, then stops. onStartCommand
 * reads the rows of tb_my_scheduled_item whose SCHEDULE_CODE is listed in tb_auto_schedule_list,
 * parses each RUN_DATETIME as hour:minute, and calls setAlarm2 for rows with IS_RUN "Y". Each
 * alarm broadcasts to AutoScheduleAlarmReceiver with the request code in ALARMCODE and the row _id
 * in ALARMDBID; the receiver reloads the row and checks the weekday itself.
 */
package com.tordaro.SmartQuickSettings.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.tordaro.SmartQuickSettings.database.DatabaseManager;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.Calendar;

public class AutoScheduleServiceStarter extends Service {

	/**
	 * Set at the start of onStartCommand; setAlarm2 uses it, so it must only be called after that.
	 */
	Context appContext;

	// ==============================================================================
	private boolean setAlarm2(int alarmCode, int alarmDbId, int alarmHour, int alarmMinute) {
		// The PendingIntent request code is alarmCode, so running this again for the same row
		// yields a matching PendingIntent and AlarmManager replaces the earlier alarm instead of
		// adding another. Returns false if anything throws; the caller ignores the result.
		Logger.info("AutoScheduleServiceStarter", "QuickSettings", "setAlarm() - alarmCode, alarmDbId, alarmHour, alarmMinute : "+ alarmCode + ", " + alarmDbId + ", " + alarmHour +", "+alarmMinute);
		boolean bReturn = false;
		try {
			// 알람매니저를 불러온다.
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Receiver 를 불러옴
			Intent intent1 = new Intent(appContext,	AutoScheduleAlarmReceiver.class);
			// 알람 코드와 데이터베이스 인덱스를 전달
			intent1.putExtra("ALARMCODE", alarmCode); // schedule custom num
			intent1.putExtra("ALARMDBID", alarmDbId); // schedule database index
													// number
			// pending
			PendingIntent sender = PendingIntent.getBroadcast(appContext, alarmCode,
					intent1, //FLAG_UPDATE_CURRENT호출 PendingIntent는 가장 마지막에 요청시 전달한 인자들로 기존에 등록되어있는 PendingIntent를 대체한다.
					PendingIntent.FLAG_UPDATE_CURRENT);

			// 알람 시간을 시작한 당일보다 알람시간이 작다면 알람을 내일로 조정
			Calendar calendar = Calendar.getInstance();
			// Only hour and minute are overwritten; seconds and milliseconds keep their current
			// values.
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
			calendar.set(Calendar.MINUTE, alarmMinute);
	
			// 디버깅
			Logger.info("AutoScheduleServiceStarter", "QuickSettings",
					"setAlarm() 알람 설정 시간(변동가능) - getYear, getMonth, getDay, getHour, getMinute : "
							+ calendar.get(Calendar.YEAR) + ", "
							+ (calendar.get(Calendar.MONTH) + 1) + ", "
							+ calendar.get(Calendar.DATE) + ", "
							+ calendar.get(Calendar.HOUR_OF_DAY) + ", "
							+ calendar.get(Calendar.MINUTE));
	
			// 설정한 시간에
			long firstTime = calendar.getTimeInMillis();

			// 설정 시간이 이미 지난 경우 내일 실행하도록 설정
			if (System.currentTimeMillis() > firstTime) {
				// Now 21:00 with alarm 07:30: today's 07:30 has passed, so 86,400,000 ms (24 h) is
				// added and the first alarm fires tomorrow at 07:30.
				firstTime += 86400000L;
			}
			// Used only to log the final firing time.
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(firstTime);

			// 디버깅
			Logger.info("AutoScheduleServiceStarter", "QuickSettings",
					"setAlarm() 실제 알람 설정 시간 - getYear2, getMonth2, getDay2, getHour2, getMinute2 : "
							+ cal2.get(Calendar.YEAR) + ", "
							+ (cal2.get(Calendar.MONTH) + 1) + ", "
							+ cal2.get(Calendar.DATE) + ", "
							+ cal2.get(Calendar.HOUR_OF_DAY) + ", "
							+ cal2.get(Calendar.MINUTE));

			// RTC_WAKEUP 으로 하루마다 반복
			alarmManager.setRepeating(0, firstTime, 86400000L, sender);

			// Reached only if setRepeating, whose type 0 is RTC_WAKEUP with a 24 h interval, did
			// not throw.
			bReturn = true;
		} catch (Exception e) {
		}

		return bReturn;
	}

	// ==============================================================================
	@Override
	public IBinder onBind(Intent arg0) {
		Logger.info("AutoScheduleServiceStarter", "QuickSettings", "onBind() ");
		// Binding is not supported; the service is only started.
		return null;
	}

	// ==============================================================================
	@Override
	public void onCreate() {
		Logger.info("AutoScheduleServiceStarter", "QuickSettings", "onCreate() ");
	}

	// ==============================================================================
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		try {
			//set alarm and save database 

			appContext = this.getApplicationContext();		

			// Always empty; it is appended to the query unchanged.
			String whereClause = "";
			
			Logger.info("AutoScheduleServiceStarter", "QuickSettings", "onStartCommand() whereClase : "+ whereClause);
	
			// RUN_DATETIME is sorted as text within each SCHEDULE_CODE; order does not change
			// which alarms are set.
			String sql = " select  a._id, a.SCHEDULE_CODE, a.RUN_DATETIME, a.RUN_WEEKDAY, a.IS_RUN, a.SET_DATE from tb_my_scheduled_item a  where a.SCHEDULE_CODE in (  \tselect SCHEDULE_CODE\tfrom tb_auto_schedule_list \tgroup by SCHEDULE_CODE ) " + whereClause + " order by " + "SCHEDULE_CODE" +" asc , "+"RUN_DATETIME"+""+" asc "+ " ";
			
			Logger.info("AutoScheduleServiceStarter", "QuickSettings", "onStartCommand() sql :" + sql);
				    			
			Cursor mCursor = DatabaseManager.getInstance(appContext).rawQuery("AutoScheduleServiceStarter", sql, null);

			// Sizes the per-row arrays; a row that throws below leaves its slot to the next row.
			int getCount = mCursor.getCount();
			Logger.info("AutoScheduleServiceStarter", "QuickSettings", "onStartCommand() getCount :" + getCount);
			
			//데이터 처리
			//기본 첫번째 레코드로 이동
			mCursor.moveToFirst();

			int nReocrdIdx = 0;

			final Integer[] dbDataIId = new Integer[getCount];
			final String[] dbDataScheduleCode = new String[getCount];
			final String[] dbDataRunDatetime = new String[getCount];
			final String[] dbDataRunWeekday = new String[getCount];
			final String[] dbDataIsRun= new String[getCount];
			final Integer[] dbDataSetDate= new Integer[getCount];
			final String[] alarmId= new String[getCount];

			while (mCursor.isAfterLast() == false) {
				try {
					dbDataIId[nReocrdIdx] = mCursor.getInt(0); //db index number
					dbDataScheduleCode[nReocrdIdx] = mCursor.getString(1); //스케쥴 코드
					dbDataRunDatetime[nReocrdIdx] = mCursor.getString(2); //실행시간
					dbDataRunWeekday[nReocrdIdx] = mCursor.getString(3); //실행요일
					dbDataIsRun[nReocrdIdx] = mCursor.getString(4); //실행여부
					dbDataSetDate[nReocrdIdx] = mCursor.getInt(5); //설정수정일자

					Logger.info("AutoScheduleServiceStarter", "QuickSettings",
							"BackgroundJob doInBackground() alarm - dbScheduleCode, dbRunDatetime, dbRunWeekdaym, dbIsRun, dbSetDate :"+dbDataScheduleCode[nReocrdIdx]+", "+dbDataRunDatetime[nReocrdIdx]+", "+dbDataRunWeekday[nReocrdIdx]+", "+dbDataIsRun[nReocrdIdx]+", "+dbDataSetDate[nReocrdIdx]);

					//메인 아이디와의 결합으로 알람 아이디 생성
					alarmId[nReocrdIdx] = "1789"+dbDataIId[nReocrdIdx];
					// Row _id 12 gives "178912", i.e. 178912. An _id of seven or more digits makes
					// the string exceed the int range, so parseInt throws and that row gets no
					// alarm.
					int nAlarmId = Integer.parseInt(alarmId[nReocrdIdx]);

					// -1 marks an unread time; the alarm is only set when both values are zero or
					// more.
					int nHour = -1;
					int nMinute= -1;

					try {
						// "07:30" gives 7 and 30; "7" gives hour 7 and minute 0. An unparsable
						// hour such as "ab:30" leaves hour 0 and minute 0, so that alarm is set
						// for 00:00. A null RUN_DATETIME throws before hour is set, so no alarm is
						// made.
						String[] arrTimeData = dbDataRunDatetime[nReocrdIdx].split(":");
						nHour = 0;
						try {
							nHour = Integer.parseInt(arrTimeData[0]);
							nMinute= Integer.parseInt(arrTimeData[1]);					
						} catch (Exception e) {
							// 분을 읽지 못하면 0분으로 설정
							nMinute= 0;		
						}

						Logger.info("AutoScheduleServiceStarter", "QuickSettings","onActivityResult() - alarmCode, alarmHour, alarmMinute : "+nAlarmId+", "+nHour+", "+nMinute);

					} catch (Exception e) {
						// 시간 값이 없으면 알람을 걸지 않는다.
					}

					// A null IS_RUN throws here and the row is skipped by the catch below.
					if(dbDataIsRun[nReocrdIdx].equals("Y") && nHour>-1 && nMinute>-1) {							
						//알람을 건다.
						setAlarm2(nAlarmId, dbDataIId[nReocrdIdx], nHour, nMinute);					
					}

					nReocrdIdx++;
				} catch (Exception e) {
				}
				mCursor.moveToNext();
			}

			if (mCursor != null)
				mCursor.close();

		} catch (IllegalArgumentException iE) {
		} catch (Exception e) {
		}

		// Stops only if no newer start request has arrived since this one.
		stopSelf(startId);
		// START_NOT_STICKY: the service is not recreated on its own after being killed; the alarms
		// already registered stay in place.
		return START_NOT_STICKY;
	}

	// ==============================================================================
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.info("AutoScheduleServiceStarter", "QuickSettings", "onUnbind() ");
		// The return value comes from the base class.
		return super.onUnbind(intent);
	}

}
