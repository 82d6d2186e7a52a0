/*
 * A variant of the toggle widget in which tapping a tile acts on that setting instead of only
 * opening the app. A CLICK_RELOAD broadcast reads the Wi-Fi, mobile data, Bluetooth and GPS states
 * and redraws every instance. The same redraw binds the first three tiles to nested services that
 * carry the tile kind and its drawn state, and each service posts a toggle runnable after 100 ms
 * and then stops itself. The GPS tile opens the system location settings and the fifth tile opens
 * MainActivity. onUpdate schedules WidgetUpdateService01 every 20 seconds, and SettingsService2
 * and SettingsService3 overwrite the static state fields.
 */
package com.tordaro.SmartQuickSettings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tordaro.SmartQuickSettings.state.BluetoothState;
import com.tordaro.SmartQuickSettings.state.GpsState;
import com.tordaro.SmartQuickSettings.state.MobileDataState;
import com.tordaro.SmartQuickSettings.state.WifiState;

import java.util.Calendar;

public class WidgetProvider01b extends AppWidgetProvider {
	/**
	 * Same tag value as WidgetProvider01, so log lines from the two providers cannot be told apart
	 * by tag.
	 */
	static final String TAG = "WidgetProvider01";
	static final String CLICK_RELOAD = "CLICK_RELOAD";
	/**
	 * These fields are package-visible and static. SettingsService2 and SettingsService3 write to
	 * them in onCreate, while SettingsService1 declares its own.
	 */
	static WifiState wifiState;
	static MobileDataState mobileDataState;
	static BluetoothState bluetoothState;
	static GpsState gpsState;
	private static AppWidgetManager appWidgetManager;

	/**
	 * Both lifecycle callbacks set MainActivity to the enabled state, so MainActivity stays
	 * enabled whether the first instance is added or the last one is removed.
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
	 * Handles the system widget actions by hand and redraws inline for CLICK_RELOAD rather than
	 * through a shared helper; unmatched actions go to super.onReceive.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.info(TAG, "SmartQuickSettings", "onReceive()");

		String action = intent.getAction();

		if (action.equals(CLICK_RELOAD)) {
			AppLog.info(TAG, "SmartQuickSettings", "ACTION_CLICK_RELOAD");
			Toast.makeText(context, "Data Collecting", Toast.LENGTH_SHORT).show();
			/* Data Update */
			AppLog.debug(TAG, "SmartQuickSettings", "xmlViewParser()");

			// New state objects are built on every reload so each tile reflects the device now;
			// the booleans are also stored in the click intents below.
			wifiState = new WifiState(context);
			mobileDataState = new MobileDataState(context);
			bluetoothState = new BluetoothState(context);
			gpsState = new GpsState(context);

			boolean isWifiEnabled = wifiState.isEnabled();
			boolean isMobileEnabled = mobileDataState.isEnabled();
			boolean isBluetoothEnabled = bluetoothState.isEnabled();
			boolean isGpsEnabled = gpsState.isEnabled();

			AppLog.debug(TAG, "SmartQuickSettings", "xmlViewParser() isWifiEnabled:" + isWifiEnabled);
			AppLog.debug(TAG, "SmartQuickSettings", "xmlViewParser() isMobileEnabled:" + isMobileEnabled);
			AppLog.debug(TAG, "SmartQuickSettings", "xmlViewParser() isBluetoothEnabled:" + isBluetoothEnabled);
			AppLog.debug(TAG, "SmartQuickSettings", "xmlViewParser() isGpsEnabled:" + isGpsEnabled);

			try {
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout01);
				// The manager is looked up from the context, so it is available before onUpdate has
				// run.
				ComponentName widget = new ComponentName(context, WidgetProvider01b.class);
				// Each tile shows the on icon with a white label when enabled, and otherwise the
				// off icon with a gray label. For example, mobile data off gives ic_network_off
				// and a gray textView02.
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

				// The tile's kind and the state read above go in as extras. Each service class is
				// a different component, so request code 0 does not make the three PendingIntents
				// collide. Extras are not part of PendingIntent matching, so FLAG_UPDATE_CURRENT
				// is what replaces the old quickStatus with the new one on each reload. Only the
				// layout takes the tap on this tile.
				if (true) {
					Intent intent1 = new Intent(context, SettingsService1.class);
					intent1.putExtra("quickKind", "wifi");
					intent1.putExtra("quickStatus", isWifiEnabled);
					PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
					rv.setOnClickPendingIntent(R.id.linearLayout01, pendingIntent);
				}

				// Works like the Wi-Fi tile but targets SettingsService2, and again only the
				// layout, not the image or the label, takes the tap.
				if (true) {
					Intent intent2 = new Intent(context, SettingsService2.class);
					intent2.putExtra("quickKind", "mobile");
					intent2.putExtra("quickStatus", isMobileEnabled);
					PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
					rv.setOnClickPendingIntent(R.id.linearLayout02, pendingIntent);
				}

