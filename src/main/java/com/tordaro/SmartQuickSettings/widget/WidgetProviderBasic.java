/*
 * Draws a home-screen widget of device-setting tiles and provides small services that change some
 * of those settings when a tile is tapped. onUpdate finds every placed instance of this provider
 * and passes each one to widgetDisplay. widgetDisplay reads Wi-Fi, mobile data, Bluetooth, GPS,
 * airplane, ringer, vibrate, rotation and brightness state, chooses an on or off icon and text
 * colour for each tile, and sets the click targets. Most tiles open MainActivity; on older
 * releases the ringer, vibrate, rotation and brightness tiles start one of the nested services
 * instead. Each service reads one setting and tries to flip it, or for Bluetooth on newer releases
 * opens the system screen. It then shows a toast and queues two widget refreshes on the main
 * looper.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.classes.ControllerAirplane;
import com.tordaro.SmartQuickSettings.classes.ControllerBluetooth;
import com.tordaro.SmartQuickSettings.classes.ControllerGps;
import com.tordaro.SmartQuickSettings.classes.ControllerRotation;
import com.tordaro.SmartQuickSettings.classes.ControllerWifi;
import com.tordaro.SmartQuickSettings.classes.DataConManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.Locale;

/**
 * Provider for the basic quick settings widget
 */
public class WidgetProviderBasic extends AppWidgetProvider {
	/**
	 * Both tags go together into every Logger call in this file, including those from the nested
	 * services, which reach them as statics of the outer class.
	 */
	private static final String LOG_TAG1 = "WidgetProviderBasic";
	private static final String LOG_TAG2 = "QuickSettings";

	/**
	 * Assigned on each broadcast and update. widgetDisplay replaces it with the application
	 * context before building the setting controllers, so the controllers there are built on that
	 * context rather than the one passed to the callback.
	 */
	Context mContext = null;
	
