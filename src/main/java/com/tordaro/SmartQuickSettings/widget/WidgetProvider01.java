/*
 * Draws a connectivity widget. For each widget id passed to onUpdate, it reads the current Wi-Fi,
 * Bluetooth, airplane mode, GPS and cellular state. It then swaps each slot's icon between on and
 * off drawables, colours the matching label, and makes the five icons open MainActivity. Each
 * state is read in its own try block that starts from false, so a failed query shows that slot as
 * off without aborting the rest of the update.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * 와이파이, 모바일데이터, 블루투스, GPS, 비행기모드 상태를 보여주는 앱 위젯입니다.
 */
public class WidgetProvider01 extends AppWidgetProvider {
	/**
	 * Every log call in the class passes both tags, this class name first and the shared
	 * QuickSettings tag second.
	 */
	private static final String LOG_TAG1 = "WidgetProvider01";
	private static final String LOG_TAG2 = "QuickSettings";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate()");
		//애플리케이션 위젯 수 만큼 반복
			for (int appWidgetId : appWidgetIds) {
			// A fresh RemoteViews per id means each widget is sent a complete set of icons,
			// colours and click targets on every update.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout01);
				// The value is assigned only inside the try, so a null manager or any thrown
				// exception falls through to the off icon.
				boolean wifiEnabled = false;
				try {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					wifiEnabled = wifiManager.isWifiEnabled();
					Logger.d(LOG_TAG1, LOG_TAG2, "와이파이 상태: " + wifiEnabled);
				} catch (Exception e) {
					Logger.d(LOG_TAG1, LOG_TAG2, "와이파이 상태 조회 예외: " + e.getMessage());
				}
				views.setImageViewResource(R.id.imageView01, wifiEnabled ? R.drawable.set_wifi_48px_on : R.drawable.set_wifi_48px_off);
				Logger.d(LOG_TAG1, LOG_TAG2, "와이파이 이미지: " + (wifiEnabled ? "on" : "off"));

				boolean bluetoothEnabled = false;
				try {
					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					// getDefaultAdapter returns null on devices without Bluetooth; the null check
					// turns that into off rather than an exception.
					bluetoothEnabled = (btAdapter != null && btAdapter.isEnabled());
					Logger.d(LOG_TAG1, LOG_TAG2, "블루투스 상태: " + bluetoothEnabled);
				} catch (Exception e) {
					Logger.d(LOG_TAG1, LOG_TAG2, "블루투스 상태 조회 예외: " + e.getMessage());
				}
				views.setImageViewResource(R.id.imageView03, bluetoothEnabled ? R.drawable.set_bluetooth_48px_on : R.drawable.set_bluetooth_48px_off);
				Logger.d(LOG_TAG1, LOG_TAG2, "블루투스 이미지: " + (bluetoothEnabled ? "on" : "off"));

				boolean airplaneEnabled = false;
				try {
					// The global AIRPLANE_MODE_ON setting is 1 when on, and the default 0 covers a
					// missing value, so anything other than exactly 1 counts as off.
					airplaneEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
					Logger.d(LOG_TAG1, LOG_TAG2, "비행기모드 상태: " + airplaneEnabled);
				} catch (Exception e) {
					Logger.d(LOG_TAG1, LOG_TAG2, "비행기모드 상태 조회 예외: " + e.getMessage());
				}
				views.setImageViewResource(R.id.imageView05, airplaneEnabled ? R.drawable.set_flight_48px_on : R.drawable.set_flight_48px_off);
				Logger.d(LOG_TAG1, LOG_TAG2, "비행기 이미지: " + (airplaneEnabled ? "on" : "off"));

				boolean gpsEnabled = false;
				try {
					LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					// Only the GPS provider is checked, so network-based location being on does
					// not light this slot.
					gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					Logger.d(LOG_TAG1, LOG_TAG2, "GPS 상태: " + gpsEnabled);
				} catch (Exception e) {
					Logger.d(LOG_TAG1, LOG_TAG2, "GPS 상태 조회 예외: " + e.getMessage());
				}
				views.setImageViewResource(R.id.imageView04, gpsEnabled ? R.drawable.set_gps_48px_on : R.drawable.set_gps_48px_off);
				Logger.d(LOG_TAG1, LOG_TAG2, "GPS 이미지: " + (gpsEnabled ? "on" : "off"));

				boolean mobileDataEnabled = false;
				try {
					ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (cm != null) {
						// The slot reflects whether the current active network uses cellular
						// transport. With Wi-Fi as the active network, or with no network at all,
						// it shows off.
						Network activeNetwork = cm.getActiveNetwork();
						if (activeNetwork != null) {
							NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
							if (nc != null) {
								mobileDataEnabled = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
							}
						}
					}
					Logger.d(LOG_TAG1, LOG_TAG2, "모바일데이터 상태: " + mobileDataEnabled);
				} catch (Exception e) {
					Logger.d(LOG_TAG1, LOG_TAG2, "모바일데이터 상태 조회 예외: " + e.getMessage());
				}
				views.setImageViewResource(R.id.imageView02, mobileDataEnabled ? R.drawable.set_mobile_48px_on : R.drawable.set_mobile_48px_off);
				Logger.d(LOG_TAG1, LOG_TAG2, "모바일데이터 이미지: " + (mobileDataEnabled ? "on" : "off"));

				// Label colours use the same booleans as the icons, so each icon and its text are
				// always in the same on or off state.
				int colorOn = ContextCompat.getColor(context, R.color.widget_text_on);
				int colorOff = ContextCompat.getColor(context, R.color.widget_text_off);

				views.setTextColor(R.id.textView01, wifiEnabled ? colorOn : colorOff);
				views.setTextColor(R.id.textView02, mobileDataEnabled ? colorOn : colorOff);
				views.setTextColor(R.id.textView03, bluetoothEnabled ? colorOn : colorOff);
				views.setTextColor(R.id.textView04, gpsEnabled ? colorOn : colorOff);
				views.setTextColor(R.id.textView05, airplaneEnabled ? colorOn : colorOff);

				// 빠른설정 > 메인 화면 사용자 지정 설정
				Intent launchIntent = new Intent(context, MainActivity.class);
				// NEW_TASK is needed because the start comes from outside an activity. CLEAR_TOP
				// clears anything above an existing MainActivity in its task.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingIntent;

				// From Android 12 a PendingIntent must declare its mutability, so IMMUTABLE is
				// used there and UPDATE_CURRENT on older versions. Request code 0 with the same
				// intent gives one shared PendingIntent for every widget id.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
							PendingIntent.FLAG_IMMUTABLE);
				} else {
					pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}
				// All five icons share one PendingIntent, so tapping any slot opens the main
				// screen; the labels get no click handler here.
				views.setOnClickPendingIntent(R.id.imageView01, pendingIntent);

				views.setOnClickPendingIntent(R.id.imageView02, pendingIntent);

				views.setOnClickPendingIntent(R.id.imageView03, pendingIntent);

				views.setOnClickPendingIntent(R.id.imageView04, pendingIntent);

				views.setOnClickPendingIntent(R.id.imageView05, pendingIntent);

				// Tell the AppWidgetManager to perform an update on the current app widget.
				appWidgetManager.updateAppWidget(appWidgetId, views);
				Logger.d(LOG_TAG1, LOG_TAG2, "위젯 업데이트 완료: appWidgetId=" + appWidgetId);
			}
	}
}
