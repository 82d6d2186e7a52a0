/*
 * Renders a five-tile status widget for Wi-Fi, mobile data, Bluetooth, GPS and airplane mode. On
 * each update it reads every state from the system, then picks an on or off icon and a white or
 * gray label for each tile. All five icons open MainActivity. Each read sits in its own try block,
 * so a failure leaves only that tile showing as off, and no tile changes a setting.
 */
package com.tordaro.SmartQuickSettings.widgets;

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

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.utils.Logger;

public class WidgetProvider01 extends AppWidgetProvider {
    /* **************************************
     *
     * Log Variable
     *
     * **************************************
     */
    private static final String LOG_TAG1 = "WidgetProvider01"; // 로그 태그
    private static final String LOG_TAG2 = "QuickSettings"; // 로그 태그

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate()");
        // Each instance gets its own freshly read RemoteViews, so several placed widgets all show
        // the same current states.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout01);

            // 와이파이 상태 확인
            boolean isWifiOn = false;
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // If the WifiManager is null, this call throws inside the try and is logged, which
                // leaves Wi-Fi shown as off.
                isWifiOn = wifiManager.isWifiEnabled();
                Logger.d(LOG_TAG1, LOG_TAG2, "와이파이 상태: " + isWifiOn);
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "와이파이 상태 조회 예외: " + e.getMessage());
            }
            views.setImageViewResource(R.id.imageView01, isWifiOn ? R.drawable.set_wifi_48px_on : R.drawable.set_wifi_48px_off);
            Logger.d(LOG_TAG1, LOG_TAG2, "와이파이 이미지: " + (isWifiOn ? "on" : "off"));

            // 블루투스 상태 확인
            boolean isBluetoothOn = false;
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A device without Bluetooth returns a null adapter, which shows as off.
                isBluetoothOn = (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
                Logger.d(LOG_TAG1, LOG_TAG2, "블루투스 상태: " + isBluetoothOn);
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "블루투스 상태 조회 예외: " + e.getMessage());
            }
            views.setImageViewResource(R.id.imageView03, isBluetoothOn ? R.drawable.set_bluetooth_48px_on : R.drawable.set_bluetooth_48px_off);
            Logger.d(LOG_TAG1, LOG_TAG2, "블루투스 이미지: " + (isBluetoothOn ? "on" : "off"));

            // 비행기모드 상태 확인
            boolean isAirplaneOn = false;
            try {
                // The global setting is read with a default of 0, so only a stored value of 1
                // counts as on.
                isAirplaneOn = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
                Logger.d(LOG_TAG1, LOG_TAG2, "비행기모드 상태: " + isAirplaneOn);
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "비행기모드 상태 조회 예외: " + e.getMessage());
            }
            views.setImageViewResource(R.id.imageView05, isAirplaneOn ? R.drawable.set_flight_48px_on : R.drawable.set_flight_48px_off);
            Logger.d(LOG_TAG1, LOG_TAG2, "비행기 이미지: " + (isAirplaneOn ? "on" : "off"));

            // GPS 상태 확인
            boolean isGpsOn = false;
            try {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // This reflects only whether the GPS provider is enabled, not other location
                // providers.
                isGpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Logger.d(LOG_TAG1, LOG_TAG2, "GPS 상태: " + isGpsOn);
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "GPS 상태 조회 예외: " + e.getMessage());
            }
            views.setImageViewResource(R.id.imageView04, isGpsOn ? R.drawable.set_gps_48px_on : R.drawable.set_gps_48px_off);
            Logger.d(LOG_TAG1, LOG_TAG2, "GPS 이미지: " + (isGpsOn ? "on" : "off"));

            // 모바일데이터 상태 확인: 현재 활성 네트워크가 셀룰러인지
            boolean isMobileDataOn = false;
            // The tile shows on only when the current default network uses cellular transport.
            // While Wi-Fi is the active network, this tile reads off even if a cellular connection
            // is available.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                        if (networkCapabilities != null) {
                            isMobileDataOn = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                        }
                    }
                }
                Logger.d(LOG_TAG1, LOG_TAG2, "모바일데이터 상태: " + isMobileDataOn);
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "모바일데이터 상태 조회 예외: " + e.getMessage());
            }
            views.setImageViewResource(R.id.imageView02, isMobileDataOn ? R.drawable.set_mobile_48px_on : R.drawable.set_mobile_48px_off);
            Logger.d(LOG_TAG1, LOG_TAG2, "모바일데이터 이미지: " + (isMobileDataOn ? "on" : "off"));

            // 이미지뷰 텍스트 색상 변경 (on/off에 따라)
            int onColor = android.graphics.Color.WHITE;
            int offColor = android.graphics.Color.GRAY;
            views.setTextColor(R.id.textView01, isWifiOn ? onColor : offColor);
            views.setTextColor(R.id.textView02, isMobileDataOn ? onColor : offColor);
            views.setTextColor(R.id.textView03, isBluetoothOn ? onColor : offColor);
            views.setTextColor(R.id.textView04, isGpsOn ? onColor : offColor);
            views.setTextColor(R.id.textView05, isAirplaneOn ? onColor : offColor);

            // 이미지뷰 클릭시 메인 액티비티로 이동
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            // From Android 12 (S), a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is used there and older versions get FLAG_UPDATE_CURRENT. Because the request code
            // is 0 and the intent is identical, all instances and all five icons share one
            // PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(
                        context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(
                        context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // 모든 이미지뷰에 클릭 이벤트 설정
            views.setOnClickPendingIntent(R.id.imageView01, pendingIntent);
            views.setOnClickPendingIntent(R.id.imageView02, pendingIntent);
            views.setOnClickPendingIntent(R.id.imageView03, pendingIntent);
            views.setOnClickPendingIntent(R.id.imageView04, pendingIntent);
            views.setOnClickPendingIntent(R.id.imageView05, pendingIntent);
            // 위젯 업데이트
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Logger.d(LOG_TAG1, LOG_TAG2, "위젯 업데이트 완료: appWidgetId=" + appWidgetId);
        }
    }
}
