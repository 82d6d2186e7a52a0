/*
 * Sets up a low-importance notification channel and posts or cancels one ongoing notification that
 * opens MainActivity. On Android O and later, createChannel has to run before
 * sendNotificationForNotiLink, because the builder targets that channel id. On older versions
 * createChannel returns at once and the channel id is ignored. Both public methods get the system
 * NotificationManager through getManager.
 */
package com.tordaro.SmartQuickSettings.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;

public class TordaRoNotificationManagerBack20251019 {
	private static final String LOG_TAG1 = "TordaRoNotificationManager";
	private static final String LOG_TAG2 = "QuickSettings";
	private static final String MESSAGE_GROUP = "QuickSettings";
	private static final String strChannelMsgQuickSettingID01 = "strChannelMsgQuickSettingID01";
	/**
	 * notify and cancel share this fixed id, so each post replaces the previous notification and
	 * status 0 removes it.
	 */
	private static final int SHORTCUT_NOTIFICATION_01 = 1;
	

	public static void createChannel(Context context) {
		Logger.d(LOG_TAG1, LOG_TAG2, "createChannel()");

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
		{
			return;
		}
		
		try {
			// The group has to exist before setGroup refers to it, and MESSAGE_GROUP serves as
			// both its id and its visible name.
			NotificationChannelGroup groupForChannel = new NotificationChannelGroup(MESSAGE_GROUP, MESSAGE_GROUP);
		    getManager(context).createNotificationChannelGroup(groupForChannel);
		    
		    // Recreating an existing channel keeps the settings the user has already changed.
		    NotificationChannel channel = new NotificationChannel(strChannelMsgQuickSettingID01, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);

		    channel.setDescription(context.getString(R.string.text_notif_msg));
		    channel.setGroup(MESSAGE_GROUP);
		    channel.setLightColor(Color.GREEN);
		    // VISIBILITY_PRIVATE shows the notification on a secure lock screen but hides its
		    // content.
		    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		    channel.setShowBadge(false);
		    getManager(context).createNotificationChannel(channel);
		} catch (Exception e) {
			
		}
	}

	private static NotificationManager getManager(Context context) {
		Logger.d(LOG_TAG1, LOG_TAG2, "getManager()");
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static void sendNotificationForNotiLink(Context context, int status) {
		Logger.d(LOG_TAG1, LOG_TAG2, "sendNotificationForNotiLink() - status :" + status);
	    try {
	    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context, strChannelMsgQuickSettingID01);
	    	Intent intent = new Intent(context, MainActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	// The request code is the current time truncated to int, so calls normally get
	    	// distinct PendingIntents instead of reusing an earlier one; the truncated value may
	    	// be negative.
	    	int requestCode = (int)System.currentTimeMillis();
	    	PendingIntent pendingIntent;
	    	// Android S and later require an explicit mutability flag. Older versions use
	    	// FLAG_UPDATE_CURRENT, which refreshes the extras of a matching PendingIntent.
	    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
	    		pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_MUTABLE);
	        } else {
	        	pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        }
	    	builder.setContentTitle(context.getString(R.string.app_name))
        		.setContentText(context.getString(R.string.text_notif_msg))
                .setDefaults(0)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.link_icon_quick72)
                .setOngoing(true)
                .setWhen(0L)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);   
	
	    	// The builder is filled in even when cancelling; any status other than 0, such as 1 or
	    	// -1, posts the notification.
	    	if (status == 0) {
	    		// Cancel notification
	    		getManager(context).cancel(SHORTCUT_NOTIFICATION_01);
	    		return;
	    	}
	
	    	getManager(context).notify(SHORTCUT_NOTIFICATION_01, builder.build());
	    	
	    } catch (Exception e) {
	    	
	    }
	    
	}
}
