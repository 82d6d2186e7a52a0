/*
 * Keeps a home-screen widget of five toggle tiles (Wi-Fi, mobile data, Bluetooth, GPS, airplane
 * mode) in step with the device. The system calls onUpdate directly or through onReceive's update
 * branch, and onUpdate hands the widget ids to WidgetUpdateService01 and schedules a repeating
 * alarm that starts that service at the interval stored in preferences. refreshWidgetViews reads
 * each state object and redraws every instance, and onReceive also runs it directly when a
 * CLICK_RELOAD broadcast arrives. The static fields are shared by all calls in the process:
 * onUpdate sets appWidgetManager, and refreshWidgetViews fills it lazily if onUpdate has not run
 * yet.
 */
package com.tordaro.SmartQuickSettings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tordaro.SmartQuickSettings.state.AirplaneModeState;
import com.tordaro.SmartQuickSettings.state.BluetoothState;
import com.tordaro.SmartQuickSettings.state.GpsState;
import com.tordaro.SmartQuickSettings.state.MobileDataState;
import com.tordaro.SmartQuickSettings.state.WifiState;

import java.util.Calendar;

public class WidgetProvider01 extends AppWidgetProvider {
	static final String TAG = "WidgetProvider01";
	/**
	 * Custom broadcast action; onReceive answers it with a toast and an immediate redraw instead
	 * of waiting for the alarm.
	 */
	static final String CLICK_RELOAD = "CLICK_RELOAD";
	/**
	 * Static so the value outlives a single provider object, since the system creates a new
	 * receiver object for each broadcast; onUpdate stores it and refreshWidgetViews reuses it.
	 */
	private static AppWidgetManager appWidgetManager;
	/**
	 * These state fields are replaced on every refreshWidgetViews call and hold the states from
	 * the last reading, not a live view.
	 */
	private static WifiState wifiState;
	private static MobileDataState mobileDataState;
	private static BluetoothState bluetoothState;
	private static GpsState gpsState;
	private static AirplaneModeState airplaneModeState;

