/*
 * Renders a home-screen quick-settings widget and handles its taps. updateWidget reads the current
 * state of Wi-Fi, mobile data, Bluetooth, GPS, airplane mode, ringer, vibrate, rotation and screen
 * brightness, and draws each tile lit or greyed in a RemoteViews. Tappable tiles are wired through
 * PendingIntents either to one of the nested toggle services or to MainActivity. Each toggle
 * service flips one setting in onStartCommand, shows a toast, stops itself and schedules two
 * delayed passes through WidgetRefresher so the widget redraws with the new state. onReceive and
 * onUpdate route update broadcasts to updateWidget for every instance of this provider.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.analytics.d;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.classes.AirplaneModeHelper;
import com.tordaro.SmartQuickSettings.classes.BluetoothHelper;
import com.tordaro.SmartQuickSettings.classes.GpsHelper;
import com.tordaro.SmartQuickSettings.classes.RotationHelper;
import com.tordaro.SmartQuickSettings.classes.WifiHelper;
import com.tordaro.SmartQuickSettings.classes.MobileDataHelper;
import com.tordaro.SmartQuickSettings.util.DeviceVersion;
import com.tordaro.SmartQuickSettings.util.WidgetRefresher;
import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * Widget provider whose static fields are shared across calls: every updateWidget call overwrites
 * them, and onReceive and onUpdate also reassign appContext.
 */
public class WidgetProviderNew extends AppWidgetProvider {

	/**
	 * Holds the application context after updateWidget runs, but onReceive and onUpdate overwrite
	 * it with whatever context the broadcast arrived on, so which one it holds depends on which
	 * entry point ran last.
	 */
	static Context appContext;
	/**
	 * These helper references are rebuilt on each updateWidget call rather than cached, so every
	 * redraw reads fresh state through new instances.
	 */
	private static WifiHelper wifiHelper;
	private static MobileDataHelper mobileDataHelper;
	private static BluetoothHelper bluetoothHelper;
	private static GpsHelper gpsHelper;
	private static AirplaneModeHelper airplaneModeHelper;
	private static AudioManager audioManager;
	private static RotationHelper rotationHelper;

