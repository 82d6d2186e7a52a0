/*
 * Carries out one stored schedule item when its alarm fires. onReceive takes the row id from the
 * ALARMDBID extra, loads that row from tb_my_scheduled_item, and acts only if its code is
 * non-empty, IS_RUN is "Y" and today's weekday number appears in RUN_WEEKDAY. It then creates the
 * device helpers, hands the code to runCommand2 and clears the helper fields again. runCommand2
 * relies on onReceive having filled the helper fields first.
 */
package com.tordaro.SmartQuickSettings.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.Settings;

import com.tordaro.SmartQuickSettings.database.DatabaseManager;
import com.tordaro.SmartQuickSettings.classes.BluetoothHelper;
import com.tordaro.SmartQuickSettings.classes.GpsHelper;
import com.tordaro.SmartQuickSettings.classes.DisplayHelper;
import com.tordaro.SmartQuickSettings.classes.WifiHelper;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.Calendar;

public class AutoScheduleAlarmReceiver extends BroadcastReceiver {

	/**
	 * These helper fields are set only just before runCommand2 and are reset to null right after
	 * it.
	 */
	private WifiHelper wifiController;
	private BluetoothHelper bluetoothController;
	private GpsHelper gpsController;
    private DisplayHelper brightnessController;
	private AudioManager audioManager;
		
	//==============================================================================
	//결과를 찾아본다.
    public static boolean isInclude2(String value, String array)
    {

    	// Splits the list on commas and returns true if value starts with any element; value "2"
    	// against "2,4,6" is true. An empty list becomes one empty element, which every value
    	// starts with, so an empty RUN_WEEKDAY matches every day.
    	Logger.info("AutoScheduleAlarmReceiver", "QuickSettings", "isInclude() alarm  -, array : "+value+" - "+array);
    	
        // array를 , 로 잘라준다.
        String[] arr = array.split("\\,");
 
        // value 로 시작하는 항목이 있는지 비교
        
        boolean result =false;
        
        // There is no early exit; once an element matches, result stays true.
        for(int i=0;i< arr.length;i++){

            if(value.startsWith(arr[i])){
            	result =  true;
            }
            
        }
        
        return result;
    }
	//==============================================================================
	public boolean runCommand2(Context context, String sSelectedData) {
		
		Logger.info("AutoScheduleAlarmReceiver", "QuickSettings", "runCommand() code :"+sSelectedData);
		boolean bReturn = false;
		// A null code throws here, so callers must check it first. Unknown codes change nothing
		// and return false. Only the bluetooth and wifi cases report a result; every other case
		// returns false even after applying its change.
		switch (sSelectedData) {
		case "1000": //bluetooth on
			bReturn = bluetoothController.enable();
			break;
		case "1001": //bluetooth off
			bReturn = bluetoothController.disable();
			break;
		case "1010": //wifi on
			bReturn = wifiController.enable();
			break;
		case "1011": //wifi off
			bReturn = wifiController.disable();
			break;
		case "1020": //진동모드
			// The three ringer codes switch between vibrate, silent and normal ringer modes
			// through AudioManager.
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			break;
		case "1021": //무음모드
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		case "1022": //벨소리모드
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case "1030": //화면밝기자동
				// 1 is the automatic value of SCREEN_BRIGHTNESS_MODE; a failing settings write
				// throws into onReceive's catch.
				int nAutoBrightness = 1; // 자동모드 하도록
			    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, nAutoBrightness);	
			break;
		case "1031": //화면밝기변경
			// 1031 and 1032 both start BrightnessService, passing the code itself as the
			// BRIGHTNESSCODE extra.
			Intent intent = new Intent(context,	BrightnessService.class);
			intent.putExtra("BRIGHTNESSCODE", sSelectedData);
			context.startService(intent);			
			break;
		case "1032": //화면밝기변경
			Intent intent1 = new Intent(context,	BrightnessService.class);
			intent1.putExtra("BRIGHTNESSCODE", sSelectedData);
			context.startService(intent1);			
			break;
		case "1040": //자동회전 off
			// 1040 and 1041 pass false and true to the DisplayHelper.
			brightnessController.setEnabled(false);
			break;
		case "1041": //자동회전 on
			brightnessController.setEnabled(true);
			break;
		case "1050": //GPS OFF
			gpsController.setEnabled(false);
			break;
		case "1051": //GPS ON
			gpsController.setEnabled(true);
			break;
		}

