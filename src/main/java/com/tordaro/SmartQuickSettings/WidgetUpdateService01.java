/*
 * Started service that, on each start, logs the current time and asks WidgetProvider01 to refresh
 * the widget views, passing itself as the context.
 */
package com.tordaro.SmartQuickSettings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WidgetUpdateService01 extends Service {
	private static Context context;
	private static int[] widgetIds;
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

	/**
	 * Stores both values in static fields, so every instance of the service shares them.
	 */
	public static void setContextAndWidgetIds (Context context, int[] ids){
		WidgetUpdateService01.context = context;
		WidgetUpdateService01.widgetIds = ids;
    }

	@Override
	public IBinder onBind(final Intent intent) {
		// Returning null means clients cannot bind, so the service runs only through start
		// requests.
		return null;
	}

	@Override 
	public void onStart(final Intent intent, final int startId) {	    
		super.onStart(intent, startId);

		// Parsing the HHmm text as an integer drops leading zeros, so 09:05 is logged as 905.
		AppLog.log("WidgetUpdateService01", "SmartQuickSettings", "Onstart: " + Integer.parseInt(new SimpleDateFormat("HHmm", java.util.Locale.KOREA).format(new Date())) + " ... " + timeFormat.format(new Date()));
		 
		WidgetProvider01.refreshWidgetViews(this);
	}
}