	/**
	 * Runs when the last instance of this widget is removed and only logs, so there is no
	 * provider-level state to tear down.
	 */
	@Override
	public void onDisabled(Context context) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDisabled()");
	}

	/**
	 * Runs when the first instance is placed and only logs; all drawing happens in onUpdate.
	 */
	@Override
	public void onEnabled(Context context) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onEnabled()");
	}

     @Override
     public void onReceive(Context context, Intent intent) {
        // super.onReceive must come first, because AppWidgetProvider routes update, enabled,
        // disabled and deleted actions to the matching callbacks from inside it. onUpdate
        // therefore runs within this call, before the action is logged below.
        super.onReceive(context, intent);
        
    	mContext = context;
    	Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - action : "+intent.getAction());
    }

	/**
	 * Redraws every instance of this widget each time the system asks for an update.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate()");
		
		mContext = context;
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		try {
			// The ids in the broadcast are passed to super and otherwise set aside. All ids
			// registered for this provider class are fetched again, so every placed instance is
			// redrawn even when the broadcast named only some of them.
			ComponentName componentName = new ComponentName(context, getClass());
			int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(componentName);

			for(int appWidgetId : appWidgetIds2) {
				// widgetDisplay catches its own exceptions, so a failure while drawing one
				// instance does not stop the loop from drawing the rest.
				widgetDisplay(context, appWidgetManager, appWidgetId);
			}
		}
		catch(Exception e) {
			// Reached only if the id lookup itself fails; then no instance is redrawn on this
			// pass.
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}
	
	
	/**
	 * Builds one RemoteViews for the given instance in three stages. It reads each setting, sets
	 * tile icons and colours from those readings, and attaches click targets that depend on the
	 * release. Nothing reaches the widget until updateAppWidget at the end, so any exception not
	 * handled by an inner try leaves the widget as it was.
	 */
	@SuppressLint("DefaultLocale")
	public void widgetDisplay(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - appWidgetId : "+appWidgetId);
		
		try {
			// The application context is used for the controllers and the audio service. The
			// caller's context is still used for resources and PendingIntents.
			mContext = context.getApplicationContext();
			
			// Each state read has its own try. A controller that throws leaves its flag at the
			// false default, so that tile is drawn off and the rest of the render goes on.
			boolean isWifiEnabled = false;
			try {
				isWifiEnabled = (new ControllerWifi(mContext)).isWifiEnabled();
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - wifi 정상 조회 상태 - isWifiEnabled - "+isWifiEnabled);
			}
			catch(Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - wifi Exception");
			}
			
			// Only SecurityException is caught here. Any other exception from the mobile-data read
			// goes to the outer catch and skips the whole update.
			boolean isMobileEnabled = false;
			try {
				isMobileEnabled = (new DataConManager(mContext)).getMobileDataEnabled(mContext);
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - mobile 정상 조회 상태 - isMobileEnabled - "+isMobileEnabled);
			}
			catch(SecurityException e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - mobile Exception");
			}
			
			boolean isBluetoothEnabled = false;
			try {
				isBluetoothEnabled = (new ControllerBluetooth(mContext)).isBluetoothTurnedOn();
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bluetooth 정상 조회 상태 - isBluetoothEnabled - "+isBluetoothEnabled);
			}
			catch(Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bluetooth Exception");
			}
			
			boolean isGpsEnabled = false;
			try {
				isGpsEnabled = (new ControllerGps(mContext)).isGpsTurnedOn();
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - gps 정상 조회 상태 - isGpsEnabled - "+isGpsEnabled);
			}
			catch(Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - gps Exception");
			}
			
			boolean isAirplaneEnabled = false;
			try {
				isAirplaneEnabled = (new ControllerAirplane(mContext)).isAirplaneTurnedOn();
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - airplane 정상 조회 상태 - isAirplaneEnabled - "+isAirplaneEnabled);
			}
			catch(Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - airplane Exception");
			}
			
			// Built outside any inner try, so a failure here goes to the outer catch. The rotation
			// read itself is guarded further down.
			ControllerRotation controllerRotation = new ControllerRotation(mContext);
			
			// One AudioManager is shared by the sound and vibrate tiles below. Each of those tiles
			// reads the ringer mode on its own.
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			
			
			// Load the layout for this widget
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_basic);
			
			// 와이파이
			if(isWifiEnabled) {
				// Every boolean tile follows the same pattern: the on drawable with widget_text_on
				// when the flag is true, otherwise the off drawable with widget_text_off.
				views.setImageViewResource(R.id.imageView01, R.drawable.set_wifi_48px_on);
				views.setTextColor(R.id.textView01, ContextCompat.getColor(context, R.color.widget_text_on));
			}
			else {
				views.setImageViewResource(R.id.imageView01, R.drawable.set_wifi_48px_off);
				views.setTextColor(R.id.textView01, ContextCompat.getColor(context, R.color.widget_text_off));
			}
			
			// 모바일
			if(isMobileEnabled) {
				views.setImageViewResource(R.id.imageView02, R.drawable.set_mobile_48px_on);
				views.setTextColor(R.id.textView02, ContextCompat.getColor(context, R.color.widget_text_on));
			}
			else {
				views.setImageViewResource(R.id.imageView02, R.drawable.set_mobile_48px_off);
				views.setTextColor(R.id.textView02, ContextCompat.getColor(context, R.color.widget_text_off));
			}
			
			// 블루투스
			if(isBluetoothEnabled) {
				views.setImageViewResource(R.id.imageView03, R.drawable.set_bluetooth_48px_on);
				views.setTextColor(R.id.textView03, ContextCompat.getColor(context, R.color.widget_text_on));
			}
			else {
				views.setImageViewResource(R.id.imageView03, R.drawable.set_bluetooth_48px_off);
				views.setTextColor(R.id.textView03, ContextCompat.getColor(context, R.color.widget_text_off));
			}
			
			// GPS
			if(isGpsEnabled) {
				views.setImageViewResource(R.id.imageView04, R.drawable.set_gps_48px_on);
				views.setTextColor(R.id.textView04, ContextCompat.getColor(context, R.color.widget_text_on));
			}
			else {
				views.setImageViewResource(R.id.imageView04, R.drawable.set_gps_48px_off);
				views.setTextColor(R.id.textView04, ContextCompat.getColor(context, R.color.widget_text_off));
			}
			
			// 비행기
			if(isAirplaneEnabled) {
				views.setImageViewResource(R.id.imageView05, R.drawable.set_flight_48px_on);
				views.setTextColor(R.id.textView05, ContextCompat.getColor(context, R.color.widget_text_on));
			}
			else {
				views.setImageViewResource(R.id.imageView05, R.drawable.set_flight_48px_off);
				views.setTextColor(R.id.textView05, ContextCompat.getColor(context, R.color.widget_text_off));
			}
			
			
			// 벨소리 모드
			try {
				// Only RINGER_MODE_NORMAL lights the sound tile. Vibrate and silent both show it
				// off, and a failed read also falls back to off.
				if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					views.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_on);
					views.setTextColor(R.id.textView11, ContextCompat.getColor(context, R.color.widget_text_on));
				}
				else {
					views.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_off);
					views.setTextColor(R.id.textView11, ContextCompat.getColor(context, R.color.widget_text_off));
				}
			}
			catch(Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				
				views.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_off);
				views.setTextColor(R.id.textView11, ContextCompat.getColor(context, R.color.widget_text_off));
			}
			
			
			// Vibrate
			try {
				// Lit only in vibrate mode, so in silent mode the sound and vibrate tiles both
				// show off.
				if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
					views.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_on);
					views.setTextColor(R.id.textView12, ContextCompat.getColor(context, R.color.widget_text_on));
				}
				else {
					views.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_off);
					views.setTextColor(R.id.textView12, ContextCompat.getColor(context, R.color.widget_text_off));
				}
			}
			catch(Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				
				views.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_off);
				views.setTextColor(R.id.textView12, ContextCompat.getColor(context, R.color.widget_text_off));
			}
			
			// Auto Rotation
			try {
				// The controller reports rotation as an int. Only exactly 1 counts as on; any
				// other value, or an exception, shows the tile off.
				if(controllerRotation.isPhoneRotationTurnedOn() == 1) {
					views.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_on);
					views.setTextColor(R.id.textView13, ContextCompat.getColor(context, R.color.widget_text_on));
				}
				else {
					views.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_off);
					views.setTextColor(R.id.textView13, ContextCompat.getColor(context, R.color.widget_text_off));
				}
			}
			catch(Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				
				views.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_off);
				views.setTextColor(R.id.textView13, ContextCompat.getColor(context, R.color.widget_text_off));
			}
			
			// 밝기
			// 자동 밝기 체크
			int autoBrightnessState = 0;
            try
            {
            	// If the mode setting is missing, the state keeps its default of 0, which equals
            	// SCREEN_BRIGHTNESS_MODE_MANUAL. The tile is then drawn as manual with the manual
            	// label.
            	autoBrightnessState = android.provider.Settings.System.getInt(
            		context.getContentResolver(),
            		Settings.System.SCREEN_BRIGHTNESS_MODE
            	);
            }
            catch( android.provider.Settings.SettingNotFoundException e )
            {
            	Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Any value other than manual counts as auto, so the automatic value and any
            // unexpected value both give the auto icon.
            boolean isAutoBrightness = autoBrightnessState != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
            // The label uses the same comparison: text_dtl_bright_mode_b for manual and
            // text_dtl_bright_mode_a for everything else.
            String sAutoBright = context.getString(autoBrightnessState == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL ? R.string.text_dtl_bright_mode_b : R.string.text_dtl_bright_mode_a);
			
            // 현재 밝기 조회
            int currentBrightness = 0;
			try {
				// A missing brightness value leaves 0, which shows as 0% and, in manual mode, the
				// low icon.
				currentBrightness = android.provider.Settings.System.getInt(
					context.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS
				);
			}
			catch(Settings.SettingNotFoundException e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
			
			// The raw value is scaled against 255 and rounded by %.0f. For example, 128 gives
			// 50.196, printed as 50%, and 255 gives 100%. Locale.ENGLISH keeps the number format
			// the same whatever the device locale is.
			String bright = sAutoBright + ", " + String.format(Locale.ENGLISH, "%.0f%%", (currentBrightness/255.0)*100);
			
			// In auto mode the icon does not follow the level; only the text shows the percentage.
			// Both branches use the on colour for this tile.
			if(isAutoBrightness) {
				views.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_auto);
				views.setTextViewText(R.id.textView14, bright);
				views.setTextColor(R.id.textView14, ContextCompat.getColor(context, R.color.widget_text_on));
			}
			else {
				// In manual mode the icon comes from the raw value: 200 or more is high, 100 to
				// 199 is mid, and below 100 is low. For example, 150 shows mid and 99 shows low.
				if(currentBrightness >= 200) {
					views.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_high);
				}
				else if(currentBrightness >= 100){
					views.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_mid);
				}
				else {
					views.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_low);
				}
				
				views.setTextViewText(R.id.textView14, bright);
				views.setTextColor(R.id.textView14, ContextCompat.getColor(context, R.color.widget_text_on));
			}
			
			// 제일 하단 열기 버튼
			// 전체 화면 열기
			Intent intent = new Intent(context, MainActivity.class);
			// NEW_TASK is required to start an activity from outside an activity, as here.
			// CLEAR_TOP brings an existing MainActivity forward by closing the activities above
			// it.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// Every call uses request code 0 and an equal intent, so the system returns one
			// PendingIntent that all app-opening tiles share.
			PendingIntent pendingIntent;
			// SDK 31 (API 31) 이상에서는 FLAG_IMMUTABLE 플래그 필수
			if (Build.VERSION.SDK_INT >= 31) {
			    // FLAG_IMMUTABLE을 명시적으로 설정
			    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			}
			else {
			    // 31 미만에서는 FLAG_UPDATE_CURRENT 사용
			    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			// wifi
			Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - wifi");
			// The image, label and enclosing layout each get the click target, so a tap anywhere
			// in the cell fires it. Every tile below sets the same three views.
			views.setOnClickPendingIntent(R.id.imageView01, pendingIntent);
			views.setOnClickPendingIntent(R.id.textView01, pendingIntent);
			views.setOnClickPendingIntent(R.id.linearLayout01, pendingIntent);
			
			// mobile
			Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - mobile");
			views.setOnClickPendingIntent(R.id.imageView02, pendingIntent);
			views.setOnClickPendingIntent(R.id.textView02, pendingIntent);
			views.setOnClickPendingIntent(R.id.linearLayout02, pendingIntent);
			
			// bluetooth
			Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bluetooth");
			views.setOnClickPendingIntent(R.id.imageView03, pendingIntent);
			views.setOnClickPendingIntent(R.id.textView03, pendingIntent);
			views.setOnClickPendingIntent(R.id.linearLayout03, pendingIntent);
			
			// gps
			Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - gps");
			views.setOnClickPendingIntent(R.id.imageView04, pendingIntent);
			views.setOnClickPendingIntent(R.id.textView04, pendingIntent);
			views.setOnClickPendingIntent(R.id.linearLayout04, pendingIntent);
			
			// airplane
			Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - airplane");
			views.setOnClickPendingIntent(R.id.imageView05, pendingIntent);
			views.setOnClickPendingIntent(R.id.textView05, pendingIntent);
			views.setOnClickPendingIntent(R.id.linearLayout05, pendingIntent);
			
			
			// sound
			try {
				// Android 10 이상에서는 앱 화면을 열고, 그 미만에서는 서비스로 바로 전환한다
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - ringer");
					views.setOnClickPendingIntent(R.id.imageView11, pendingIntent);
					views.setOnClickPendingIntent(R.id.textView11, pendingIntent);
					views.setOnClickPendingIntent(R.id.linearLayout11, pendingIntent);
				}
				else {
					Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - ringer : 작동 시도 인텐트 ");
					// Below Q, a tap starts SettingsServiceRinger directly, and the ringer mode
					// changes without the app opening.
					Intent pending = new Intent(context, SettingsServiceRinger.class);
					int requestCode = 0;
					// Each service PendingIntent names a different service class. Sharing request
					// code 0 therefore does not make it collide with the other services or with
					// the activity PendingIntent.
					PendingIntent servicePendingIntent = PendingIntent.getService(context, requestCode, pending, PendingIntent.FLAG_MUTABLE);
					
					views.setOnClickPendingIntent(R.id.imageView11, servicePendingIntent);
					views.setOnClickPendingIntent(R.id.textView11, servicePendingIntent);
					views.setOnClickPendingIntent(R.id.linearLayout11, servicePendingIntent);
				}
			}
			catch(Exception e) {
				// If building the service PendingIntent fails, the cell falls back to opening the
				// app rather than being left without a click target.
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - ringer : Exception");
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				
				views.setOnClickPendingIntent(R.id.imageView11, pendingIntent);
				views.setOnClickPendingIntent(R.id.textView11, pendingIntent);
				views.setOnClickPendingIntent(R.id.linearLayout11, pendingIntent);
			}
			
			// vibrate
			try {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - Vibrate");
					views.setOnClickPendingIntent(R.id.imageView12, pendingIntent);
					views.setOnClickPendingIntent(R.id.textView12, pendingIntent);
					views.setOnClickPendingIntent(R.id.linearLayout12, pendingIntent);
				}
				else {
					Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - Vibrate : 작동 시도");
					// Below Q, a tap starts SettingsServiceVibrate, which switches between vibrate
					// and normal.
					Intent pending = new Intent(context, SettingsServiceVibrate.class);
					int requestCode = 0;
					PendingIntent servicePendingIntent = PendingIntent.getService(context, requestCode, pending, PendingIntent.FLAG_MUTABLE);
					
					views.setOnClickPendingIntent(R.id.imageView12, servicePendingIntent);
					views.setOnClickPendingIntent(R.id.textView12, servicePendingIntent);
					views.setOnClickPendingIntent(R.id.linearLayout12, servicePendingIntent);
				}
			}
			catch(Exception e) {
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - Vibrate : Exception");
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				
				views.setOnClickPendingIntent(R.id.imageView12, pendingIntent);
				views.setOnClickPendingIntent(R.id.textView12, pendingIntent);
				views.setOnClickPendingIntent(R.id.linearLayout12, pendingIntent);
			}
			
			// rotation
			try {
				
				// Rotation and brightness open the app from S onward, a later cutoff than the Q
				// used for ringer and vibrate. Between Q and S these two still toggle through
				// their services.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - rotation");
					views.setOnClickPendingIntent(R.id.imageView13, pendingIntent);
					views.setOnClickPendingIntent(R.id.textView13, pendingIntent);
					views.setOnClickPendingIntent(R.id.linearLayout13, pendingIntent);
				}
				else {
					Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - rotation : 작동 시도");
					// The rotation service checks for write-settings permission itself and only
					// shows a toast when the permission is missing.
					Intent pending = new Intent(context, SettingsServiceRotation.class);
					int requestCode = 0;
					PendingIntent servicePendingIntent = PendingIntent.getService(context, requestCode, pending, PendingIntent.FLAG_MUTABLE);
					
					views.setOnClickPendingIntent(R.id.imageView13, servicePendingIntent);
					views.setOnClickPendingIntent(R.id.textView13, servicePendingIntent);
					views.setOnClickPendingIntent(R.id.linearLayout13, servicePendingIntent);
				}
			}
			catch(Exception e) {
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - rotation : Exception");
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				
				views.setOnClickPendingIntent(R.id.imageView13, pendingIntent);
				views.setOnClickPendingIntent(R.id.textView13, pendingIntent);
				views.setOnClickPendingIntent(R.id.linearLayout13, pendingIntent);
			}
			
			// bright
			try {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bright");
					views.setOnClickPendingIntent(R.id.imageView14, pendingIntent);
					views.setOnClickPendingIntent(R.id.textView14, pendingIntent);
					views.setOnClickPendingIntent(R.id.linearLayout14, pendingIntent);
				}
				else {
					Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bright : 작동 시도");
					// The brightness service switches between automatic and manual mode rather
					// than stepping through levels.
					Intent pending = new Intent(context, SettingsServiceBright.class);
					int requestCode = 0;
					PendingIntent servicePendingIntent = PendingIntent.getService(context, requestCode, pending, PendingIntent.FLAG_MUTABLE);
					
					views.setOnClickPendingIntent(R.id.imageView14, servicePendingIntent);
					views.setOnClickPendingIntent(R.id.textView14, servicePendingIntent);
					views.setOnClickPendingIntent(R.id.linearLayout14, servicePendingIntent);
				}
			}
			catch(Exception e) {
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bright : Exception");
				Logger.e(LOG_TAG1, LOG_TAG2, e);
				
				views.setOnClickPendingIntent(R.id.imageView14, pendingIntent);
				views.setOnClickPendingIntent(R.id.textView14, pendingIntent);
				views.setOnClickPendingIntent(R.id.linearLayout14, pendingIntent);
			}
			
			// show all
			views.setOnClickPendingIntent(R.id.imageView15, pendingIntent);
			views.setOnClickPendingIntent(R.id.textView15, pendingIntent);
			views.setOnClickPendingIntent(R.id.linearLayout15, pendingIntent);
			
			// Tell the widget manager
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		catch(Exception e) {
			// Any failure not handled by an inner try ends up here, updateAppWidget is skipped and
			// the widget keeps its last drawn state.
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}
	
	
	
	
	/**
	 * Toggle Ringer Service Class
	 */
	public static final class SettingsServiceRinger extends Service { 
		/**
		 * Static, so it is shared by every instance of this service. It is set in onCreate, which
		 * the system runs before onStartCommand, so the delayed task finds it assigned.
		 */
		private static AudioManager mAudioManager;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRinger onCreate()");
			super.onCreate();
			
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		}

		@Override
		public int onStartCommand(final Intent intent, int flags, int startId) {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRinger onStartCommand()");
			
			// The toggle runs 1 second later on the main looper, not inside this call. The two
			// refreshes are posted from inside the toggle task, so they fire about 6 and 16
			// seconds after the tap.
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						try {
							// Check whether ringer mode is normal or not
							if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
								// Normal goes to vibrate. Vibrate or silent goes back to normal,
								// so silent can only be left toward normal.
								Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRinger onStartCommand() here 1");
								
								// Switch Ringer to Vibrate mode
								mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
								
								Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_ringer), Toast.LENGTH_LONG).show();
							}
							else {
								Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRinger onStartCommand() here 2");
								
								// Switch Ringer back to Normal mode
								mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
								
								Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_ringer), Toast.LENGTH_LONG).show();
							}
						}
						catch(Exception e) {
							Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRinger onStartCommand() Exception");
							Logger.e(LOG_TAG1, LOG_TAG2, e);
						}
						
						// 시차 두고 업데이트
						new Handler(Looper.getMainLooper()).postDelayed(
								() -> {
									// The first pass redraws the widgets soon after the toggle,
									// and the second redraws them again later. Each pass calls all
									// three update helpers.
									Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRinger 1");
									try {
										CommonUtils.updateWidget01(getApplicationContext());
										CommonUtils.updateWidget02(getApplicationContext());
										CommonUtils.updateWidget03(getApplicationContext());
									}
									catch(Exception e) {
										Logger.e(LOG_TAG1, LOG_TAG2, e);
									}
								},
								5000
						);
						
						new Handler(Looper.getMainLooper()).postDelayed(
								() -> {
									Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRinger 2");
									try {
										CommonUtils.updateWidget01(getApplicationContext());
										CommonUtils.updateWidget02(getApplicationContext());
										CommonUtils.updateWidget03(getApplicationContext());
									}
									catch(Exception e) {
										Logger.e(LOG_TAG1, LOG_TAG2, e);
									}
									
									// stopSelf comes only after the second refresh, so the service
									// stays started until all its queued work has run.
									stopSelf();
								},
								15000
						);
						
					},
					1000
			);
			
			
			// NOT_STICKY: if the process is killed, the system does not recreate the service on
			// its own, and the pending toggle is dropped.
			return START_NOT_STICKY;
		}
	}
	
	
	
	/**
	 * Vibrate Service Class
	 */
	public static final class SettingsServiceVibrate extends Service {
		/**
		 * Static and shared across instances, as in the ringer service, and assigned in onCreate
		 * before any start command arrives.
		 */
		private static AudioManager mAudioManager;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onCreate()");
			super.onCreate();
			
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		}

		@Override
		public int onStartCommand(final Intent intent, int flags, int startId) {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand()");
			
			// Same timing as the ringer service: toggle after 1 second, refreshes 5 and 15 seconds
			// after that, then stopSelf.
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						try {
							// Check whether ringer mode is vibrate or not
							if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
								// Mirrors the ringer toggle. Vibrate goes to normal; normal or
								// silent goes to vibrate.
								Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() here 1 : 진동 끄기 시도");
								
								// Switch Ringer back to Normal mode
								mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
								
								Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_ringer), Toast.LENGTH_LONG).show();
							}
							else {
								Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() here 2 : 진동 켜기 시도");
								
								// Switch Ringer to Vibrate mode
								mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
								
								Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_ringer), Toast.LENGTH_LONG).show();
							}
						}
						catch(Exception e) {
							Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() Exception");
							Logger.e(LOG_TAG1, LOG_TAG2, e);
						}
						
						// 시차 두고 업데이트
						new Handler(Looper.getMainLooper()).postDelayed(
								() -> {
									Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceVibrate 1");
									try {
										CommonUtils.updateWidget01(getApplicationContext());
										CommonUtils.updateWidget02(getApplicationContext());
										CommonUtils.updateWidget03(getApplicationContext());
									}
									catch(Exception e) {
										Logger.e(LOG_TAG1, LOG_TAG2, e);
									}
								},
								5000
						);
						
						new Handler(Looper.getMainLooper()).postDelayed(
								() -> {
									Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceVibrate 2");
									try {
										CommonUtils.updateWidget01(getApplicationContext());
										CommonUtils.updateWidget02(getApplicationContext());
										CommonUtils.updateWidget03(getApplicationContext());
									}
									catch(Exception e) {
										Logger.e(LOG_TAG1, LOG_TAG2, e);
									}
									
									// The service stops only once the second refresh has run.
									stopSelf();
								},
								15000
						);
						
					},
					1000
			);
			
			return START_NOT_STICKY;
		}
	}
	
	
	
	/**
	 * Toggle Rotation Service Class
	 */
	public static final class SettingsServiceRotation extends Service {
		/**
		 * Built in onCreate on the application context and reused by every start command this
		 * instance receives.
		 */
		private ControllerRotation mControllerRotation;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onCreate()");
			super.onCreate();
			
			mControllerRotation = new ControllerRotation(getApplicationContext());
		}

		@Override
		public int onStartCommand(final Intent intent, int flags, int startId) {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onStartCommand()");

			// Unlike the ringer and vibrate services, the toggle runs at once inside
			// onStartCommand with no initial delay.
			try {
				// Check for WRITE_SETTINGS permission
				if (!android.provider.Settings.System.canWrite(getApplicationContext())) {
					// Without the permission only a toast is shown. The refreshes below are still
					// scheduled.
					Logger.w(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation - WRITE_SETTINGS 권한 없음");
					Toast.makeText(getApplicationContext(), getString(R.string.text_onetap_error_write_settings), Toast.LENGTH_LONG).show();
					// 권한이 없으면 실제 설정 변경은 시도하지 않음
				}
				else if(mControllerRotation.isPhoneRotationTurnedOn() == 1) {
					// Only a reported value of 1 counts as on, the same rule the widget uses. Any
					// other value leads to turning rotation on.
					mControllerRotation.setPhoneRotationState(false);
					Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_rotation), Toast.LENGTH_LONG).show();
				}
				else {
					mControllerRotation.setPhoneRotationState(true);
					Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_rotation), Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
			
			// 시차 두고 업데이트
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						// refreshAllWidgets is called here, not the three numbered update helpers
						// the audio services use.
						Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRotation 1");
						try {
							CommonUtils.refreshAllWidgets(getApplicationContext());
						}
						catch(Exception e) {
							Logger.e(LOG_TAG1, LOG_TAG2, e);
						}
					},
					5000
			);
			
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRotation 2");
						try {
							CommonUtils.refreshAllWidgets(getApplicationContext());
						}
						catch(Exception e) {
							Logger.e(LOG_TAG1, LOG_TAG2, e);
						}
					},
					15000
			);
			
			// stopSelf runs right after posting. The two refresh tasks are already queued on the
			// main looper and use the application context.
			stopSelf();
			return START_NOT_STICKY;
		}
	}
	
	
	
	
	/**
	 * Toggle Brightness Service Class
	 */
	public static final class SettingsServiceBright extends Service {

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onCreate()");
			super.onCreate();
		}

		@Override
		public int onStartCommand(final Intent intent, int flags, int startId) {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onStartCommand()");

			try {
				// Check for WRITE_SETTINGS permission
				if (!android.provider.Settings.System.canWrite(getApplicationContext())) {
					// Without the permission only the toast appears, and the brightness mode is
					// left as it is.
					Logger.w(LOG_TAG1, LOG_TAG2, "SettingsServiceBright - WRITE_SETTINGS 권한 없음");
					Toast.makeText(getApplicationContext(), getString(R.string.text_onetap_error_write_settings), Toast.LENGTH_LONG).show();
					// 권한이 없으면 실제 설정 변경은 시도하지 않음
				}
				else {
					// 자동 밝기 체크
					int autoBrightnessState = 0;
		            try
		            {
		                // A missing mode leaves 0, which equals manual, so the else branch below
		                // turns automatic brightness on.
		                autoBrightnessState = android.provider.Settings.System.getInt(
		                    this.getContentResolver(),
		                    Settings.System.SCREEN_BRIGHTNESS_MODE
		                );
		            }
		            catch( android.provider.Settings.SettingNotFoundException e )
		            {
		            	Logger.e(LOG_TAG1, LOG_TAG2, e);
		            }

		            // Any value other than manual counts as auto, the same rule widgetDisplay
		            // uses, so the widget and this toggle agree on the current state.
		            boolean isAutoBrightness = autoBrightnessState != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

					// 자동 밝기를 끈다.
		            if(isAutoBrightness) {
		                // The toast is shown before the write, so it appears even if a putInt
		                // below throws.
		                Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_autobrightness), Toast.LENGTH_LONG).show();

		            	// Leaving auto mode sets manual mode and a fixed level of 128. The widget
		            	// then shows 50% with the mid icon, since 128 is at least 100 and below
		            	// 200.
		            	android.provider.Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		            	android.provider.Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		            }
		            // 자동 밝기를 켠다.
		            else {
		                Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_autobrightness), Toast.LENGTH_LONG).show();

		            	// Entering auto mode writes only the mode. The stored SCREEN_BRIGHTNESS
		            	// value stays as it was.
		            	android.provider.Settings.System.putInt(
		                    this.getContentResolver(),
		                    Settings.System.SCREEN_BRIGHTNESS_MODE,
		                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
		                );
		            }
				}
			}
			catch(Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
			
			// 시차 두고 업데이트
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBright 1");
						try {
							CommonUtils.refreshAllWidgets(getApplicationContext());
						}
						catch(Exception e) {
							Logger.e(LOG_TAG1, LOG_TAG2, e);
						}
					},
					5000
			);
			
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBright 2");
						try {
							CommonUtils.refreshAllWidgets(getApplicationContext());
						}
						catch(Exception e) {
							Logger.e(LOG_TAG1, LOG_TAG2, e);
						}
					},
					15000
			);
			
			// As in the rotation service, the refresh tasks are already queued before stopSelf
			// runs.
			stopSelf();
			return START_NOT_STICKY;
		}
	}
	

	
	
	/**
	 * Toggle Bluetooth Service Class
	 */
	public static final class SettingsServiceBluetooth extends Service {
		private ControllerBluetooth mControllerBluetooth;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceBluetooth onCreate()");
			super.onCreate();
			
			// Built once per service instance in onCreate and reused by each start command.
			mControllerBluetooth = new ControllerBluetooth(getApplicationContext());
		}

		@Override
		public int onStartCommand(final Intent intent, int flags, int startId) {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceBluetooth onStartCommand()");

			try {
				// Check for Android 13 (API 33) or higher
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceBluetooth - API 33+ 블루투스 설정 화면으로 이동");
					// From TIRAMISU this opens the system Bluetooth settings screen instead of
					// toggling. NEW_TASK is needed because the activity is started from a service.
					Intent bluetoothSettingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					bluetoothSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(bluetoothSettingsIntent);
				}
				else {
					// Toggle directly on older APIs
					if(mControllerBluetooth.isBluetoothTurnedOn()) {
						// On older releases the current state decides the direction, and a toast
						// reports the chosen action.
						mControllerBluetooth.disableBluetooth();
						Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_bluetooth), Toast.LENGTH_LONG).show();
					}
					else {
						mControllerBluetooth.enableBluetooth();
						Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_bluetooth), Toast.LENGTH_LONG).show();
					}
				}
			}
			catch(Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
			
			// 시차 두고 업데이트
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						// The refreshes are scheduled on both paths, including the one that only
						// opens the settings screen.
						Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBluetooth 1");
						try {
							CommonUtils.refreshAllWidgets(getApplicationContext());
						}
						catch(Exception e) {
							Logger.e(LOG_TAG1, LOG_TAG2, e);
						}
					},
					5000
			);
			
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBluetooth 2");
						try {
							CommonUtils.refreshAllWidgets(getApplicationContext());
						}
						catch(Exception e) {
							Logger.e(LOG_TAG1, LOG_TAG2, e);
						}
					},
					15000
			);
			
			stopSelf();
			return START_NOT_STICKY;
		}
	}
	
	
	/**
	 * Toggle Mobile Data Service Class
	 */
	public static final class SettingsServiceMobile extends Service {
		private DataConManager mDataConManager;
		
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile onCreate()");
			super.onCreate();
			
			// Built once in onCreate and used both to read the mobile-data state and to request
			// the opposite state.
			mDataConManager = new DataConManager(getApplicationContext());
		}

		@Override
		public int onStartCommand(final Intent intent, int flags, int startId) {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile onStartCommand()");

			try {
				// The current state decides the direction: enabled leads to switching off, and
				// disabled leads to switching on. An exception from either call skips the toast
				// but not the refreshes.
				if(mDataConManager.getMobileDataEnabled(getApplicationContext())) {
					Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile here : 12");
					mDataConManager.switchMobileEnableState(false);
					Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_mobiledata), Toast.LENGTH_LONG).show();
				}
				else {
					Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile here : 11");
					mDataConManager.switchMobileEnableState(true);
					Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_mobiledata), Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception e) {
				Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile here : Exception");
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}

			// 시차 두고 업데이트
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						// Exceptions in these two refresh tasks are caught and dropped without
						// logging.
						Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceMobile 1");
						try {
							CommonUtils.refreshAllWidgets(getApplicationContext());
						}
						catch(Exception e) {
						}
					},
					5000
			);
			
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceMobile 2");
						try {
							CommonUtils.refreshAllWidgets(getApplicationContext());
						}
						catch(Exception e) {
						}
					},
					15000
			);
			
			stopSelf();
			return START_NOT_STICKY;
		}
	}
	
	
	
	
	
	/**
	 * Toggle Wifi Service Class
	 */
	public static final class SettingsServiceWifi extends Service {
		private ControllerWifi mControllerWifi;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceWifi onCreate()");
			super.onCreate();
			
			mControllerWifi = new ControllerWifi(getApplicationContext());
		}

		@Override
		public int onStartCommand(final Intent intent, int flags, int startId) {
			Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceWifi onStartCommand()");

			try {
				// Same pattern: read whether Wi-Fi is on, request the opposite, and show the
				// matching toast.
				if(mControllerWifi.isWifiEnabled() == true) {
					mControllerWifi.disableWifi();
					Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_wifi), Toast.LENGTH_LONG).show();
				}
				else {
					mControllerWifi.enableWifi();
					Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_wifi), Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}

			// 시차 두고 업데이트
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						// Two full-widget refreshes, 5 and 15 seconds after the start command.
						// stopSelf below runs before either of them.
						Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceWifi 1");
						try {
							CommonUtils.refreshAllWidgets(getApplicationContext());
						}
						catch(Exception e) {
							Logger.e(LOG_TAG1, LOG_TAG2, e);
						}
					},
					5000
			);
			
			new Handler(Looper.getMainLooper()).postDelayed(
					() -> {
						Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceWifi 2");
						try {
							CommonUtils.refreshAllWidgets(getApplicationContext());
						}
						catch(Exception e) {
							Logger.e(LOG_TAG1, LOG_TAG2, e);
						}
					},
					15000
			);
			
			// Each start command toggles once and calls stopSelf. The service returns NOT_STICKY,
			// so it is not restarted on its own after a kill.
			stopSelf();
			return START_NOT_STICKY;
		}
	}
	
}
