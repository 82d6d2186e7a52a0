/*
 * Shows, refreshes or removes an ongoing status bar notification with id 0 that opens MainActivity
 * when tapped. onReceive handles two broadcasts: boot completion, where it reads the integration
 * mode from the default shared preferences, and an app-specific update broadcast that carries the
 * status in its extras. Both paths call updateStatusBar. The Notification and its RemoteViews are
 * built once and cached in the receiver instance, so later calls on the same instance change only
 * the icon, the timestamp and the tap intent.
 */
package com.tordaro.SmartQuickSettings.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.DeviceVersion;

/**
 * Receiver for Broadcast to update statusbar integration status<br/>
 * 
 */
@SuppressWarnings("deprecation")
public class StatusBarReceiver extends BroadcastReceiver {
	
	/**
	 * Built on first use and then reused, so the text color chosen by inverse on that first build
	 * stays for every later update on this instance.
	 */
	private Notification cachedNotification;

	/**
	 * update status bar notification
	 * 
	 * @param status int value for selected action with intent
	 */
	private synchronized void updateStatusBar(Context context, int status, int appearance, boolean inverse) {
		int appIcon = R.mipmap.ic_launcher;
		try {
			Notification notification = this.cachedNotification;
			if ( notification == null ) {
				notification = new Notification();
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				
				final int color = inverse ? Color.GREEN : Color.WHITE;
				RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.status_bar_event);
				contentView.setImageViewResource(R.id.image1, appIcon);
				contentView.setTextColor(R.id.text1, color);
				contentView.setTextColor(R.id.text2, color);
				notification.contentView = contentView;
				
				this.cachedNotification = notification;			
			}
			
			Intent startInetActivityIntent = new Intent();
			startInetActivityIntent.setClassName("com.tordaro.SmartQuickSettings", "com.tordaro.SmartQuickSettings.MainActivity");
			startInetActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With request code 0 and no flags, an existing matching PendingIntent is returned
			// unchanged.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, startInetActivityIntent, 0);
			notification.contentIntent = contentIntent;
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			int icon = appIcon;
			// Status 0 cancels notification 0 and returns before notify. Status 1 uses the
			// placeholder icon. Any other value, including -1 from a missing extra, shows the app
			// icon.
			switch(status) {
			case 0 : 
				// hide
				notificationManager.cancel(0);
				return;
			case 1 :
				// show
				icon = R.drawable.ic_placeholder;
				break;
			default:
				// show
				break;
			}
			notification.icon = icon;

			// The timestamp is set to minus or plus Long.MAX_VALUE depending on the SDK version.
			// The check below then overwrites it with the current time whenever the app icon is
			// shown, so only status 1 keeps the extreme value.
			if ( DeviceVersion.sdkVersion >= Build.VERSION_CODES.GINGERBREAD ) {
				notification.when = - Long.MAX_VALUE;
			} else {
				notification.when = Long.MAX_VALUE;
			}
			if ( icon == appIcon ) {
				notification.when = System.currentTimeMillis();
			}

			notificationManager.notify(0, notification);			
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * handles boot completed and status bar update broadcasts
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			final String action = intent.getAction();
			// On boot, the notification is shown only when the stored mode is above 0, so the
			// default "-1" or a stored "0" leaves it hidden. A non-numeric mode or appearance
			// value throws NumberFormatException, which the catch below handles.
			if ( Intent.ACTION_BOOT_COMPLETED.equals(action) ) {
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				final String mode = prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "-1");
				int imode = Integer.parseInt(mode);
				if ( imode > 0 ) {
					updateStatusBar(context, imode, Integer.parseInt(prefs.getString("PREFERENCE_APPEARANCE", "0")), prefs.getBoolean("PREFERENCE_INVERSE_VIEW_COLOR", false));
				}
				
			} else if ( "com.tordaro.SmartQuickSettings.UPDATE_STATUSBAR_INTEGRATION".equals(action) ) {
				// Senders must use the extra keys exactly as spelled here: "status", "appearence"
				// and "inversed".
				updateStatusBar(context, intent.getIntExtra("status", -1), intent.getIntExtra("appearence", 0), intent.getBooleanExtra("inversed", false));
			} else if ("com.tordaro.SmartQuickSettings.START_QS".equals(action)) {
			}
		} catch( NumberFormatException nfe ) {
			nfe.printStackTrace();
		}
		
	}
	
}
