/*
 * Renders a home-screen widget with ten cells that show device settings, and defines small
 * services that flip some of those settings. onReceive passes any broadcast that carries widget
 * ids to onUpdate. onUpdate ignores the ids it is given and redraws every instance of this
 * provider through widgetDisplay. widgetDisplay reads each setting through the controller classes,
 * AudioManager and Settings.System, writes icons, label colours and a brightness text into one
 * RemoteViews, attaches tap actions and pushes the result. Taps open MainActivity, or on older SDK
 * levels start the ringer, vibration, rotation or brightness service; each service flips its
 * setting, shows a Toast, stops itself and refreshes the widgets again after 5 and 15 seconds.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.classes.ControllerAirplane;
import com.tordaro.SmartQuickSettings.classes.ControllerBluetooth;
import com.tordaro.SmartQuickSettings.classes.ControllerGps;
import com.tordaro.SmartQuickSettings.classes.ControllerRotation;
import com.tordaro.SmartQuickSettings.classes.ControllerWifi;
import com.tordaro.SmartQuickSettings.classes.DataConManager;
import com.tordaro.SmartQuickSettings.utils.CommonUtils;
import com.tordaro.SmartQuickSettings.utils.Logger;

import java.util.Locale;

/**
 * AppWidgetProvider를 이용한 WidgetProvider.java 클래스
 */
public class WidgetProvider03 extends AppWidgetProvider {
    /**
     * First tag passed to every Logger.d and Logger.e call in this file, nested services included;
     * the second tag is always passed alongside it.
     */
    private static final String LOG_TAG1 = "WidgetProvider03";
    private static final String LOG_TAG2 = "QuickSettings";
    /**
     * Last Wi-Fi state read by widgetDisplay. Like the four flags below it, it is static, so all
     * provider instances and all widget ids share it. A query that throws leaves the previous
     * value in place, and before the first successful read that value is true, which draws the
     * cell as ON.
     */
    private static boolean isWifiEnabled = true;
    private static boolean isMobileEnabled = true;
    private static boolean isBluetoothEnabled = true;
    private static boolean isGpsEnabled = true;
    private static boolean isAirplaneEnabled = true;
    /**
     * Context from the most recent callback. widgetDisplay replaces it with the application
     * context before building the controllers.
     */
    Context mContext;

    /**
     * Only logs. Drawing happens in onUpdate and widgetDisplay, not here.
     */
    @Override // 위젯이 로딩시
    public void onEnabled(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onEnabled()");
    }

    /**
     * Only logs. No per-widget state is stored, so there is nothing to release when the last
     * widget is removed.
     */
    @Override // 위젯이 제거되었을 때
    public void onDisabled(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDisabled()");
    }

    /**
     * Handles every broadcast itself instead of using the base-class dispatch. An intent whose
     * extras hold a non-empty EXTRA_APPWIDGET_IDS array triggers onUpdate; any other intent,
     * including one with null extras or an empty array, is only logged.
     */
    @Override // 브로드캐스트 전달용
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - action : " + intent.getAction());
        Bundle extras = intent.getExtras();
        Logger.d(LOG_TAG1, LOG_TAG2, "nReceive() - extras : " + extras);