		// True only when a bluetooth or wifi helper reported success.
		return bReturn;
	}
	//==============================================================================
	@Override
	public void onReceive(Context context, Intent intent) {
	    //intent의 extra에 있는 데이터 읽음
	    int alarmCode = intent.getIntExtra("ALARMCODE", -1);
	    // -1 when the extra is missing; the check below then skips all work.
	    int alarmDbId = intent.getIntExtra("ALARMDBID", -1);

	    Logger.info("AutoScheduleAlarmReceiver", "QuickSettings", "################################# onReceive() - alarmCode, alarmDbId : "+alarmCode + ", "+alarmDbId);
	    
	    //요일도 비교해서 동작하도록
	    Calendar cal = Calendar.getInstance();
	    // Calendar numbers Sunday 1 through Saturday 7; the number is compared as a string against
	    // RUN_WEEKDAY.
	    int alarmDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
	    

	    Logger.info("AutoScheduleAlarmReceiver", "QuickSettings", "################################# onReceive() - alarm cal.get(Calendar.DAY_OF_WEEK) : "+cal.get(Calendar.DAY_OF_WEEK));
	    
	    // Any id of zero or more is looked up; only a missing extra takes the logging branch.
	    if(alarmDbId >-1) {
	    		try{
	    			// Always empty and only logged; the query filters on the id alone.
	    			String whereClause="";

	    			Logger.info("AutoScheduleAlarmReceiver", "QuickSettings", "onReceive() whereClase : "+whereClause);

	    			// alarmDbId is an int, so only digits are concatenated into the SQL.
	    			String sql = " select  a._id, a.SCHEDULE_CODE, a.RUN_DATETIME, a.RUN_WEEKDAY, a.IS_RUN, a.SET_DATE from tb_my_scheduled_item a  where a._id = "+ alarmDbId;
	    			
	    			Logger.info("AutoScheduleAlarmReceiver", "QuickSettings", "onReceive() sql :" + sql);
	    				    			
	    			Cursor mCursor = DatabaseManager.getInstance(context).rawQuery("AutoScheduleAlarmReceiver", sql,
	    					null);

	    			// The arrays below are sized from this count, and only index 0 is used
	    			// afterwards.
	    			int getCount = mCursor.getCount();
	    			Logger.info("AutoScheduleAlarmReceiver", "QuickSettings", "onReceive() mCursor.getCount() :" + mCursor.getCount());
	    			
	    			//데이터 처리
	    			mCursor.moveToFirst();

	    			int nReocrdIdx = 0;

	    			final Integer[] dbDataIId = new Integer[getCount];
	    			final String[] dbDataScheduleCode = new String[getCount];
	    			final String[] dbDataRunDatetime = new String[getCount];
	    			final String[] dbDataRunWeekday = new String[getCount];
	    			final String[] dbDataIsRun= new String[getCount];
	    			final Integer[] dbDataSetDate= new Integer[getCount];

	    			// A row whose columns fail to read is skipped without advancing the index, so
	    			// the next row takes its slot.
	    			while (mCursor.isAfterLast() == false) {
	    				try {
	    					dbDataIId[nReocrdIdx] = mCursor.getInt(0); //db index number
	    					dbDataScheduleCode[nReocrdIdx] = mCursor.getString(1); //스케쥴 코드
	    					dbDataRunDatetime[nReocrdIdx] = mCursor.getString(2); //실행시간
	    					dbDataRunWeekday[nReocrdIdx] = mCursor.getString(3); //실행요일
	    					dbDataIsRun[nReocrdIdx] = mCursor.getString(4); //실행여부
	    					dbDataSetDate[nReocrdIdx] = mCursor.getInt(5); //설정수정일자

	    					nReocrdIdx++;
	    				} catch (Exception e) {
	    				}
	    				mCursor.moveToNext();
	    			}

	    			if (mCursor != null)
	    				mCursor.close();

    				// With no matching row the arrays are empty and this throws, as it does when
    				// RUN_WEEKDAY is null; the outer catch then ends the call with no action.
    				boolean bIsInclude = isInclude2(""+alarmDayOfWeek, dbDataRunWeekday[0]);
    				Logger.info("AutoScheduleAlarmReceiver", "QuickSettings", "onReceive() alarm isInclude :"+bIsInclude);

	    			// A null IS_RUN also throws here and is caught by the outer catch.
	    			if(dbDataScheduleCode[0]!=null && !dbDataScheduleCode[0].equals("") && dbDataIsRun[0].equals("Y") &&  bIsInclude==true) {
	    				//스케쥴 정보를 읽은 다음에 데이터 초기화 후 제거한다.
	    				try {
	    					wifiController = new WifiHelper(context);
	    					bluetoothController = new BluetoothHelper(context);
	    					gpsController = new GpsHelper(context);
	    					brightnessController = new DisplayHelper(context);
	    					// Helper creation failures are swallowed, which leaves the
	    					// corresponding field null for runCommand2.
	    					audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    					
	    				} catch (Exception  e) {
	    				}
   					
		    			// The success flag is not used.
		    			runCommand2(context, dbDataScheduleCode[0]); 
	    				
	    				//manage object	    				
	    				try {
	    					// Dropping the references lets the helpers be collected; a later alarm
	    					// creates new ones.
	    					if (wifiController != null)
	    						wifiController= null;

	    					if (bluetoothController != null)
	    						bluetoothController= null;
	    					
	    					if (gpsController != null)
	    						gpsController= null;

	    					if (brightnessController != null)
	    						brightnessController= null;
	    					
	    				} catch (Exception e) {
	    				}
	    				
	    			}

	    			} catch (IllegalArgumentException iE) {
	    		} catch (Exception e) {
	    		} 

	    }else {
	    	// Reached only when ALARMDBID was absent.
	    	Logger.info("AutoScheduleAlarmReceiver", "QuickSettings", "################################# onReceive() 이상호출 - alarmCode, alarmDbId : "+alarmCode + ", "+alarmDbId);
	    }
	}
}