	/**
	 * Rebuilds the whole widget from the current states and pushes it to every WidgetProvider01
	 * instance at once. If onUpdate has not yet run in this process, appWidgetManager is fetched
	 * from the context here.
	 */
	public static void refreshWidgetViews(Context context)
	{
		AppLog.debug(TAG, "SmartQuickSettings", "xmlViewParser()");

		try {
			// Fresh state objects are built on each call so isEnabled reflects the device now
			// rather than a reading from an earlier refresh.
			wifiState = new WifiState(context);
			mobileDataState = new MobileDataState(context);
			bluetoothState = new BluetoothState(context);
			gpsState = new GpsState(context);
			airplaneModeState = new AirplaneModeState(context);

			boolean isWifiEnabled = wifiState.isEnabled();
			boolean isMobileEnabled = mobileDataState.isEnabled();
			boolean isBluetoothEnabled = bluetoothState.isEnabled();
			boolean isGpsEnabled = gpsState.isEnabled();
			boolean isAirplaneEnabled = airplaneModeState.isEnabled();

			AppLog.debug(TAG, "SmartQuickSettings", "xmlViewParser() isWifiEnabled:" + isWifiEnabled);
			AppLog.debug(TAG, "SmartQuickSettings", "xmlViewParser() isMobileEnabled:" + isMobileEnabled);
			AppLog.debug(TAG, "SmartQuickSettings", "xmlViewParser() isBluetoothEnabled:" + isBluetoothEnabled);
			AppLog.debug(TAG, "SmartQuickSettings", "xmlViewParser() isGpsEnabled:" + isGpsEnabled);

			// Each branch below picks the on or off icon and colours the label white when enabled
			// and gray when not. For example, Wi-Fi off gives ic_wifi with a gray textView01.
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout01);
			// Updating by ComponentName instead of by widget id pushes the same views to every
			// placed instance of this provider.
			ComponentName widget = new ComponentName(context, WidgetProvider01.class);
			if (isWifiEnabled) {
				rv.setImageViewResource(R.id.imageView01, R.drawable.ic_wifi_on);
				rv.setTextColor(R.id.textView01, Color.WHITE);
			} else {
				rv.setImageViewResource(R.id.imageView01, R.drawable.ic_wifi);
				rv.setTextColor(R.id.textView01, Color.GRAY);
			}
			if (isMobileEnabled) {
				rv.setImageViewResource(R.id.imageView02, R.drawable.ic_network_on);
				rv.setTextColor(R.id.textView02, Color.WHITE);
			} else {
				rv.setImageViewResource(R.id.imageView02, R.drawable.ic_network_off);
				rv.setTextColor(R.id.textView02, Color.GRAY);
			}
			if (isBluetoothEnabled) {
				rv.setImageViewResource(R.id.imageView03, R.drawable.ic_bluetooth_on);
				rv.setTextColor(R.id.textView03, Color.WHITE);
			} else {
				rv.setImageViewResource(R.id.imageView03, R.drawable.ic_bluetooth_off);
				rv.setTextColor(R.id.textView03, Color.GRAY);
			}
			if (isGpsEnabled) {
				rv.setImageViewResource(R.id.imageView04, R.drawable.ic_gps_on);
				rv.setTextColor(R.id.textView04, Color.WHITE);
			} else {
				rv.setImageViewResource(R.id.imageView04, R.drawable.ic_gps_off);
				rv.setTextColor(R.id.textView04, Color.GRAY);
			}
			if (isAirplaneEnabled) {
				rv.setImageViewResource(R.id.imageView05, R.drawable.ic_air_on);
				rv.setTextColor(R.id.textView05, Color.WHITE);
			} else {
				rv.setImageViewResource(R.id.imageView05, R.drawable.ic_air_off);
				rv.setTextColor(R.id.textView05, Color.GRAY);
			}

			// Every image, label and layout of all five tiles gets the same PendingIntent, so any
			// tap opens MainActivity rather than toggling a setting. FLAG_ACTIVITY_NEW_TASK is
			// needed because the launch comes from outside an activity, and CLEAR_TOP brings an
			// existing MainActivity to the front instead of stacking a new one.
			if (true) {
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				rv.setOnClickPendingIntent(R.id.imageView01, pendingIntent);
				rv.setOnClickPendingIntent(R.id.textView01, pendingIntent);
				rv.setOnClickPendingIntent(R.id.linearLayout01, pendingIntent);
				rv.setOnClickPendingIntent(R.id.imageView02, pendingIntent);
				rv.setOnClickPendingIntent(R.id.textView02, pendingIntent);
				rv.setOnClickPendingIntent(R.id.linearLayout02, pendingIntent);
				rv.setOnClickPendingIntent(R.id.imageView03, pendingIntent);
				rv.setOnClickPendingIntent(R.id.textView03, pendingIntent);
				rv.setOnClickPendingIntent(R.id.linearLayout03, pendingIntent);
				rv.setOnClickPendingIntent(R.id.imageView04, pendingIntent);
				rv.setOnClickPendingIntent(R.id.textView04, pendingIntent);
				rv.setOnClickPendingIntent(R.id.linearLayout04, pendingIntent);
				rv.setOnClickPendingIntent(R.id.imageView05, pendingIntent);
				rv.setOnClickPendingIntent(R.id.textView05, pendingIntent);
				rv.setOnClickPendingIntent(R.id.linearLayout05, pendingIntent);
			}

			// Covers calls such as a CLICK_RELOAD that arrive before onUpdate has stored a manager
			// in this process.
			if (appWidgetManager == null) {
				appWidgetManager = AppWidgetManager.getInstance(context);
			}
			appWidgetManager.updateAppWidget(widget, rv);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the last instance is removed. It sets MainActivity to the enabled state, the same
	 * state onEnabled sets, and DONT_KILL_APP keeps the process running while the setting changes.
	 */
	@Override
	public void onDisabled(Context context) {
		AppLog.debug(TAG, "SmartQuickSettings", "AppWidgetProvider onDisabled");

		ComponentName componentNameToUnblock = new ComponentName("com.tordaro.SmartQuickSettings", "com.tordaro.SmartQuickSettings.MainActivity");
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(componentNameToUnblock,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onEnabled(Context context) {
		AppLog.debug(TAG, "SmartQuickSettings", "AppWidgetProvider onEnabled");

		ComponentName componentNameToUnblock = new ComponentName("com.tordaro.SmartQuickSettings", "com.tordaro.SmartQuickSettings.MainActivity");
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(componentNameToUnblock,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Routes each system widget action itself instead of relying on AppWidgetProvider's default
	 * dispatch; any action not matched below falls through to super.onReceive.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.info(TAG, "SmartQuickSettings", "onReceive()");

		String action = intent.getAction();

		if (action.equals(CLICK_RELOAD)) {
			AppLog.info(TAG, "SmartQuickSettings", "ACTION_CLICK_RELOAD");
			Toast.makeText(context, "Data Collecting", Toast.LENGTH_SHORT).show();
			// The redraw runs synchronously on the receiver's thread right after the toast is
			// shown.
			refreshWidgetViews(context);
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			AppLog.info(TAG, "SmartQuickSettings", "ACTION_APPWIDGET_UPDATE");
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int[] appwidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				// An update with no ids or an empty array is dropped, so this branch never calls
				// onUpdate with an empty list.
				if ((appwidgetIds != null) && (appwidgetIds.length > 0)) {
					onUpdate(context, AppWidgetManager.getInstance(context), appwidgetIds);
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			AppLog.info(TAG, "SmartQuickSettings", "ACTION_APPWIDGET_DELETED");
			final Bundle extras = intent.getExtras();
			// Only a single id is read; when the extra is absent, the INVALID_APPWIDGET_ID default
			// skips onDeleted.
			final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				final int[] appWidgetIds = new int[] { appWidgetId };
				onDeleted(context, appWidgetIds);
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			AppLog.info(TAG, "SmartQuickSettings", "ACTION_APPWIDGET_ENABLED");
			onEnabled(context);
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			AppLog.info(TAG, "SmartQuickSettings", "ACTION_APPWIDGET_DISABLED");
			onDisabled(context);
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Schedules the periodic refresh; no views are rebuilt here.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager mAppWidgetManager, int[] appWidgetIds) {
		AppLog.debug(TAG, "SmartQuickSettings", "onUpdate()");
		super.onUpdate(context, mAppWidgetManager, appWidgetIds);
		AppLog.info(TAG, "SmartQuickSettings", "onUpdate");

		// Get all ids

		if (appWidgetIds == null) {
			// With no ids given, all ids for this provider are fetched. If that also yields null,
			// the method returns before touching the alarm.
			appWidgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider01.class));
		}
		if (appWidgetIds == null) {
			AppLog.info(TAG, "SmartQuickSettings", "onUpdate appwidgetIds is null");
			return;
		}

		// The assignment goes through this although the field is static, so every later
		// refreshWidgetViews call in the process reuses this manager.
		this.appWidgetManager = mAppWidgetManager;

		// The service gets the context and ids before the alarm is set, because the alarm below
		// starts the service at once.
		WidgetUpdateService01.setContextAndWidgetIds(context, appWidgetIds);
		AppLog.info(TAG, "SmartQuickSettings", "StartUpdate()");

		// Get the pending intent of the service that will be started by an
		// alarm
		Intent intent = new Intent(context, WidgetUpdateService01.class);
		// Request code 0 and the same explicit intent give the same PendingIntent on each call, so
		// setRepeating below replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

		if (pendingIntent == null) {
			AppLog.info(TAG, "SmartQuickSettings", "pendingIntent is null");
		} else {
			AppLog.info(TAG, "SmartQuickSettings", "pendingIntent is not null");
		}

		// Start service from now, repeating at the preferred refresh interval
		Calendar cal = Calendar.getInstance();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The interval is stored as a string in milliseconds, and the default "600000" gives a
		// ten-minute period. A non-numeric value makes parseInt throw NumberFormatException, which
		// is not caught here.
		String preferenceWidgetRefreshTime = preferences.getString("PREFERENCE_WIDGET_REFRESH_TIME", "600000");
		AppLog.info(TAG, "SmartQuickSettings", "preferenceWidgetRefreshTime : " + preferenceWidgetRefreshTime);

		int widgetRefreshTime = Integer.parseInt(preferenceWidgetRefreshTime);

		// RTC fires against wall-clock time without waking the device. Because cal holds the
		// current time, the service starts immediately and then every widgetRefreshTime ms.
		am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), widgetRefreshTime, pendingIntent);
	}
}