        // 전달된 위젯 ID가 있으면 업데이트
        if (extras != null) {
            // getIntArray returns null when the key is absent, so the null check below also covers
            // broadcasts that carry no ids.
            int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            }
        }
    }

    /**
     * The appWidgetIds argument is passed only to super. The loop redraws every id the manager
     * holds for this provider class, so a broadcast naming a single widget still refreshes all of
     * them.
     */
    @Override // 업데이트가 일어났을 때
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate()");
        mContext = context;
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        try {
            // getClass() names the runtime provider class, so the lookup returns only widgets
            // bound to WidgetProvider03.
            ComponentName thisWidget = new ComponentName(context, getClass());
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // An exception while drawing one widget is caught inside widgetDisplay, so the loop
            // goes on to the next id. This outer catch covers only the id lookup.
            for (int widgetId : allWidgetIds) {
                widgetDisplay(context, appWidgetManager, widgetId);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("DefaultLocale")
    public void widgetDisplay(Context context, AppWidgetManager mAppWidgetManager, int appWidgetId) {
        Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - appWidgetId : " + appWidgetId);

        try {
            // The controllers and the AudioManager are built from the application context. The
            // RemoteViews below still takes its package name from the caller's context, which
            // belongs to the same package.
            mContext = context.getApplicationContext();

            try {
                // Each setting is read in its own try. A failure in one keeps that flag's previous
                // value and does not stop the others from being read.
                ControllerWifi controllerWifi = new ControllerWifi(mContext);
                isWifiEnabled = controllerWifi.isWifiEnabled();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - wifi \uc815\uc0c1 \uc870\ud68c \uc0c1\ud0dc - isWifiEnabled - " + isWifiEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - wifi Exception");
            }

            // This block catches only SecurityException. Any other exception from DataConManager
            // reaches the outer catch, and for that widget id no update is pushed.
            try {
                DataConManager dataConManager = new DataConManager(mContext);
                isMobileEnabled = dataConManager.getMobileDataEnabled(mContext);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - mobile \uc815\uc0c1 \uc870\ud68c \uc0c1\ud0dc - isMobileEnabled - " + isMobileEnabled);
            } catch (SecurityException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - mobile Exception");
            }

            try {
                ControllerBluetooth controllerBluetooth = new ControllerBluetooth(mContext);

                isBluetoothEnabled = controllerBluetooth.isBluetoothTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bluetooth \uc815\uc0c1 \uc870\ud68c \uc0c1\ud0dc - isBluetoothEnabled - " + isBluetoothEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bluetooth Exception");
            }

            try {
                ControllerGps controllerGps = new ControllerGps(mContext);

                isGpsEnabled = controllerGps.isGpsTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - gps \uc815\uc0c1 \uc870\ud68c \uc0c1\ud0dc - isGpsEnabled - " + isGpsEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - gps Exception");
            }

            try {
                ControllerAirplane controllerAirplane = new ControllerAirplane(mContext);

                isAirplaneEnabled = controllerAirplane.isAirplaneTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - airplane \uc815\uc0c1 \uc870\ud68c \uc0c1\ud0dc - isAirplaneEnabled - " + isAirplaneEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - airplane Exception");
            }

            // Built outside any inner try, so a failure in this constructor also ends the method
            // before updateAppWidget.
            ControllerRotation controllerRotation = new ControllerRotation(mContext);

            // If getRingerMode throws, including on a null manager, the ringer and vibration
            // blocks below catch it and draw their cells as OFF.
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            // RemoteViews 객체로 위젯 레이아웃 구성
            RemoteViews widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout03);

            // (1) Wi-Fi
            if (isWifiEnabled) { // ON
                // Each state cell follows the same pattern: the ON icon with a white label when
                // the flag is true, otherwise the OFF icon with a gray label.
                widgetViews.setImageViewResource(R.id.imageView01, R.drawable.set_wifi_48px_on);   // 아이콘
                widgetViews.setTextColor(R.id.textView01, Color.WHITE); // LabelText의 글자 색상
            } else { // OFF
                widgetViews.setImageViewResource(R.id.imageView01, R.drawable.set_wifi_48px_off);  // 아이콘
                widgetViews.setTextColor(R.id.textView01, Color.GRAY); // LabelText의 글자 색상
            }

            // (2) Mobile
            if (isMobileEnabled) { // ON
                widgetViews.setImageViewResource(R.id.imageView02, R.drawable.set_mobile_48px_on); // 아이콘
                widgetViews.setTextColor(R.id.textView02, Color.WHITE); // LabelText의 글자 색상
            } else { // OFF
                widgetViews.setImageViewResource(R.id.imageView02, R.drawable.set_mobile_48px_off); // 아이콘
                widgetViews.setTextColor(R.id.textView02, Color.GRAY); // LabelText의 글자 색상
            }

            // (03) Bluetooth
            if (isBluetoothEnabled) { // ON
                widgetViews.setImageViewResource(R.id.imageView03, R.drawable.set_bluetooth_48px_on); // 아이콘
                widgetViews.setTextColor(R.id.textView03, Color.WHITE); // LabelText의 글자 색상
            } else { // OFF
                widgetViews.setImageViewResource(R.id.imageView03, R.drawable.set_bluetooth_48px_off); // 아이콘
                widgetViews.setTextColor(R.id.textView03, Color.GRAY); // LabelText의 글자 색상
            }

            // (04) GPS
            if (isGpsEnabled) { // ON
                widgetViews.setImageViewResource(R.id.imageView04, R.drawable.set_gps_48px_on); // 아이콘
                widgetViews.setTextColor(R.id.textView04, Color.WHITE); // LabelText의 글자 색상
            } else { // OFF
                widgetViews.setImageViewResource(R.id.imageView04, R.drawable.set_gps_48px_off); // 아이콘
                widgetViews.setTextColor(R.id.textView04, Color.GRAY); // LabelText의 글자 색상
            }

            // (05) Flight
            if (isAirplaneEnabled) { // ON
                widgetViews.setImageViewResource(R.id.imageView05, R.drawable.set_flight_48px_on); // 아이콘
                widgetViews.setTextColor(R.id.textView05, Color.WHITE); // LabelText의 글자 색상
            } else { // OFF
                widgetViews.setImageViewResource(R.id.imageView05, R.drawable.set_flight_48px_off); // 아이콘
                widgetViews.setTextColor(R.id.textView05, Color.GRAY); // LabelText의 글자 색상
            }

            // (11) RINGER
            try {
                // The ringer cell is ON only in RINGER_MODE_NORMAL. Silent and vibrate both draw
                // it as OFF.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) { // ON
                    widgetViews.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_on); // 아이콘
                    widgetViews.setTextColor(R.id.textView11, Color.WHITE); // LabelText의 글자 색상
                } else { // OFF
                    widgetViews.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_off); // 아이콘
                    widgetViews.setTextColor(R.id.textView11, Color.GRAY); // LabelText의 글자 색상
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                widgetViews.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_off); // 아이콘
                widgetViews.setTextColor(R.id.textView11, Color.GRAY); // LabelText의 글자 색상
            }

            // (12) VIBE
            try {
                // The vibration cell is ON only in RINGER_MODE_VIBRATE. In silent mode both this
                // cell and the ringer cell show OFF.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) { // ON
                    widgetViews.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_on); // 아이콘
                    widgetViews.setTextColor(R.id.textView12, Color.WHITE); // LabelText의 글자 색상
                } else { // OFF
                    widgetViews.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_off); // 아이콘
                    widgetViews.setTextColor(R.id.textView12, Color.GRAY); // LabelText의 글자 색상
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                widgetViews.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_off); // 아이콘
                widgetViews.setTextColor(R.id.textView12, Color.GRAY); // LabelText의 글자 색상
            }

            // (13) ROTATION
            try {
                // isPhoneRotationTurnedOn returns an int, and only the value 1 counts as ON. Any
                // other value draws the cell as OFF.
                if (controllerRotation.isPhoneRotationTurnedOn() == 1) { // ON
                    widgetViews.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_on); // 아이콘
                    widgetViews.setTextColor(R.id.textView13, Color.WHITE); // LabelText의 글자 색상
                } else { // OFF
                    widgetViews.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_off); // 아이콘
                    widgetViews.setTextColor(R.id.textView13, Color.GRAY); // LabelText의 글자 색상
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                widgetViews.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_off); // 아이콘
                widgetViews.setTextColor(R.id.textView13, Color.GRAY); // LabelText의 글자 색상
            }

            // (14) BRIGHTNESS
            boolean autoBright = false; // false : 수동, true : 자동
            // Starts at 0, which is SCREEN_BRIGHTNESS_MODE_MANUAL. If the mode setting is missing,
            // autoBright stays false and the label below reads as manual.
            int screenBrightnessMode = 0;
            try {
                screenBrightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                // Any mode other than manual counts as automatic.
                autoBright = screenBrightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
            } catch (Settings.SettingNotFoundException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            String strTypeBright = "";
            // Both the label and autoBright come from the same screenBrightnessMode value, so the
            // label text and the icon choice below always agree.
            if (screenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                strTypeBright = context.getString(R.string.text_dtl_bright_mode_b);
            } else {
                strTypeBright = context.getString(R.string.text_dtl_bright_mode_a);
            }

            // If the setting is missing the value stays 0, which shows as "0%" and the low icon in
            // manual mode.
            int brightnessValue = 0; // 0 ~ 255
            try {
                brightnessValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Converts the 0–255 level to a whole percentage. For example, 128 / 255.0 * 100 =
            // 50.196, printed as "50%"; 200 gives 78.43 and prints "78%". Locale.ENGLISH keeps
            // ASCII digits whatever the device locale, and %% prints a literal percent sign.
            String brightText = strTypeBright + ", " + String.format(Locale.ENGLISH, "%.0f%%", brightnessValue / 255.0 * 100.0);

            // In automatic mode the icon is the auto icon whatever the stored level, but the text
            // still shows the stored level.
            if (autoBright) { // ON : auto
                widgetViews.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_auto); // 아이콘
                widgetViews.setTextViewText(R.id.textView14, brightText);
                widgetViews.setTextColor(R.id.textView14, Color.WHITE); // LabelText의 글자 색상
            } else { // OFF : manual
                // 밝기 명도 구분
                if (brightnessValue >= 200) { // high
                    // Manual mode picks the icon by level: 200–255 is high, 100–199 is mid and
                    // anything below 100 is low. For example, a level of 150 gets the mid icon.
                    widgetViews.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_high); // 아이콘
                } else if (brightnessValue >= 100) { // mid
                    widgetViews.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_mid); // 아이콘
                } else { // low
                    widgetViews.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_low); // 아이콘
                }
                widgetViews.setTextViewText(R.id.textView14, brightText);
                widgetViews.setTextColor(R.id.textView14, Color.WHITE); // LabelText의 글자 색상
            }

            // (15) 설정 : MainActivity 열기
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because the activity is started from outside an activity.
            // CLEAR_TOP brings an existing MainActivity forward and drops the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            // From Android 12 a PendingIntent must name its mutability explicitly. Request code 0
            // and the same intent mean every cell, and every widget id, share one PendingIntent
            // for MainActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12 이상
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }

            // 각 화면요소에 대한 클릭 이벤트시 pendingIntent 걸어주면 됨
            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - wifi");
            // Cells 01 to 05 always open MainActivity. The icon, the label and the enclosing
            // layout each get the same intent, so a tap anywhere on the cell acts the same.
            widgetViews.setOnClickPendingIntent(R.id.imageView01, pendingIntent); // 위젯 아이콘 클릭시
            widgetViews.setOnClickPendingIntent(R.id.textView01, pendingIntent); // 위젯 레이블 클릭시
            widgetViews.setOnClickPendingIntent(R.id.linearLayout01, pendingIntent); // 위젯 리니어 클릭시
            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - mobile");
            widgetViews.setOnClickPendingIntent(R.id.imageView02, pendingIntent); // 위젯 아이콘 클릭시
            widgetViews.setOnClickPendingIntent(R.id.textView02, pendingIntent); // 위젯 레이블 클릭시
            widgetViews.setOnClickPendingIntent(R.id.linearLayout02, pendingIntent); // 위젯 리니어 클릭시
            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bluetooth");
            widgetViews.setOnClickPendingIntent(R.id.imageView03, pendingIntent); // 위젯 아이콘 클릭시
            widgetViews.setOnClickPendingIntent(R.id.textView03, pendingIntent); // 위젯 레이블 클릭시
            widgetViews.setOnClickPendingIntent(R.id.linearLayout03, pendingIntent); // 위젯 리니어 클릭시
            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - gps");
            widgetViews.setOnClickPendingIntent(R.id.imageView04, pendingIntent); // 위젯 아이콘 클릭시
            widgetViews.setOnClickPendingIntent(R.id.textView04, pendingIntent); // 위젯 레이블 클릭시
            widgetViews.setOnClickPendingIntent(R.id.linearLayout04, pendingIntent); // 위젯 리니어 클릭시
            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - airplane");
            widgetViews.setOnClickPendingIntent(R.id.imageView05, pendingIntent); // 위젯 아이콘 클릭시
            widgetViews.setOnClickPendingIntent(R.id.textView05, pendingIntent); // 위젯 레이블 클릭시
            widgetViews.setOnClickPendingIntent(R.id.linearLayout05, pendingIntent); // 위젯 리니어 클릭시

            try {
                // On Android 10 and later the ringer cell opens MainActivity. Below that it starts
                // SettingsServiceRinger, which flips the mode directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 이상
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - ringer");
                    widgetViews.setOnClickPendingIntent(R.id.imageView11, pendingIntent); // 위젯 아이콘 클릭시
                    widgetViews.setOnClickPendingIntent(R.id.textView11, pendingIntent); // 위젯 레이블 클릭시
                    widgetViews.setOnClickPendingIntent(R.id.linearLayout11, pendingIntent); // 위젯 리니어 클릭시
                } else { // Android 10 미만 : 서비스로 직접 토글
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - ringer : \uc791\ub3d9 \uc2dc\ub3c4 \uc778\ud150\ud2b8 ");
                    Intent settingServiceIntent = new Intent(context, SettingsServiceRinger.class);
                    // All services share request code 0, but their intents name different
                    // component classes, so the system keeps each service's PendingIntent
                    // separate.
                    PendingIntent settingServicePendingIntent = PendingIntent.getService(context, 0, settingServiceIntent, PendingIntent.FLAG_MUTABLE);
                    widgetViews.setOnClickPendingIntent(R.id.imageView11, settingServicePendingIntent);
                    widgetViews.setOnClickPendingIntent(R.id.textView11, settingServicePendingIntent);
                    widgetViews.setOnClickPendingIntent(R.id.linearLayout11, settingServicePendingIntent);
                }

            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - ringer : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);

                // If the service PendingIntent cannot be built, the cell falls back to opening
                // MainActivity so that it still responds to taps.
                widgetViews.setOnClickPendingIntent(R.id.imageView11, pendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.textView11, pendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.linearLayout11, pendingIntent);
            }

            try {
                // Uses the same SDK split as the ringer cell, but a tap below Android 10 starts
                // SettingsServiceVibrate instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 이상
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - Vibrate");
                    widgetViews.setOnClickPendingIntent(R.id.imageView12, pendingIntent); // 위젯 아이콘 클릭시
                    widgetViews.setOnClickPendingIntent(R.id.textView12, pendingIntent); // 위젯 레이블 클릭시
                    widgetViews.setOnClickPendingIntent(R.id.linearLayout12, pendingIntent); // 위젯 리니어 클릭시
                } else { // Android 10 미만 : 서비스로 직접 토글
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - Vibrate : \uc791\ub3d9 \uc2dc\ub3c4");
                    Intent settingServiceIntent = new Intent(context, SettingsServiceVibrate.class);
                    PendingIntent settingServicePendingIntent = PendingIntent.getService(context, 0, settingServiceIntent, PendingIntent.FLAG_MUTABLE);
                    widgetViews.setOnClickPendingIntent(R.id.imageView12, settingServicePendingIntent);
                    widgetViews.setOnClickPendingIntent(R.id.textView12, settingServicePendingIntent);
                    widgetViews.setOnClickPendingIntent(R.id.linearLayout12, settingServicePendingIntent);
                }

            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - Vibrate : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);

                widgetViews.setOnClickPendingIntent(R.id.imageView12, pendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.textView12, pendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.linearLayout12, pendingIntent);
            }

            try {
                // Rotation uses a later cut-off than the ringer and vibration cells: the service
                // is used only below Android 12 (SDK 31).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // SDK 31 이상
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - rotation");
                    widgetViews.setOnClickPendingIntent(R.id.imageView13, pendingIntent); // 위젯 아이콘 클릭시
                    widgetViews.setOnClickPendingIntent(R.id.textView13, pendingIntent); // 위젯 레이블 클릭시
                    widgetViews.setOnClickPendingIntent(R.id.linearLayout13, pendingIntent); // 위젯 리니어 클릭시
                } else { // SDK 31 미만 : 서비스로 직접 토글
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - rotation : \uc791\ub3d9 \uc2dc\ub3c4");
                    Intent settingServiceIntent = new Intent(context, SettingsServiceRotation.class);
                    PendingIntent settingServicePendingIntent = PendingIntent.getService(context, 0, settingServiceIntent, PendingIntent.FLAG_MUTABLE);
                    widgetViews.setOnClickPendingIntent(R.id.imageView13, settingServicePendingIntent);
                    widgetViews.setOnClickPendingIntent(R.id.textView13, settingServicePendingIntent);
                    widgetViews.setOnClickPendingIntent(R.id.linearLayout13, settingServicePendingIntent);
                }

            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - rotation : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);

                widgetViews.setOnClickPendingIntent(R.id.imageView13, pendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.textView13, pendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.linearLayout13, pendingIntent);
            }

            try {
                // Brightness uses the same Android 12 cut-off. A tap below it starts
                // SettingsServiceBright, which switches between automatic and manual mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // SDK 31 이상
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bright");
                    widgetViews.setOnClickPendingIntent(R.id.imageView14, pendingIntent); // 위젯 아이콘 클릭시
                    widgetViews.setOnClickPendingIntent(R.id.textView14, pendingIntent); // 위젯 레이블 클릭시
                    widgetViews.setOnClickPendingIntent(R.id.linearLayout14, pendingIntent); // 위젯 리니어 클릭시
                } else { // SDK 31 미만 : 서비스로 직접 토글
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bright : \uc791\ub3d9 \uc2dc\ub3c4");
                    Intent settingServiceIntent = new Intent(context, SettingsServiceBright.class);
                    PendingIntent settingServicePendingIntent = PendingIntent.getService(context, 0, settingServiceIntent, PendingIntent.FLAG_MUTABLE);
                    widgetViews.setOnClickPendingIntent(R.id.imageView14, settingServicePendingIntent);
                    widgetViews.setOnClickPendingIntent(R.id.textView14, settingServicePendingIntent);
                    widgetViews.setOnClickPendingIntent(R.id.linearLayout14, settingServicePendingIntent);
                }

            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bright : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);

                widgetViews.setOnClickPendingIntent(R.id.imageView14, pendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.textView14, pendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.linearLayout14, pendingIntent);
            }

            // Cell 15 has no state to show and always opens MainActivity.
            widgetViews.setOnClickPendingIntent(R.id.imageView15, pendingIntent); // 위젯 아이콘 클릭시
            widgetViews.setOnClickPendingIntent(R.id.textView15, pendingIntent); // 위젯 레이블 클릭시
            widgetViews.setOnClickPendingIntent(R.id.linearLayout15, pendingIntent); // 위젯 리니어 클릭시

            // Replaces this widget's whole view. If an exception escaped earlier, this line is
            // skipped and the widget keeps its previous views.
            mAppWidgetManager.updateAppWidget(appWidgetId, widgetViews);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 와이파이용 서비스 클래스
     * */
    public static final class SettingsServiceWifi extends Service {

        /**
         * Created in onCreate, which the framework runs before the first onStartCommand, so the
         * toggle can rely on it being set.
         */
        private ControllerWifi mControllerWifi;

        public SettingsServiceWifi() {
        }

        /**
         * Static entry point that the delayed Runnable calls to reach the private refresh on this
         * service instance.
         */
        public static void runFirstUpdate(SettingsServiceWifi widget) {
            widget.firstUpdate();
        }

        public static void runSecondUpdate(SettingsServiceWifi widget) {
            widget.secondUpdate();
        }

        /**
         * First refresh pass, posted 5 seconds after the toggle. It calls the three CommonUtils
         * widget update helpers with the application context. The pass at 15 seconds does the
         * same, so a state that is still changing at 5 seconds is read again later.
         */
        private void firstUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceWifi 1");
            try {
                // 각각 위젯 독립 업데이트 처리
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        private void secondUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceWifi 2");
            try {
                // 각각 위젯 독립 업데이트 처리
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceWifi onCreate()");
            super.onCreate();
            mControllerWifi = new ControllerWifi(getApplicationContext());
        }

        /**
         * Flips Wi-Fi from the state reported at this moment and shows a Toast naming the new
         * state. Refreshes are scheduled even if the toggle throws, because they sit outside the
         * try.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceWifi onStartCommand()");
            try {
                if(mControllerWifi.isWifiEnabled()) {
                    mControllerWifi.disableWifi();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_wifi), Toast.LENGTH_LONG).show();
                } else {
                    mControllerWifi.enableWifi();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_wifi), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Posts to the main Looper, so the refresh runs on the main thread 5000 ms later,
            // whichever thread started the service.
            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runFirstUpdate(SettingsServiceWifi.this);
                        }
                    }, 5000);

            // Second refresh at 15000 ms, counted from the same moment as the 5000 ms one, not 15
            // seconds after it.
            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runSecondUpdate(SettingsServiceWifi.this);
                        }
                    }, 15000);

            // Ends the started state at once. The posted Runnables stay queued on the main Looper
            // and still fire, and they hold a reference to this service until they do.
            stopSelf();
            return START_STICKY;
        }

        /**
         * Binding is not supported. The service is meant to be started, for example through
         * PendingIntent.getService.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * 모바일데이터용 서비스 클래스
     * */
    public static final class SettingsServiceMobile extends Service {

        /**
         * Created in onCreate and used only in onStartCommand to read and flip mobile data.
         */
        private DataConManager mDataConManager;

        public SettingsServiceMobile() {
        }

        public static void runSecondUpdate(SettingsServiceMobile widget) {
            widget.secondUpdate();
        }

        public static void runFirstUpdate(SettingsServiceMobile widget) {
            widget.firstUpdate();
        }

        /**
         * Same refresh as the other services, but failures here are swallowed without logging.
         */
        private void firstUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceMobile 1");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                // 무시
            }
        }

        private void secondUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceMobile 2");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                // 무시
            }
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile onCreate()");
            super.onCreate();
            mDataConManager = new DataConManager(getApplicationContext());
        }

        /**
         * Reads the mobile data state from DataConManager, asks it to switch to the opposite
         * state, and shows the matching Toast. Refreshes follow at 5 and 15 seconds whatever the
         * result.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile onStartCommand()");
            try {
                // The state is read immediately before the switch, so a change made elsewhere
                // since the last widget refresh is still flipped correctly.
                if (mDataConManager.getMobileDataEnabled(getApplicationContext())) { // 활성화 상태면
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile here : 12");
                    mDataConManager.switchMobileEnableState(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_mobiledata), Toast.LENGTH_LONG).show();
                } else { // 정지 상태면
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile here : 11");
                    mDataConManager.switchMobileEnableState(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_mobiledata), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile here : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runFirstUpdate(SettingsServiceMobile.this);
                        }
                    }, 5000);

            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runSecondUpdate(SettingsServiceMobile.this);
                        }
                    }, 15000);

            stopSelf();
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * 블루투스용 서비스 클래스
     * */
    public static final class SettingsServiceBluetooth extends Service {

        /**
         * Created in onCreate and used in onStartCommand to read the current Bluetooth state and
         * flip it.
         */
        private ControllerBluetooth mControllerBluetooth;

        public SettingsServiceBluetooth() {
        }

        public static void runSecondUpdate(SettingsServiceBluetooth widget) {
            widget.secondUpdate();
        }

        public static void runFirstUpdate(SettingsServiceBluetooth widget) {
            widget.firstUpdate();
        }

        private void firstUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBluetooth 1");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        private void secondUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBluetooth 2");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceBluetooth onCreate()");
            super.onCreate();
            mControllerBluetooth = new ControllerBluetooth(getApplicationContext());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceBluetooth onStartCommand()");
            try {
                // The Toast is shown right after the enable or disable call returns. It names the
                // requested state, which may not yet match what the widget shows until a later
                // refresh.
                if (mControllerBluetooth.isBluetoothTurnedOn()) {
                    mControllerBluetooth.disableBluetooth();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_bluetooth), Toast.LENGTH_LONG).show();
                } else {
                    mControllerBluetooth.enableBluetooth();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_bluetooth), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runFirstUpdate(SettingsServiceBluetooth.this);
                        }
                    }, 5000);

            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runSecondUpdate(SettingsServiceBluetooth.this);
                        }
                    }, 15000);

            stopSelf();
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * 밝기용 서비스 클래스
     * */
    public static final class SettingsServiceBright extends Service {

        public SettingsServiceBright() {
        }

        public static void runFirstUpdate(SettingsServiceBright widget) {
            widget.firstUpdate();
        }

        public static void runSecondUpdate(SettingsServiceBright widget) {
            widget.secondUpdate();
        }

        /**
         * Refresh pass 5 seconds after the brightness toggle. The 15-second pass repeats it.
         */
        private void firstUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBright 1");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        private void secondUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBright 2");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onCreate()");
            super.onCreate();
        }

        /**
         * Switches between automatic and manual brightness. Each Settings.System.putInt runs
         * inside the outer try, so if the app cannot write system settings the exception is logged
         * and the delayed refreshes are still scheduled.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onStartCommand()");
            try {
                // Starts at 0, which is SCREEN_BRIGHTNESS_MODE_MANUAL. If the mode setting is
                // missing, autoBright is false and the service turns automatic mode on.
                int screenBrightnessMode = 0;
                try {
                    screenBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }

                // Any mode other than manual is treated as automatic, matching the rule
                // widgetDisplay uses to draw the cell.
                boolean autoBright = screenBrightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL; // false : 수동, true : 자동

                // The Toast is shown before the settings are written, so it appears even if a
                // write then fails.
                if (autoBright) { // ON : auto -> OFF : manual
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_autobrightness), Toast.LENGTH_LONG).show();

                    // 자동밝기 off 후 밝기를 중간값으로 설정
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // 128 of 255 is about 50%, which widgetDisplay prints as "50%" and draws with
                    // the mid icon, since 128 is at least 100 and below 200.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);

                    Activity ac = ((Activity) getApplicationContext());
                    WindowManager.LayoutParams lp = ac.getWindow().getAttributes();
                    // 0.5f is the window-level counterpart of the level 128 stored in the system
                    // setting.
                    lp.screenBrightness = 0.5f; // 50%
                    ac.getWindow().setAttributes(lp);
                } else { // OFF : manual -> ON : auto
                    // Only the mode is written on this branch. The stored manual level is left
                    // unchanged and is still shown in the widget text.
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_autobrightness), Toast.LENGTH_LONG).show();

                    // 표준 자동밝기 조절 on
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runFirstUpdate(SettingsServiceBright.this);
                        }
                    }, 5000);

            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runSecondUpdate(SettingsServiceBright.this);
                        }
                    }, 15000);

            stopSelf();
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * 회전용 서비스 클래스
     * */
    public static final class SettingsServiceRotation extends Service {

        /**
         * Created in onCreate and used in onStartCommand to read and set the auto-rotation state.
         */
        private ControllerRotation mControllerRotation;

        public SettingsServiceRotation() {
        }

        public static void runSecondUpdate(SettingsServiceRotation widget) {
            widget.secondUpdate();
        }

        public static void runFirstUpdate(SettingsServiceRotation widget) {
            widget.firstUpdate();
        }

        private void firstUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRotation 1");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        private void secondUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRotation 2");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onCreate()");
            super.onCreate();
            mControllerRotation = new ControllerRotation(getApplicationContext());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onStartCommand()");
            try {
                // Only a state value of 1 counts as ON, the same rule widgetDisplay uses. Any
                // other value, including an unknown one, turns rotation on.
                if (mControllerRotation.isPhoneRotationTurnedOn() == 1) {
                    mControllerRotation.setPhoneRotationState(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_rotation), Toast.LENGTH_LONG).show();
                } else {
                    mControllerRotation.setPhoneRotationState(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_rotation), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runFirstUpdate(SettingsServiceRotation.this);
                        }
                    }, 5000);

            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runSecondUpdate(SettingsServiceRotation.this);
                        }
                    }, 15000);

            stopSelf();
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * 진동용 서비스 클래스
     * */
    public static final class SettingsServiceVibrate extends Service {

        /**
         * Static, so the AudioManager from the most recent onCreate is shared by every instance of
         * this service class.
         */
        private static AudioManager mAudioManager;

        public SettingsServiceVibrate() {
        }

        public static void runSecondUpdate(SettingsServiceVibrate widget) {
            widget.secondUpdate();
        }

        public static void runFirstUpdate(SettingsServiceVibrate widget) {
            widget.firstUpdate();
        }

        private void firstUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceVibrate 1");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        private void secondUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceVibrate 2");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onCreate()");
            super.onCreate();
            // Fetched before onStartCommand runs. If it is null, getRingerMode throws inside the
            // outer try and only a log entry results.
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * Waits one second, then flips between vibrate and normal ringing, shows a Toast and
         * schedules the two refreshes. onStartCommand runs on the main thread, so the sleep blocks
         * that thread for the whole second.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand()");
            try {
                try {
                    // If the sleep is interrupted, the exception is logged and the toggle goes
                    // ahead without the rest of the wait.
                    Thread.sleep(1000); // 1초
                } catch (InterruptedException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }

                // Vibrate switches to normal. Any other mode, silent or normal, switches to
                // vibrate, so two taps starting from silent end in normal mode.
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) { // 진동인 상태면
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() here 1 : \uc9c4\ub3d9 \ub044\uae30 \uc2dc\ub3c4");
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_ringer), Toast.LENGTH_LONG).show();
                } else { // 진동이 아닌 상태면(무음, 벨소리모드)
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() here 2 : \uc9c4\ub3d9 \ucf1c\uae30 \uc2dc\ub3c4");
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_ringer), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runFirstUpdate(SettingsServiceVibrate.this);
                        }
                    }, 5000);

            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runSecondUpdate(SettingsServiceVibrate.this);
                        }
                    }, 15000);

            stopSelf();
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * 벨소리용 서비스 클래스
     * */
    public static final class SettingsServiceRinger extends Service {

        /**
         * Static, like the vibration service's AudioManager, and replaced each time onCreate runs.
         */
        private static AudioManager mAudioManager;

        public SettingsServiceRinger() {

        }

        public static void runSecondUpdate(SettingsServiceRinger widget) {
            widget.secondUpdate();
        }

        public static void runFirstUpdate(SettingsServiceRinger widget) {
            widget.firstUpdate();
        }

        private void firstUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRinger 1");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        private void secondUpdate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRinger 2");
            try {
                CommonUtils.updateWidget01(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget02(getApplicationContext()); // 위젯 업데이트 연계
                CommonUtils.updateWidget03(getApplicationContext()); // 위젯 업데이트 연계
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRinger onCreate()");
            super.onCreate();
            // Must be set before onStartCommand reads the ringer mode below.
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * Waits one second on the main thread, then flips between normal and vibrate, shows a
         * Toast and schedules the refreshes. The sleep has its own try, so an interruption does
         * not skip the toggle.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRinger onStartCommand()");
            try {
                Thread.sleep(1000); // 1초
            } catch (InterruptedException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            try {
                // Normal switches to vibrate. Silent or vibrate switches to normal, so from silent
                // the first tap enables the ringer, not vibration.
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) { // 벨소리 모드인 상태면
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() here 1 : ");
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_ringer), Toast.LENGTH_LONG).show();
                } else { // 벨소리 아닌 상태면(무음, 진동모드)
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() here 2 : ");
                    // Either branch leaves the device in normal or vibrate, never silent, so after
                    // one tap the widget's ringer and vibration cells always show exactly one ON.
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_ringer), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runFirstUpdate(SettingsServiceRinger.this);
                        }
                    }, 5000);

            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            runSecondUpdate(SettingsServiceRinger.this);
                        }
                    }, 15000);

            stopSelf();
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