				// Bluetooth binds the same PendingIntent to its image, label and layout, so a tap
				// on any part reaches SettingsService3.
				if (true) {
					Intent intent3 = new Intent(context, SettingsService3.class);
					intent3.putExtra("quickKind", "bluetooth");
					intent3.putExtra("quickStatus", isBluetoothEnabled);
					PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
					rv.setOnClickPendingIntent(R.id.imageView03, pendingIntent);
					rv.setOnClickPendingIntent(R.id.textView03, pendingIntent);
					rv.setOnClickPendingIntent(R.id.linearLayout03, pendingIntent);
				}

				// GPS is not toggled in place. The tap opens the system location settings screen,
				// and FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps that screen out of the recent-apps
				// list.
				if (true) {
					Intent intent2 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent2.setFlags(intent2.getFlags() | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, 0);
					rv.setOnClickPendingIntent(R.id.imageView04, pendingIntent);
					rv.setOnClickPendingIntent(R.id.textView04, pendingIntent);
					rv.setOnClickPendingIntent(R.id.linearLayout04, pendingIntent);
				}

				// No state is read for the fifth tile. Its label is always white, its icon stays
				// as the layout defines it, and any tap opens MainActivity with NEW_TASK and
				// CLEAR_TOP.
				if (true) {
					rv.setTextColor(R.id.textView05, Color.WHITE);
					Intent intent1 = new Intent(context, MainActivity.class);
					intent1.setFlags(intent1.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, 0);
					rv.setOnClickPendingIntent(R.id.imageView05, pendingIntent);
					rv.setOnClickPendingIntent(R.id.textView05, pendingIntent);
					rv.setOnClickPendingIntent(R.id.linearLayout05, pendingIntent);
				}

