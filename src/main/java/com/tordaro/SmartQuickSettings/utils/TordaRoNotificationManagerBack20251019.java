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
	private static final int SHORTCUT_NOTIFICATION_01 = 1;
	

	public static void createChannel(Context paramContext) {
		Logger.d(LOG_TAG1, LOG_TAG2, "createChannel()");

		// Notification channels exist only from API 26; earlier versions post without one.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
		{
			return;
		}
		
		try {
			// The group is created first because the channel below joins it through setGroup.
			NotificationChannelGroup groupForChannel = new NotificationChannelGroup(MESSAGE_GROUP, MESSAGE_GROUP);
		    getManager(paramContext).createNotificationChannelGroup(groupForChannel);
		    
		    // Importance 2 is IMPORTANCE_LOW. Recreating an existing channel keeps the settings
		    // the user has already changed.
		    NotificationChannel localNc01 = new NotificationChannel(strChannelMsgQuickSettingID01, paramContext.getString(R.string.app_name), 2);

		    localNc01.setDescription(paramContext.getString(R.string.text_notif_msg));
		    localNc01.setGroup(MESSAGE_GROUP);
		    localNc01.setLightColor(Color.GREEN);
		    localNc01.setLockscreenVisibility(0);
		    localNc01.setShowBadge(false);
		    getManager(paramContext).createNotificationChannel(localNc01);
		} catch (Exception localException) {
			
		}
	}

	private static NotificationManager getManager(Context paramContext) {
		Logger.d(LOG_TAG1, LOG_TAG2, "getManager()");
		return (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static void sendNotificationForNotiLink(Context paramContext, int paramInt) {
		Logger.d(LOG_TAG1, LOG_TAG2, "sendNotificationForNotiLink() - status :" + paramInt);
	    try {
	    	NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(paramContext, strChannelMsgQuickSettingID01);
	    	Intent localIntent = new Intent(paramContext, MainActivity.class);
	    	// NEW_TASK is required when starting an activity from a non-activity context.
	    	// CLEAR_TASK makes MainActivity the only activity in its task.
	    	localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	// The millisecond clock is truncated to an int and may wrap to a negative value. Any
	    	// int is a valid request code.
	    	int i = (int)System.currentTimeMillis();
	    	PendingIntent localPendingIntent;
	    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
	    		localPendingIntent = PendingIntent.getActivity(paramContext, i, localIntent, PendingIntent.FLAG_MUTABLE);
	        } else {
	        	localPendingIntent = PendingIntent.getActivity(paramContext, i, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        }
	    	localBuilder.setContentTitle(paramContext.getString(R.string.app_name))
        		.setContentText(paramContext.getString(R.string.text_notif_msg))
                .setDefaults(0)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.link_icon_quick72)
                .setOngoing(true)
                .setWhen(0L)
                .setOnlyAlertOnce(true)
                .setContentIntent(localPendingIntent);   
	
	    	// A status of 0 cancels the notification, and the built content is left unused. Any
	    	// other value posts it.
	    	if (paramInt == 0) {
	    		// Cancel notification
	    		getManager(paramContext).cancel(SHORTCUT_NOTIFICATION_01);
	    		return;
	    	}
	
	    	// The fixed id means repeated calls replace one notification instead of stacking new
	    	// ones.
	    	getManager(paramContext).notify(SHORTCUT_NOTIFICATION_01, localBuilder.build());
	    	
	    } catch (Exception localException) {
	    	
	    }
	    
	}
}
