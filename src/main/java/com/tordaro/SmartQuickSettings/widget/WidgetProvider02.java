/*
 * Shows a tethering status widget whose first icon switches between on and off drawables, and
 * makes every image, label and row of its five slots open MainActivity. Updates arrive through the
 * normal onUpdate callback, or through onReceive when a broadcast carries widget ids. In either
 * case onUpdate ignores the ids it is given, asks AppWidgetManager for all ids bound to this
 * provider class, and redraws each one through widgetDisplay. Failures are logged and swallowed,
 * one widget at a time.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.widget.RemoteViews;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * 테더링 상태를 보여주는 앱 위젯입니다.
 */
public class WidgetProvider02 extends AppWidgetProvider {
	private static final String LOG_TAG1 = "WidgetProvider02";
	private static final String LOG_TAG2 = "QuickSettings";
	
	@Override
	public void onDisabled(Context context) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDisabled()");
	}
	
	@Override
	public void onEnabled(Context context) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onEnabled()");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive still performs the standard AppWidgetProvider dispatch, so a standard
		// update broadcast reaches onUpdate through it as well as through the check below.
		super.onReceive(context, intent);
		String action = intent.getAction();
		Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - action : " + action);
		BaseBundle extras = intent.getExtras();
		Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - extras : " + extras);
		if (extras != null) {
			// Any intent whose extras hold a non-empty EXTRA_APPWIDGET_IDS array triggers a
			// redraw, whatever its action; a missing or empty array does nothing.
			int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			if (appWidgetIds != null && appWidgetIds.length > 0) {
				this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
			}
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate()");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		try {
			// The ids parameter is not used for drawing. Querying by this class's ComponentName
			// redraws every placed instance, and a subclass would query its own component.
			int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
			//인스턴스 반복
			for (int appWidgetId1 : appWidgetIds1) {
				// widgetDisplay catches its own exceptions, so one failing widget does not stop
				// the others; the outer catch covers the id lookup.
				widgetDisplay(context, appWidgetManager, appWidgetId1);
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}
	
	public void widgetDisplay(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - appWidgetId : " + appWidgetId);
		try {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout02);
			
			// 빠른설정 > 메인 화면 사용자 지정 설정
			Intent launchIntent = new Intent(context, MainActivity.class);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// Android 12 and later require an explicit mutability flag. Request code 0 with an
				// identical intent yields one PendingIntent shared by all slots and instances.
				pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			// 화면 업데이트 - 이미지 아이콘 테더링
			boolean tethering = false;
			try {
				// A thrown exception leaves tethering false, so the icon falls back to off.
				tethering = CommonUtils.isTethering(context, "isWifiApEnabled");
				Logger.d(LOG_TAG1, LOG_TAG2, "테더링 상태: " + tethering);
			} catch (Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
			if(tethering) {
				views.setImageViewResource(R.id.imageView01, R.drawable.set_tethering_48px_on);
				Logger.d(LOG_TAG1, LOG_TAG2, "테더링 아이콘: ON");
			} else {
				views.setImageViewResource(R.id.imageView01, R.drawable.set_tethering_48px_off);
				Logger.d(LOG_TAG1, LOG_TAG2, "테더링 아이콘: OFF");
			}
			//클릭 이벤트
			views.setOnClickPendingIntent(R.id.imageView01, pendingIntent);
			// The image, text and container of each of the five slots all open the main screen, so
			// the whole row is a tap target; only the first slot's icon changes with state.
			views.setOnClickPendingIntent(R.id.textView01, pendingIntent);
			views.setOnClickPendingIntent(R.id.linearLayout01, pendingIntent);
			views.setOnClickPendingIntent(R.id.imageView02, pendingIntent);
			views.setOnClickPendingIntent(R.id.textView02, pendingIntent);
			views.setOnClickPendingIntent(R.id.linearLayout02, pendingIntent);
			views.setOnClickPendingIntent(R.id.imageView03, pendingIntent);
			views.setOnClickPendingIntent(R.id.textView03, pendingIntent);
			views.setOnClickPendingIntent(R.id.linearLayout03, pendingIntent);
			views.setOnClickPendingIntent(R.id.imageView04, pendingIntent);
			views.setOnClickPendingIntent(R.id.textView04, pendingIntent);
			views.setOnClickPendingIntent(R.id.linearLayout04, pendingIntent);
			views.setOnClickPendingIntent(R.id.imageView05, pendingIntent);
			views.setOnClickPendingIntent(R.id.textView05, pendingIntent);
			views.setOnClickPendingIntent(R.id.linearLayout05, pendingIntent);
			
			
			// Tell the AppWidgetManager to perform an update on the current app widget.
			appWidgetManager.updateAppWidget(appWidgetId, views);
			Logger.d(LOG_TAG1, LOG_TAG2, "위젯 업데이트 완료: appWidgetId=" + appWidgetId);
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}

}