				// Updating by ComponentName sends the views to every placed instance of
				// WidgetProvider01b at once.
				AppWidgetManager.getInstance(context).updateAppWidget(widget, rv);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			AppLog.info(TAG, "SmartQuickSettings", "ACTION_APPWIDGET_UPDATE");
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int[] appwidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				// Updates with null or empty id arrays never reach onUpdate.
				if ((appwidgetIds != null) && (appwidgetIds.length > 0)) {
					onUpdate(context, AppWidgetManager.getInstance(context), appwidgetIds);
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			AppLog.info(TAG, "SmartQuickSettings", "ACTION_APPWIDGET_DELETED");
			final Bundle extras = intent.getExtras();
			// Only one id is taken from the deleted broadcast; the INVALID_APPWIDGET_ID default
			// means onDeleted is skipped when the extra is missing.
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
	 * Schedules the repeating service start. Unlike WidgetProvider01, the period here does not
	 * come from the stored preference.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager mAppWidgetManager, int[] appWidgetIds) {
		AppLog.debug(TAG, "SmartQuickSettings", "onUpdate()");
		super.onUpdate(context, mAppWidgetManager, appWidgetIds);
		AppLog.info(TAG, "SmartQuickSettings", "onUpdate");

		// Get all ids

		if (appWidgetIds == null) {
			// When no ids are passed, the fallback asks for the ids of the WidgetProvider01
			// component, not of this class.
			appWidgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider01.class));
		}
		if (appWidgetIds == null) {
			AppLog.info(TAG, "SmartQuickSettings", "onUpdate appwidgetIds is null");
			return;
		}

		appWidgetManager = mAppWidgetManager;

		// The context and ids are handed to WidgetUpdateService01 before scheduling, since the
		// alarm's first run is immediate.
		WidgetUpdateService01.setContextAndWidgetIds(context, appWidgetIds);
		AppLog.info(TAG, "SmartQuickSettings", "StartUpdate()");

		// Get the pending intent of the service that will be started by an
		// alarm
		Intent intent = new Intent(context, WidgetUpdateService01.class);
		// The same explicit intent and request code 0 on each call yield one PendingIntent, so
		// each setRepeating replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

		if (pendingIntent == null) {
			AppLog.info(TAG, "SmartQuickSettings", "pendingIntent is null");
		} else {
			AppLog.info(TAG, "SmartQuickSettings", "pendingIntent is not null");
		}

		// Start service every 20 seconds from now; the preferred refresh time is only logged
		Calendar cal = Calendar.getInstance();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is read only for this log line; its default of 600000 ms does not affect
		// the schedule.
		AppLog.info(TAG, "SmartQuickSettings", "preferenceWidgetRefreshTime : " + preferences.getString("PREFERENCE_WIDGET_REFRESH_TIME", "600000"));

		// A fixed period of 20000 ms means the service starts now and then every 20 seconds on the
		// RTC clock, which does not wake a sleeping device.
		int widgetRefreshTime = 20000;

		am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), widgetRefreshTime, pendingIntent);
	}

	/**
	 * Started by the Wi-Fi tile. Its static fields shadow the outer class's, so onCreate here
	 * fills its own copies rather than WidgetProvider01b's.
	 */
	public final static class SettingsService1 extends Service {
		static WifiState wifiState;
		private static MobileDataState mobileDataState;
		private static BluetoothState bluetoothState;
		private static GpsState gpsState;
		/**
		 * The no-argument Handler binds to the looper of the thread that creates the service, so
		 * posted runnables run on that thread.
		 */
		private Handler handler = new Handler();

		/**
		 * The service is only ever started, never bound, so binding returns null.
		 */
		@Override
		final public IBinder onBind(Intent intent) {
			AppLog.info(TAG, "SmartQuickSettings", "onBind()");
			return null;
		}

		@Override
		final public void onCreate() {
			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService onCreate()");
			super.onCreate();
			wifiState = new WifiState(getApplicationContext());
			mobileDataState = new MobileDataState(getApplicationContext());
			bluetoothState = new BluetoothState(getApplicationContext());
			gpsState = new GpsState(getApplicationContext());
		}

		@Override
		final public int onStartCommand(Intent intent, int flags, int startId) {
			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService onStartCommand()");
			// Reads the extras set in the widget's PendingIntent; quickStatus falls back to false
			// if it is absent, and quickKind is only logged.
			String getKind = intent.getExtras().getString("quickKind");
			boolean getStatus = intent.getExtras().getBoolean("quickStatus", false);

			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService1 getKind:" + getKind);
			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService1 getStatus:" + getStatus);

			// The toggle is posted to run 100 ms later with the status as it was when the widget
			// was drawn. stopSelf is requested right away, before the runnable runs, and the
			// runnable keeps this service as its context.
			handler.postDelayed(new WifiToggleRunnable(this, getStatus), 100);
			stopSelf();
			return START_STICKY;
		}

		/**
		 * Returning false means onRebind is not called for later binds.
		 */
		@Override
		final public boolean onUnbind(Intent intent) {
			AppLog.info(TAG, "SmartQuickSettings", "onUnbind()");
			return false;
		}
	}


	/**
	 * Started by the mobile data tile. It declares no state fields, so onCreate assigns the outer
	 * WidgetProvider01b static fields and replaces whatever the last reload stored there.
	 */
	public final static class SettingsService2 extends Service {
		private Handler handler = new Handler();

		@Override
		final public IBinder onBind(Intent intent) {
			AppLog.info(TAG, "SmartQuickSettings", "onBind()");
			return null;
		}

		@Override
		final public void onCreate() {
			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService onCreate()");
			super.onCreate();
			wifiState = new WifiState(getApplicationContext());
			mobileDataState = new MobileDataState(getApplicationContext());
			bluetoothState = new BluetoothState(getApplicationContext());
			gpsState = new GpsState(getApplicationContext());
		}

		@Override
		final public int onStartCommand(Intent intent, int flags, int startId) {
			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService onStartCommand()");
			String getKind = intent.getExtras().getString("quickKind");
			boolean getStatus = intent.getExtras().getBoolean("quickStatus", false);

			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService getKind:" + getKind);
			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService getStatus:" + getStatus);

			// Follows the same flow as SettingsService1: the mobile toggle runs 100 ms later with
			// the drawn state, after stopSelf has already been requested.
			handler.postDelayed(new MobileToggleRunnable(this, getStatus), 100);
			stopSelf();
			return START_STICKY;
		}

		@Override
		final public boolean onUnbind(Intent intent) {
			AppLog.info(TAG, "SmartQuickSettings", "onUnbind()");
			return false;
		}
	}


	/**
	 * Started by the Bluetooth tile; like SettingsService2, its onCreate overwrites the outer
	 * class's static state fields.
	 */
	public final static class SettingsService3 extends Service {
		private Handler handler = new Handler();

		@Override
		final public IBinder onBind(Intent intent) {
			AppLog.info(TAG, "SmartQuickSettings", "onBind()");
			return null;
		}

		@Override
		final public void onCreate() {
			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService onCreate()");
			super.onCreate();
			wifiState = new WifiState(getApplicationContext());
			mobileDataState = new MobileDataState(getApplicationContext());
			bluetoothState = new BluetoothState(getApplicationContext());
			gpsState = new GpsState(getApplicationContext());
		}

		@Override
		final public int onStartCommand(Intent intent, int flags, int startId) {
			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService onStartCommand()");
			String getKind = intent.getExtras().getString("quickKind");
			boolean getStatus = intent.getExtras().getBoolean("quickStatus", false);

			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService getKind:" + getKind);
			AppLog.debug(TAG, "SmartQuickSettings", "SettingsService getStatus:" + getStatus);

			// Posts the Bluetooth toggle after 100 ms with the state the tile showed, then asks
			// the service to stop.
			handler.postDelayed(new BluetoothToggleRunnable(this, getStatus), 100);
			stopSelf();
			return START_STICKY;
		}

		@Override
		final public boolean onUnbind(Intent intent) {
			AppLog.info(TAG, "SmartQuickSettings", "onUnbind()");
			return false;
		}
	}
}