	// Method to update a widget
	public static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int id) {
		Logger.debug("WidgetProviderNew", "QuickSettings",
				"widgetDisplay() - appWidgetId : " + id);

		// Any exception not caught by an inner block lands in the outer catch, and updateAppWidget
		// at the end is then skipped, so the widget keeps showing its previous views.
		try {
			// Init
			appContext = context.getApplicationContext();
			// Constructed before any state is read, because every isEnabled call below goes
			// through these freshly assigned statics.
			wifiHelper = new WifiHelper(appContext);
			mobileDataHelper = new MobileDataHelper(appContext);
			bluetoothHelper = new BluetoothHelper(appContext);
			gpsHelper = new GpsHelper(appContext);
			airplaneModeHelper = new AirplaneModeHelper(appContext);
			rotationHelper = new RotationHelper(appContext);
			audioManager = (AudioManager) appContext
					.getSystemService(Context.AUDIO_SERVICE);

			boolean isEnabledBTMode = false;
			boolean isEnabledWIFIMode = false;
			boolean isEnabledPDAMode = false;
			boolean isEnabledGPSMode = false;
			boolean isEnabledAp = false;

			// All five states are read once, up front, so each tile below is drawn from one
			// snapshot instead of calling the helpers again per view.
			isEnabledWIFIMode = wifiHelper.isEnabled();
			isEnabledPDAMode = mobileDataHelper.isEnabled();
			isEnabledBTMode = bluetoothHelper.isEnabled();
			isEnabledGPSMode = gpsHelper.isEnabled();
			isEnabledAp = airplaneModeHelper.isEnabled();

			// Set the onClick() and display the images
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout_new);

			// ////////////////////////////////////////////////////////
			// Updating the status of the widget according to the current settings
			// ////////////////////////////////////////////////////////
			if (isEnabledWIFIMode) {
				// Each tile follows the same rule: an "on" drawable with white label text when
				// enabled, an "off" drawable with grey text otherwise.
				updateViews.setImageViewResource(R.id.imageView01,
						R.drawable.settings_wifi_on);
				updateViews.setTextColor(R.id.textView01, Color.WHITE);
			} else {
				updateViews.setImageViewResource(R.id.imageView01,
						R.drawable.settings_wifi_off);
				updateViews.setTextColor(R.id.textView01,
						Color.GRAY);
			}
			if (isEnabledPDAMode) {
				updateViews.setImageViewResource(R.id.imageView02,
						R.drawable.settings_mobile_on);
				updateViews.setTextColor(R.id.textView02, Color.WHITE);
			} else {
				updateViews.setImageViewResource(R.id.imageView02,
						R.drawable.settings_mobile_off);
				updateViews.setTextColor(R.id.textView02,
						Color.GRAY);
			}
			if (isEnabledBTMode) {
				updateViews.setImageViewResource(R.id.imageView03,
						R.drawable.settings_bluetooth_on);
				updateViews.setTextColor(R.id.textView03, Color.WHITE);
			} else {
				updateViews.setImageViewResource(R.id.imageView03,
						R.drawable.settings_bluetooth_off);
				updateViews.setTextColor(R.id.textView03,
						Color.GRAY);
			}

			if (isEnabledGPSMode) {
				updateViews.setImageViewResource(R.id.imageView04,
						R.drawable.settings_gps_on);
				updateViews.setTextColor(R.id.textView04, Color.WHITE);
			} else {
				updateViews.setImageViewResource(R.id.imageView04,
						R.drawable.settings_gps_off);
				updateViews.setTextColor(R.id.textView04,
						Color.GRAY);
			}
			
			// Air plane
			if (isEnabledAp) {
				updateViews.setImageViewResource(R.id.imageView05,
						R.drawable.settings_airplan_on);
				updateViews.setTextColor(R.id.textView05,
						Color.WHITE);
			} else {
				updateViews.setImageViewResource(R.id.imageView05,
						R.drawable.settings_airplan_off);
				updateViews.setTextColor(R.id.textView05,
						Color.GRAY);
			}
			// Ringer
			try {
				// Lit only in RINGER_MODE_NORMAL; both vibrate and silent show it off. If
				// getRingerMode throws, the exception is swallowed and no image or colour is set
				// for this tile in this RemoteViews.
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					updateViews.setImageViewResource(R.id.imageView11,
							R.drawable.settings_ring_on);
					updateViews.setTextColor(R.id.textView11,
							Color.WHITE);
				} else {
					updateViews.setImageViewResource(R.id.imageView11,
							R.drawable.settings_ring_off);
					updateViews.setTextColor(R.id.textView11,
							Color.GRAY);
				}
			} catch (Exception ex) {
			}
			// Vibrate
			try {
				// Lit only in RINGER_MODE_VIBRATE, so together with the ringer tile at most one of
				// the two is lit; in silent mode both are grey.
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
					updateViews.setImageViewResource(R.id.imageView12,
							R.drawable.settings_vibrate_on);
					updateViews.setTextColor(R.id.textView12,
							Color.WHITE);
				} else {
					updateViews.setImageViewResource(R.id.imageView12,
							R.drawable.settings_vibrate_off);
					updateViews.setTextColor(R.id.textView12,
							Color.GRAY);
				}
			} catch (Exception ex) {
			}
			// Rotation
			int mRotationStatus = rotationHelper.getRotationStatus();
			// Only a status of exactly 1 counts as on; every other value, including any error code
			// the helper might return, draws the off icon. This call sits outside an inner try, so
			// an exception here aborts the whole update.
			if (mRotationStatus == 1) {
				updateViews.setImageViewResource(R.id.imageView13,
						R.drawable.settings_rotation_on);
				updateViews.setTextColor(R.id.textView13,
						Color.WHITE);
			} else {
				updateViews.setImageViewResource(R.id.imageView13,
						R.drawable.settings_rotation_off);
				updateViews.setTextColor(R.id.textView13,
						Color.GRAY);
			}
			// Brightness
			boolean is_auto_brightness_on = false;
			try {
				// A brightness mode of 0 means manual and any other value means automatic. If the
				// setting is missing, the flag stays false and the tile is drawn as manual.
				if (android.provider.Settings.System.getInt(
						context.getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == 0) {
					is_auto_brightness_on = false;
				} else {
					is_auto_brightness_on = true;
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			String mode = "";
			if (is_auto_brightness_on) {
				// Auto Mode
				mode = context
						.getString(R.string.list_detail_bright_mode_a);
			} else {
				// Manual Mode
				mode = context
						.getString(R.string.list_detail_bright_mode_b);
			}
			// Stays 0 if the setting is not found, which the code below shows as "0%" and, in
			// manual mode, the low icon.
			int c_brightness = 0;
			try {
				c_brightness = Settings.System.getInt(
						context.getContentResolver(),
						"screen_brightness");
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			// Converts the 0–255 setting into a percentage with no decimals, e.g. 128 gives
			// 128/255*100 = 50.2, printed as "50%", and 200 gives "78%"; the label becomes the
			// mode name, a comma and that figure.
			mode = mode
					+ ", "
					+ String.format("%.0f%%", (c_brightness / 255.0) * 100.0);
			if (!is_auto_brightness_on) {
				// Manual-mode icon bands: 200–255 is high, 100–199 is mid, and anything below 100
				// (including the 0 fallback) is low. In auto mode the auto icon is shown
				// regardless of the stored value.
				if (c_brightness >= 200) {
					updateViews.setImageViewResource(R.id.imageView14,
							R.drawable.settings_screen_high);
				} else if (c_brightness >= 100) {
					updateViews.setImageViewResource(R.id.imageView14,
							R.drawable.settings_screen_mid);
				} else {
					updateViews.setImageViewResource(R.id.imageView14,
							R.drawable.settings_screen_low);
				}
				updateViews.setTextViewText(R.id.textView14, mode);
				updateViews.setTextColor(R.id.textView14,
						Color.WHITE);
			} else {
				updateViews.setImageViewResource(R.id.imageView14,
						R.drawable.settings_screen_auto);
				updateViews.setTextViewText(R.id.textView14, mode);
				updateViews.setTextColor(R.id.textView14,
						Color.WHITE);
			}

			// //////////////////////////////////////////////
			// Creating intents in order to act when a user clicks on a widget
			// //////////////////////////////////////////////
			// ////////////////////////
			// Intent of the main view
			// ////////////////////////
			Intent intentGoBackToMainActivity = new Intent(context,
					MainActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets the activity start from outside an activity context such
			// as a widget tap; CLEAR_TOP finishes any activities stacked above an existing
			// MainActivity in that task so it comes to the front.
			intentGoBackToMainActivity.setFlags(intentGoBackToMainActivity.getFlags()
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// This one PendingIntent is reused for every tile that opens the app: mobile data on
			// newer SDKs, GPS, airplane mode and tile 15.
			PendingIntent pIntentBackToMainActivity = PendingIntent
					.getActivity(context, 0, intentGoBackToMainActivity, 0);

			// ////////////////////////
			// Intent to turn on/off Wifi
			// ////////////////////////
			Intent intentChangeWifiMode = new Intent(context,
					SettingsServiceWifi.class);
			// Every PendingIntent here uses request code 0 and no flags. They still stay distinct
			// because each Intent names a different component, and Intent equality for
			// PendingIntents compares the component.
			PendingIntent pIntentChangeWifiMode = PendingIntent.getService(
					context, 0, intentChangeWifiMode, 0);
			updateViews.setOnClickPendingIntent(R.id.imageView01,
					pIntentChangeWifiMode);
			updateViews.setOnClickPendingIntent(R.id.textView01,
					pIntentChangeWifiMode);
			updateViews.setOnClickPendingIntent(R.id.linearLayout01,
					pIntentChangeWifiMode);
			// ////////////////////////
			// Intent to turn on/off PDA
			// ////////////////////////
			if (DeviceVersion.sdkInt < 22) {
				Intent intentChangePDAFormBackground = new Intent(context,
						SettingsServiceMobile.class);
				PendingIntent pIntentChangePDAFormBackground = PendingIntent
						.getService(context, 0,
								intentChangePDAFormBackground, 0);
				updateViews.setOnClickPendingIntent(R.id.imageView02,
						pIntentChangePDAFormBackground);
				updateViews.setOnClickPendingIntent(R.id.textView02,
						pIntentChangePDAFormBackground);
				updateViews.setOnClickPendingIntent(R.id.linearLayout02,
						pIntentChangePDAFormBackground);
			} else {
				updateViews.setOnClickPendingIntent(R.id.imageView02,
						pIntentBackToMainActivity);
				updateViews.setOnClickPendingIntent(R.id.textView02,
						pIntentBackToMainActivity);
				updateViews.setOnClickPendingIntent(R.id.linearLayout02,
						pIntentBackToMainActivity);
			}
			// ////////////////////////
			// Intent to turn on/off BT
			// ////////////////////////
			Intent intentChangeBTFormBackground = new Intent(context,
					SettingsServiceBluetooth.class);
			PendingIntent pIntentChangeBTFormBackground = PendingIntent
					.getService(context, 0, intentChangeBTFormBackground, 0);
			updateViews.setOnClickPendingIntent(R.id.imageView03,
					pIntentChangeBTFormBackground);
			updateViews.setOnClickPendingIntent(R.id.textView03,
					pIntentChangeBTFormBackground);
			updateViews.setOnClickPendingIntent(R.id.linearLayout03,
					pIntentChangeBTFormBackground);

			// //////////////////
			// GPS: go to the main activity
			// //////////////////
			updateViews.setOnClickPendingIntent(R.id.imageView04,
					pIntentBackToMainActivity);
			// The GPS and airplane tiles, just like mobile data on newer SDKs, only open
			// MainActivity; none of the nested services toggle these settings.
			updateViews.setOnClickPendingIntent(R.id.textView04,
					pIntentBackToMainActivity);
			updateViews.setOnClickPendingIntent(R.id.linearLayout04,
					pIntentBackToMainActivity);

			// //////////////////////////////////
			// Aeroplane mode: go to the main activity
			// //////////////////////////////////
			updateViews.setOnClickPendingIntent(R.id.imageView05,
					pIntentBackToMainActivity);
			updateViews.setOnClickPendingIntent(R.id.textView05,
					pIntentBackToMainActivity);
			updateViews.setOnClickPendingIntent(R.id.linearLayout05,
					pIntentBackToMainActivity);

			// ////////////////////////
			// Intent to turn on/off Ringer
			// ////////////////////////
			Intent intentRinger = new Intent(context,
					SettingsServiceRinger.class);
			PendingIntent pIntentRinger = PendingIntent.getService(context, 0,
					intentRinger, 0);
			updateViews.setOnClickPendingIntent(R.id.imageView11, pIntentRinger);
			updateViews.setOnClickPendingIntent(R.id.textView11, pIntentRinger);
			updateViews.setOnClickPendingIntent(R.id.linearLayout11,
					pIntentRinger);
			// ////////////////////////
			// Intent to turn on/off Vibrate
			// ////////////////////////
			Intent intentVibrate = new Intent(context,
					SettingsServiceVibrate.class);
			PendingIntent pIntentVibrate = PendingIntent.getService(context, 0,
					intentVibrate, 0);
			updateViews.setOnClickPendingIntent(R.id.imageView12,
					pIntentVibrate);
			updateViews.setOnClickPendingIntent(R.id.textView12, pIntentVibrate);
			updateViews.setOnClickPendingIntent(R.id.linearLayout12,
					pIntentVibrate);
			// ////////////////////////
			// Intent to turn on/off Rotation
			// ////////////////////////
			Intent intentRotation = new Intent(context,
					SettingsServiceRotation.class);
			PendingIntent pIntentRotation = PendingIntent.getService(context,
					0, intentRotation, 0);
			updateViews.setOnClickPendingIntent(R.id.imageView13,
					pIntentRotation);
			updateViews.setOnClickPendingIntent(R.id.textView13,
					pIntentRotation);
			updateViews.setOnClickPendingIntent(R.id.linearLayout13,
					pIntentRotation);
			// ////////////////////////
			// Intent to turn on/off Bright
			// ////////////////////////
			Intent intentBright = new Intent(context,
					SettingsServiceBright.class);
			PendingIntent pIntentBright = PendingIntent.getService(context, 0,
					intentBright, 0);
			updateViews.setOnClickPendingIntent(R.id.imageView14, pIntentBright);
			updateViews.setOnClickPendingIntent(R.id.textView14, pIntentBright);
			updateViews.setOnClickPendingIntent(R.id.linearLayout14,
					pIntentBright);
			// Tile 15 only receives a click target here; no image or text is set for it, so it
			// keeps whatever the layout defines.
			updateViews.setOnClickPendingIntent(R.id.imageView15,
					pIntentBackToMainActivity);
			updateViews.setOnClickPendingIntent(R.id.textView15,
					pIntentBackToMainActivity);
			updateViews.setOnClickPendingIntent(R.id.linearLayout15,
					pIntentBackToMainActivity);

			// Updating the widget
			appWidgetManager.updateAppWidget(id, updateViews);

		} catch (Exception ex) {
			// Errors are only printed, so a failed update is silent apart from the log; the method
			// never rethrows to its callers.
			ex.printStackTrace();
		}
	}

	// /////////////////////////////////////////
	// Generic widget management methods
	// /////////////////////////////////////////
	@Override
	public void onDisabled(Context context) {
		Logger.debug("WidgetProviderNew", "QuickSettings", "onDisabled()");
	}

	@Override
	public void onEnabled(Context context) {
		Logger.debug("WidgetProviderNew", "QuickSettings", "onEnabled()");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Sets the shared static before anything else runs, so later code reading appContext sees
		// this broadcast's context.
		appContext = context;
		Logger.info("WidgetProviderNew", "QuickSettings",
				"onReceive() - action : " + intent.getAction());

		// Get all ids
		Bundle ex = intent.getExtras();

		Logger.info("WidgetProviderNew", "QuickSettings", "nReceive() - extras : " + ex);

		// Because super.onReceive is not called, the base class does not dispatch to onEnabled,
		// onDisabled or onDeleted from here. Only broadcasts whose extras carry a non-empty
		// EXTRA_APPWIDGET_IDS array reach onUpdate, and every other action is just logged.
		if (ex != null) {
			int[] appWidgetIds = ex
					.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			if (appWidgetIds != null && appWidgetIds.length > 0) {
				// The id array is passed on, but onUpdate looks up every instance itself, so the
				// specific ids only decide whether the refresh happens at all.
				this.onUpdate(context, AppWidgetManager.getInstance(context),
						appWidgetIds);
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Logger.debug("WidgetProviderNew", "QuickSettings", "onUpdate()");

		// Assigned before the refresh loop and the block below, which reads appContext.
		appContext = context;
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Getting the references for the different widget instances
		try {
			// Ignores the appWidgetIds argument and asks the manager for every instance bound to
			// this provider class, so one update redraws all placed widgets. An empty result
			// simply skips the loop.
			int[] allWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(context, getClass()));

			// Each instance is redrawn by its own updateWidget call. A failure inside one call is
			// caught there, so the loop continues with the remaining ids.
			for (int i = 0; i < allWidgetIds.length; i++) {
				updateWidget(context, appWidgetManager, allWidgetIds[i]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Report the screen view to analytics
		try {
			// Runs only after all widgets have been redrawn and inside its own try, so any failure
			// here is logged and cannot block or undo the widget updates above.
			com.google.android.gms.analytics.h tracker = d
					.a(appContext).a(R.xml.analytics_config);
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"widgetDisplay()QuickSettings#WidgetProviderNew");

			tracker.a("QuickSettings#WidgetProviderNew");
			tracker.a(new com.google.android.gms.analytics.e.c().a());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ////////////////////////////////////////
	// Services that change system settings when a widget button is clicked
	// ////////////////////////////////////////
	public static final class SettingsServiceWifi extends Service {

		/**
		 * Static, so the helper is shared by every instance of this service class and is replaced
		 * whenever onCreate runs again.
		 */
		private static WifiHelper wifiHelper;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceWifi onCreate()");

			super.onCreate();

			// onCreate runs before the first onStartCommand of each new service instance, so the
			// helper is always set by the time the toggle below reads it.
			wifiHelper = new WifiHelper(getApplicationContext());
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceWifi onStartCommand()");

			// Toggles against the state read at this moment: an enabled radio is disabled and
			// anything else is enabled, then a toast names the direction taken.
			if (wifiHelper.isEnabled()) {
				wifiHelper.disable();
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_turn_off_wifi),
						Toast.LENGTH_LONG).show();
			} else {
				wifiHelper.enable();
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_turn_on_wifi),
						Toast.LENGTH_LONG).show();
			}

			// The Handler is created on the thread running onStartCommand, and its callbacks are
			// queued there. The stopSelf call further down does not remove them, so both refresh
			// passes still run after the service stops.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceWifi 1");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 5000L);

			// A second identical pass 15 seconds after the tap redraws the widget, lists and views
			// again, so a state change that finishes after the 5-second pass still shows up. Each
			// pass swallows its own exceptions.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceWifi 2");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 15000L);

			// De-allocation
			stopSelf();

			return Service.START_STICKY;
		}

		@Override
		public boolean onUnbind(Intent intent) {
			return false;
		}
	}

	public static final class SettingsServiceMobile extends Service {

		private static MobileDataHelper mobileDataHelper;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceMobile onCreate()");

			super.onCreate();

			mobileDataHelper = new MobileDataHelper(getApplicationContext());
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceMobile onStartCommand()");

			// Same toggle pattern, but through setEnabled with an explicit boolean. Per the branch
			// in updateWidget, this service is only wired to the widget below SDK 22.
			if (mobileDataHelper.isEnabled()) {

				Logger.debug("WidgetProviderNew", "QuickSettings",
						"SettingsService1 here:12");
				mobileDataHelper.setEnabled(false);
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_turn_off_mobiledata),
						Toast.LENGTH_LONG).show();
			} else {

				Logger.debug("WidgetProviderNew", "QuickSettings",
						"SettingsService1 here:11");
				mobileDataHelper.setEnabled(true);
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_turn_on_mobiledata),
						Toast.LENGTH_LONG).show();
			}

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceMobile 1");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 5000L);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceMobile 2");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 15000L);

			// Stops the service as soon as the toggle is issued; only the two posted refresh
			// callbacks outlive it.
			stopSelf();

			return Service.START_STICKY;
		}

		@Override
		public boolean onUnbind(Intent intent) {
			return false;
		}
	}

	public static final class SettingsServiceBluetooth extends Service {

		private static BluetoothHelper bluetoothHelper;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceBluetooth onCreate()");

			super.onCreate();

			bluetoothHelper = new BluetoothHelper(getApplicationContext());
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceBluetooth onStartCommand()");

			// Mirrors the Wi-Fi service: an enabled adapter is disabled and anything else is
			// enabled, followed by the same 5- and 15-second refresh passes.
			if (bluetoothHelper.isEnabled()) {
				bluetoothHelper.disable();
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_turn_off_bluetooth),
						Toast.LENGTH_LONG).show();
			} else {
				bluetoothHelper.enable();
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_turn_on_bluetooth),
						Toast.LENGTH_LONG).show();
			}

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceBluetooth 1");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 5000L);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceBluetooth 2");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 15000L);

			stopSelf();

			return Service.START_STICKY;
		}

		@Override
		public boolean onUnbind(Intent intent) {
			return false;
		}
	}

	public static final class SettingsServiceRinger extends Service {

		private static AudioManager audioManager;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceRinger onCreate()");

			super.onCreate();

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceRinger onStartCommand()");

			try {
				// Normal mode becomes silent; silent or vibrate becomes normal. So tapping this
				// tile while in vibrate turns the ringer on instead of off. Any exception skips
				// the change and the toast but still schedules the refresh passes.
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

					Toast.makeText(getApplicationContext(),
							getString(R.string.toast_turn_off_ringer),
							Toast.LENGTH_LONG).show();
				} else {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					Toast.makeText(getApplicationContext(),
							getString(R.string.toast_turn_on_ringer),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
			}

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceRinger 1");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 5000L);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceRinger 2");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 15000L);

			stopSelf();

			return Service.START_STICKY;
		}

		@Override
		public boolean onUnbind(Intent intent) {
			return false;
		}
	}

	public static final class SettingsServiceVibrate extends Service {

		private static AudioManager audioManager;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceVibrate onCreate()");

			super.onCreate();

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceVibrate onStartCommand()");
			try {
				// Vibrate becomes normal; normal or silent becomes vibrate. Combined with the
				// ringer service, the two tiles cycle the one ringer mode that both tiles read.
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					Toast.makeText(getApplicationContext(),
							getString(R.string.toast_turn_off_ringer),
							Toast.LENGTH_LONG).show();
				} else {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					Toast.makeText(getApplicationContext(),
							getString(R.string.toast_turn_on_ringer),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
			}

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceVibrate 1");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 5000L);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceVibrate 2");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 15000L);

			stopSelf();

			return Service.START_STICKY;
		}

		@Override
		public boolean onUnbind(Intent intent) {
			return false;
		}
	}

	public static final class SettingsServiceRotation extends Service {

		/**
		 * Unlike the other services, this helper is an instance field, so each service instance
		 * gets its own helper from onCreate.
		 */
		private RotationHelper rotationHelper;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceRotation onCreate()");

			super.onCreate();

			rotationHelper = new RotationHelper(getApplicationContext());
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceRotation onStartCommand()");

			try {
				// Uses the same "status equals 1 means on" test as updateWidget, so the tile and
				// the toggle agree on what counts as enabled.
				if (rotationHelper.getRotationStatus() == 1) {
					rotationHelper.setAutoRotation(false);
					Toast.makeText(getApplicationContext(),
							getString(R.string.toast_turn_off_rotation),
							Toast.LENGTH_LONG).show();
				} else {
					rotationHelper.setAutoRotation(true);
					Toast.makeText(getApplicationContext(),
							getString(R.string.toast_turn_on_rotation),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
			}

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceRotation 1");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 5000L);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceRotation 2");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 15000L);

			stopSelf();

			return Service.START_STICKY;
		}

		@Override
		public boolean onUnbind(Intent intent) {
			return false;
		}
	}

	public static final class SettingsServiceBright extends Service {

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceRotation onCreate()");

			super.onCreate();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Logger.debug("WidgetProviderNew", "QuickSettings",
					"SettingsServiceRotation onStartCommand()");

			try {
				// Defaults to manual when the mode setting is missing, so the else branch below
				// then switches the device to automatic.
				boolean is_auto_brightness_on = false;
				try {
					if (android.provider.Settings.System.getInt(
							getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == 0) {
						is_auto_brightness_on = false;
					} else {
						is_auto_brightness_on = true;
					}
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				if (is_auto_brightness_on) {
					// Go to manual mode and brightness to a middle value
					Toast.makeText(getApplicationContext(),
							getString(R.string.toast_turn_off_autobrightness),
							Toast.LENGTH_LONG).show();

					// Leaving auto mode writes manual mode (0) first and then a stored brightness
					// of 128 out of 255, which updateWidget will show as "50%" with the mid icon.
					android.provider.Settings.System.putInt(
							getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
							0);
					android.provider.Settings.System.putInt(
							getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS,
							128);

					// Set the brightness for the actual window
					WindowManager.LayoutParams layout = ((Activity) getApplicationContext())
							.getWindow().getAttributes();
					// 0.5F on the window's 0–1 scale matches the 128/255 written to the system
					// setting above.
					layout.screenBrightness = 0.5F;
					((Activity) getApplicationContext()).getWindow()
							.setAttributes(layout);
				} else {
					// Put the automatic mode on
					Toast.makeText(getApplicationContext(),
							getString(R.string.toast_turn_on_autobrightness),
							Toast.LENGTH_LONG).show();
					// Switching to auto only writes mode 1 and leaves the stored brightness value
					// untouched, so returning to manual later resets it to 128 again.
					android.provider.Settings.System.putInt(
							getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
							1);
				}
			} catch (Exception ex) {
			}

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceBright 1");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 5000L);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					Logger.debug("WidgetProviderNew", "QuickSettings",
							"handler.postDelayed SettingsServiceBright 2");

					try {
						WidgetRefresher
								.refreshWidgets(getApplicationContext());
						WidgetRefresher
								.refreshLists(getApplicationContext());
						WidgetRefresher.refreshViews(getApplicationContext());
					} catch (Exception e) {
					}
				}
			}, 15000L);

			// As in the other services, the refresh passes scheduled above are what update the
			// widget; this service does not call updateWidget directly.
			stopSelf();

			return Service.START_STICKY;
		}

		@Override
		public boolean onUnbind(Intent intent) {
			return false;
		}
	}

}
