/*
 * Draws a quick-settings home-screen widget and hosts the services that flip single device
 * settings when a tile is tapped. A broadcast or update call reaches onUpdate, which redraws every
 * placed instance of this provider through widgetDisplay. That method reads Wi-Fi, mobile data,
 * Bluetooth, GPS, airplane mode, ringer, rotation and brightness, paints each tile on or off, and
 * binds tap targets. On older SDK levels some tiles point at the nested services, while the rest
 * open MainActivity. Each nested service performs one toggle, shows a toast, schedules two widget
 * refreshes through CommonUtils at 5 and 15 seconds, and stops itself. The five static flags carry
 * the last successfully read radio states from one redraw to the next.
 */
package com.tordaro.SmartQuickSettings.widgets;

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
import android.os.Handler;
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
 * AppWidgetProvider is a BroadcastReceiver, so each callback here runs briefly on the main thread.
 * The nested services are static classes, so they share only the static log tags with the
 * provider, not its mContext field or its state flags.
 */
public class WidgetProviderBasic extends AppWidgetProvider {
    private final static String LOG_TAG1 = "WidgetProvider03";
    private final static String LOG_TAG2 = "QuickSettings";

    /**
     * Last known state of each radio tile. They are static, so they outlive a single provider
     * instance within the same process. They start as true, and a query that throws in
     * widgetDisplay leaves the previous value in place. A read that fails on the very first redraw
     * therefore draws that tile as on.
     */
    private static boolean isWifiEnabled = true;
    private static boolean isMobileEnabled = true;
    private static boolean isBluetoothEnabled = true;
    private static boolean isGpsEnabled = true;
    private static boolean isAirplaneEnabled = true;

    /**
     * Holds the context of the latest callback. widgetDisplay replaces it with the application
     * context before building the controllers, and only widgetDisplay reads it.
     */
    Context mContext;

    /**
     * Both lifecycle hooks below only log; the provider keeps no resources of its own to create or
     * release when the first widget is added or the last one removed.
     */
    @Override
    public void onDisabled(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDisabled()");
    }

    @Override
    public void onEnabled(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onEnabled()");
    }

    /**
     * Replaces the base class dispatch entirely. super.onReceive is not called, so the action
     * string is only logged and decides nothing. Whether anything is drawn depends solely on the
     * extras.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        String action = intent.getAction();
        Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - action : " + action);

        Bundle extras = intent.getExtras();
        Logger.d(LOG_TAG1, LOG_TAG2, "nReceive() - extras : " + extras);

        // Any broadcast, whatever its action, triggers a redraw as long as its extras hold a
        // non-empty EXTRA_APPWIDGET_IDS array. A null bundle, a missing array or a zero-length
        // array ends the call with nothing drawn.
        if(extras != null) {
            int[] appWidgetIds = extras.getIntArray(
                    AppWidgetManager.EXTRA_APPWIDGET_IDS
            );
            if(appWidgetIds != null && appWidgetIds.length > 0) {
                this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            }
        }
    }

    /**
     * The ids passed in only decide whether this method runs at all. The loop below redraws every
     * instance the manager holds for this provider class, so an update aimed at one widget id
     * refreshes all of them.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate()");

        this.mContext = context;
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        try {
            // Get all ids
            ComponentName thisWidget = new ComponentName(context, getClass());
            // getClass() returns the runtime class, so a subclass of this provider would look up
            // its own instances rather than the instances of this class.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            // Each id gets a RemoteViews built from scratch, and each call re-reads every setting.
            // Three placed widgets therefore mean three full rounds of controller and settings
            // queries.
            for(int widgetId : allWidgetIds) {
                widgetDisplay(context, appWidgetManager, widgetId);
            }
        } catch(Exception e) {
            // widgetDisplay catches exceptions raised inside its own body, so in practice this
            // guards the component lookup and the id query.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Builds the complete RemoteViews for one widget id and pushes it. The order is: read states,
     * pick icons and label colours, then attach tap targets. Only the final updateAppWidget call
     * makes anything visible, so any failure that reaches the outer catch leaves the widget
     * showing its previous views.
     */
    @SuppressLint({"LongLogTag", "DefaultLocale"})
    public void widgetDisplay(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
        Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - appWidgetId : " + appWidgetId);
        try {
            // From here on, mContext is the application context. The controllers and the
            // AudioManager below are created from it, while RemoteViews and every PendingIntent
            // use the context that was passed in.
            mContext = context.getApplicationContext();
            // Each radio is read in its own try block, so one failing query does not stop the
            // others. On failure the matching static flag keeps its last value and the tile is
            // drawn from that.
            try {
                ControllerWifi mControllerWifi = new ControllerWifi(mContext);
                isWifiEnabled = mControllerWifi.isWifiEnabled();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - wifi 정상 조회 상태 - isWifiEnabled - " + isWifiEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - wifi Exception");
            }

            // Unlike the neighbouring blocks, this one catches only SecurityException. Any other
            // exception from DataConManager jumps to the outer catch, and then no tile of this
            // widget is updated on this pass.
            try {
                DataConManager mDataConManager = new DataConManager(mContext);
                isMobileEnabled = mDataConManager.getMobileDataEnabled(mContext);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - mobile 정상 조회 상태 - isMobileEnabled - " + isMobileEnabled);
            } catch (SecurityException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - mobile Exception");
            }

            try {
                ControllerBluetooth mControllerBluetooth = new ControllerBluetooth(mContext);
                isBluetoothEnabled = mControllerBluetooth.isBluetoothTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bluetooth 정상 조회 상태 - isBluetoothEnabled - " + isBluetoothEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bluetooth Exception");
            }

            try {
                ControllerGps mControllerGps = new ControllerGps(mContext);
                isGpsEnabled = mControllerGps.isGpsTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - gps 정상 조회 상태 - isGpsEnabled - " + isGpsEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - gps Exception");
            }

            try {
                ControllerAirplane mControllerAirplane = new ControllerAirplane(mContext);
                isAirplaneEnabled = mControllerAirplane.isAirplaneTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - airplane 정상 조회 상태 - isAirplaneEnabled - " + isAirplaneEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - airplane Exception");
            }

            // Both the rotation controller and the AudioManager are created outside any inner try.
            // A constructor failure here skips the whole redraw. A null audio service, by
            // contrast, only surfaces later as a caught exception inside the ringer and vibrate
            // blocks, which draw those tiles off.
            ControllerRotation mControllerRotation = new ControllerRotation(mContext);
            AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            // Views follow an imageViewNN, textViewNN, linearLayoutNN pattern for each tile.
            // Numbers 01 to 05 are the radio tiles and 11 to 15 the remaining ones.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_basic);
            // An on state gets the _on drawable and a white label; an off state gets the _off
            // drawable and a grey label. The same pattern repeats for the four radio tiles below.
            if (isWifiEnabled){
                remoteViews.setImageViewResource(R.id.imageView01, R.drawable.set_wifi_48px_on);
                remoteViews.setTextColor(R.id.textView01, Color.WHITE);
            } else {
                remoteViews.setImageViewResource(R.id.imageView01, R.drawable.set_wifi_48px_off);
                remoteViews.setTextColor(R.id.textView01, Color.GRAY);
            }
            if (isMobileEnabled){
                remoteViews.setImageViewResource(R.id.imageView02, R.drawable.set_mobile_48px_on);
                remoteViews.setTextColor(R.id.textView02, Color.WHITE);
            } else {
                remoteViews.setImageViewResource(R.id.imageView02, R.drawable.set_mobile_48px_off);
                remoteViews.setTextColor(R.id.textView02, Color.GRAY);
            }
            if (isBluetoothEnabled){
                remoteViews.setImageViewResource(R.id.imageView03, R.drawable.set_bluetooth_48px_on);
                remoteViews.setTextColor(R.id.textView03, Color.WHITE);
            } else {
                remoteViews.setImageViewResource(R.id.imageView03, R.drawable.set_bluetooth_48px_off);
                remoteViews.setTextColor(R.id.textView03, Color.GRAY);
            }
            if (isGpsEnabled){
                remoteViews.setImageViewResource(R.id.imageView04, R.drawable.set_gps_48px_on);
                remoteViews.setTextColor(R.id.textView04, Color.WHITE);
            } else {
                remoteViews.setImageViewResource(R.id.imageView04, R.drawable.set_gps_48px_off);
                remoteViews.setTextColor(R.id.textView04, Color.GRAY);
            }
            if (isAirplaneEnabled){
                remoteViews.setImageViewResource(R.id.imageView05, R.drawable.set_flight_48px_on);
                remoteViews.setTextColor(R.id.textView05, Color.WHITE);
            } else {
                remoteViews.setImageViewResource(R.id.imageView05, R.drawable.set_flight_48px_off);
                remoteViews.setTextColor(R.id.textView05, Color.GRAY);
            }

            // The initial true is overwritten before it is used. If getRingerMode throws, the
            // catch draws the sound tile off rather than falling back to this default.
            boolean isSoundEnabled = true;
            try {
                // Sound counts as on only in RINGER_MODE_NORMAL, so both vibrate and silent draw
                // this tile off.
                isSoundEnabled = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
                if (isSoundEnabled){
                    remoteViews.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_on);
                    remoteViews.setTextColor(R.id.textView11, Color.WHITE);
                } else {
                    remoteViews.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_off);
                    remoteViews.setTextColor(R.id.textView11, Color.GRAY);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                remoteViews.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_off);
                remoteViews.setTextColor(R.id.textView11, Color.GRAY);
            }

            boolean isVibrateEnabled = true;
            try {
                // Vibrate counts as on only in RINGER_MODE_VIBRATE. Together with the sound tile,
                // silent mode shows both tiles off, and no ringer mode shows both on.
                isVibrateEnabled = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
                if (isVibrateEnabled){
                    remoteViews.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_on);
                    remoteViews.setTextColor(R.id.textView12, Color.WHITE);
                } else {
                    remoteViews.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_off);
                    remoteViews.setTextColor(R.id.textView12, Color.GRAY);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                remoteViews.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_off);
                remoteViews.setTextColor(R.id.textView12, Color.GRAY);
            }

            boolean isRotationEnabled = true;
            try {
                // The controller returns an int, and only exactly 1 counts as on; 0 or any other
                // value draws the tile off.
                isRotationEnabled = (mControllerRotation.isPhoneRotationTurnedOn() == 1);
                if (isRotationEnabled){
                    remoteViews.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_on);
                    remoteViews.setTextColor(R.id.textView13, Color.WHITE);
                } else {
                    remoteViews.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_off);
                    remoteViews.setTextColor(R.id.textView13, Color.GRAY);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                remoteViews.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_off);
                remoteViews.setTextColor(R.id.textView13, Color.GRAY);
            }

            // The mode defaults to 0 if the setting is absent. Since 0 is
            // SCREEN_BRIGHTNESS_MODE_MANUAL, a missing mode is treated as manual, both here and in
            // the label choice below.
            int tmpBrightnessMode = 0;
            boolean isAutobrightnessEnabled = false;
            try {
                tmpBrightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Settings.SettingNotFoundException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            // Any mode other than manual counts as automatic, including values this code does not
            // name.
            isAutobrightnessEnabled = (tmpBrightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

            String curBrightnessMode = "";
            // Mirrors the flag above: manual selects text_dtl_bright_mode_b, and every other mode
            // selects text_dtl_bright_mode_a.
            if (tmpBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                curBrightnessMode = context.getString(R.string.text_dtl_bright_mode_b);
            } else {
                curBrightnessMode = context.getString(R.string.text_dtl_bright_mode_a);
            }

            // Raw brightness level, read on the 0 to 255 scale assumed by the percentage below. A
            // missing setting leaves 0, which renders as 0% with the low icon.
            int tmpBrightness = 0;
            try {
                tmpBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Scales the level to a whole percentage. For example, 128 gives 50.196 and prints
            // 50%, 200 gives 78.43 and prints 78%, and 255 prints 100%. Locale.ENGLISH keeps the
            // digits and decimal handling fixed whatever the device language is.
            String curBrightness = String.format(Locale.ENGLISH, "%.0f%%", (100 * ((double) tmpBrightness / 255.0)));

            // The label is the mode text, a comma and a space, then the percentage. A manual level
            // of 128 therefore shows the text_dtl_bright_mode_b string followed by ", 50%".
            String disPlayBrightness = curBrightnessMode + ", " + curBrightness;
            // Automatic mode always shows the auto icon, whatever the level. The label text and
            // white colour are the same in both branches, so only the icon differs between them.
            if (isAutobrightnessEnabled){
                remoteViews.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_auto);
                remoteViews.setTextViewText(R.id.textView14, disPlayBrightness);
                remoteViews.setTextColor(R.id.textView14, Color.WHITE);
            } else {
                // Manual icon bands are 200 and above for high, 100 to 199 for mid, and below 100
                // for low. A level of 150 draws the mid icon, and 99 draws the low one.
                if (tmpBrightness >= 200){
                    remoteViews.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_high);
                } else if (tmpBrightness >= 100){
                    remoteViews.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_mid);
                } else {
                    remoteViews.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_low);
                }
                remoteViews.setTextViewText(R.id.textView14, disPlayBrightness);
                remoteViews.setTextColor(R.id.textView14, Color.WHITE);
            }

            // This is the shared tap target for every tile that is not routed to a service.
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
            // CLEAR_TOP closes any activities above an existing MainActivity and delivers the
            // intent to it.
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent toSettings;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                toSettings = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                toSettings = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE);
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - wifi");
            // The image, the label and the enclosing layout of each radio tile all get the same
            // target, so a tap anywhere in the tile opens MainActivity. Tiles 01 to 05 never start
            // a toggle service from this method.
            remoteViews.setOnClickPendingIntent(R.id.imageView01, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.textView01, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.linearLayout01, toSettings);

            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - mobile");
            remoteViews.setOnClickPendingIntent(R.id.imageView02, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.textView02, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.linearLayout02, toSettings);

            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bluetooth");
            remoteViews.setOnClickPendingIntent(R.id.imageView03, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.textView03, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.linearLayout03, toSettings);

            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - gps");
            remoteViews.setOnClickPendingIntent(R.id.imageView04, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.textView04, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.linearLayout04, toSettings);

            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - airplane");
            remoteViews.setOnClickPendingIntent(R.id.imageView05, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.textView05, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.linearLayout05, toSettings);

            // Sound tile routing: from Android 10 (Q) onward it opens MainActivity, and below that
            // a tap starts SettingsServiceRinger directly. If building the service intent throws,
            // the catch falls back to MainActivity, so the tile always ends up with a target.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - ringer");
                    remoteViews.setOnClickPendingIntent(R.id.imageView11, toSettings);
                    remoteViews.setOnClickPendingIntent(R.id.textView11, toSettings);
                    remoteViews.setOnClickPendingIntent(R.id.linearLayout11, toSettings);
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - ringer : 작동 시도 인텐트 ");
                    // All service PendingIntents use request code 0. They stay distinct from each
                    // other and from the activity one because PendingIntent matching compares the
                    // intent's target component.
                    Intent mIntent = new Intent(context, SettingsServiceRinger.class);
                    PendingIntent mPendingIntent = PendingIntent.getService(context, 0, mIntent, PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.imageView11, mPendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.textView11, mPendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.linearLayout11, mPendingIntent);
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - ringer : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                remoteViews.setOnClickPendingIntent(R.id.imageView11, toSettings);
                remoteViews.setOnClickPendingIntent(R.id.textView11, toSettings);
                remoteViews.setOnClickPendingIntent(R.id.linearLayout11, toSettings);
            }

            // The vibrate tile uses the same Q cut-off and the same fallback as the sound tile,
            // targeting SettingsServiceVibrate below that level.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - Vibrate");
                    remoteViews.setOnClickPendingIntent(R.id.imageView12, toSettings);
                    remoteViews.setOnClickPendingIntent(R.id.textView12, toSettings);
                    remoteViews.setOnClickPendingIntent(R.id.linearLayout12, toSettings);
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - Vibrate : 작동 시도");
                    Intent mIntent = new Intent(context, SettingsServiceVibrate.class);
                    PendingIntent mPendingIntent = PendingIntent.getService(context, 0, mIntent, PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.imageView12, mPendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.textView12, mPendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.linearLayout12, mPendingIntent);
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - Vibrate : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                remoteViews.setOnClickPendingIntent(R.id.imageView12, toSettings);
                remoteViews.setOnClickPendingIntent(R.id.textView12, toSettings);
                remoteViews.setOnClickPendingIntent(R.id.linearLayout12, toSettings);
            }

            // Rotation and brightness use a later cut-off, Android 12 (S). Below it, a tap starts
            // SettingsServiceRotation or SettingsServiceBright; from it onward, the tile opens
            // MainActivity. On the failure path, the same fallback applies.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - rotation");
                    remoteViews.setOnClickPendingIntent(R.id.imageView13, toSettings);
                    remoteViews.setOnClickPendingIntent(R.id.textView13, toSettings);
                    remoteViews.setOnClickPendingIntent(R.id.linearLayout13, toSettings);
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - rotation : 작동 시도");
                    Intent mIntent = new Intent(context, SettingsServiceRotation.class);
                    PendingIntent mPendingIntent = PendingIntent.getService(context, 0, mIntent, PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.imageView13, mPendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.textView13, mPendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.linearLayout13, mPendingIntent);
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - rotation : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                remoteViews.setOnClickPendingIntent(R.id.imageView13, toSettings);
                remoteViews.setOnClickPendingIntent(R.id.textView13, toSettings);
                remoteViews.setOnClickPendingIntent(R.id.linearLayout13, toSettings);
            }

            // Below S, a brightness tap switches between automatic and manual mode rather than
            // stepping the level up or down.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bright");
                    remoteViews.setOnClickPendingIntent(R.id.imageView14, toSettings);
                    remoteViews.setOnClickPendingIntent(R.id.textView14, toSettings);
                    remoteViews.setOnClickPendingIntent(R.id.linearLayout14, toSettings);
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bright : 작동 시도");
                    Intent mIntent = new Intent(context, SettingsServiceBright.class);
                    PendingIntent mPendingIntent = PendingIntent.getService(context, 0, mIntent, PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.imageView14, mPendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.textView14, mPendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.linearLayout14, mPendingIntent);
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() SystemWritePermission - bright : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                remoteViews.setOnClickPendingIntent(R.id.imageView14, toSettings);
                remoteViews.setOnClickPendingIntent(R.id.textView14, toSettings);
                remoteViews.setOnClickPendingIntent(R.id.linearLayout14, toSettings);
            }

            // No state is drawn here for tile 15, and it always opens MainActivity.
            remoteViews.setOnClickPendingIntent(R.id.imageView15, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.textView15, toSettings);
            remoteViews.setOnClickPendingIntent(R.id.linearLayout15, toSettings);

            // The single push to the launcher. It replaces the whole view set for this id, so
            // every tile has to be set above on each pass.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch(Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // Toggles the ringer between normal and vibrate, then refreshes the widgets.
    public static final class SettingsServiceRinger extends Service {
        /**
         * Static, so one AudioManager is shared by every instance of this service class. It is
         * assigned in onCreate, which the framework runs before any onStartCommand.
         */
        private static AudioManager mAudioManager;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRinger onCreate()");
            super.onCreate();
            // Overwritten each time a new instance of this service is created, always with the
            // audio service of that instance.
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        @SuppressLint("LongLogTag")
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRinger onStartCommand()");

            try {
                // onStartCommand runs on the main thread, so this pause holds that thread for one
                // second before the ringer mode is read. An interrupt only cuts the pause short.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            try {
                // The toggle is keyed on normal: normal goes to vibrate, and any other mode,
                // vibrate or silent, goes to normal. setRingerMode can throw a SecurityException
                // when the change touches Do Not Disturb. That exception is logged, no toast is
                // shown, and the refreshes below are still scheduled.
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() here 1 : ");
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_ringer), Toast.LENGTH_LONG).show();
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() here 2 : ");
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_ringer), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Widgets are redrawn 5 and 15 seconds after the toggle, so a change the system
            // applies later than the first pass is picked up by the second. Both callbacks are
            // posted to the main looper and are never removed, so they still run after stopSelf.
            final Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRinger 1");
                try {
                    // Refreshes three widget kinds through CommonUtils in a fixed order. If one
                    // call throws, the rest of that pass is skipped, and the catch logs the error.
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            final Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRinger 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            // Stops immediately after scheduling. The toggle has already run synchronously, and
            // the posted refreshes use the application context rather than the live service.
            stopSelf();

            // START_STICKY only affects a service that is still started when its process is
            // killed. After stopSelf, a normal run ends here.
            return Service.START_STICKY;
        }
    }

    // Toggles vibrate mode on or off, then refreshes the widgets.
    public static final class SettingsServiceVibrate extends Service {
        /**
         * Separate from the ringer service's static field; each class fills its own in onCreate.
         */
        private static AudioManager mAudioManager;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceVibrate onCreate()");
            super.onCreate();
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        @SuppressLint("LongLogTag")
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceVibrate onStartCommand()");

            try {
                try {
                    // The same one-second pause on the main thread as in the ringer service, but
                    // here it sits inside the outer try.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }

                // This toggle is keyed on vibrate instead: vibrate goes to normal, while normal or
                // silent goes to vibrate. Starting from silent, this service lands on vibrate,
                // whereas the ringer service lands on normal.
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceVibrate onStartCommand() here 1 : 진동 끄기 시도");
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_ringer), Toast.LENGTH_LONG).show();
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceVibrate onStartCommand() here 2 : 진동 켜기 시도");
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_ringer), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // The same delayed pair of refreshes as in the ringer service, at 5 and 15 seconds,
            // running after stopSelf.
            final Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceVibrate 1");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            final Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceVibrate 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            stopSelf();

            return Service.START_STICKY;
        }
    }

    // Toggles auto-rotation, then refreshes the widgets.
    public static final class SettingsServiceRotation extends Service {
        /**
         * An instance field built in onCreate from the application context, unlike the static
         * AudioManager fields of the two audio services.
         */
        private ControllerRotation mControllerRotation;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceRotation onCreate()");
            super.onCreate();
            mControllerRotation = new ControllerRotation(getApplicationContext());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceRotation onStartCommand()");

            try {
                // Only a return of exactly 1 turns rotation off; any other value, 0 included,
                // turns it on. The toast follows the set call, so if that call throws, no toast is
                // shown.
                if (mControllerRotation.isPhoneRotationTurnedOn() == 1){
                    mControllerRotation.setPhoneRotationState(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_rotation), Toast.LENGTH_LONG).show();
                } else {
                    mControllerRotation.setPhoneRotationState(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_rotation), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            final Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRotation 1");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            final Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRotation 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            stopSelf();

            return Service.START_STICKY;
        }
    }

    // Toggles automatic brightness, then refreshes the widgets.
    public static final class SettingsServiceBright extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceRotation onCreate()");
            super.onCreate();
        }

        @SuppressLint("LongLogTag")
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceRotation onStartCommand()");

            try {
                // A missing mode setting reads as 0, which is manual, so in that case the toggle
                // switches to automatic.
                int tmpBrightnessMode = 0;
                try {
                    tmpBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                // The same rule as in widgetDisplay: any value other than manual counts as
                // automatic and leads to the manual branch.
                boolean isAutobrightnessEnabled = (tmpBrightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                if (isAutobrightnessEnabled){
                    //자동 밝기 켜진 상태
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_autobrightness), Toast.LENGTH_LONG).show();
                    // The toast above is shown before the writes, so it appears even if a write
                    // fails. Writing System settings needs the write-settings permission; when it
                    // is not granted, putInt throws and the catch skips the rest of this branch.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // Leaving automatic mode stores a level of 128 out of 255, which widgetDisplay
                    // then shows as 50% with the mid icon, since 128 lies in the 100 to 199 band.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);

                    // A window brightness of 0.5f matches the stored 128 as a fraction of full.
                    // This step runs after both settings writes, so if it throws, those writes
                    // stay in place and only the exception is logged.
                    WindowManager.LayoutParams lp = ((Activity)getApplicationContext()).getWindow().getAttributes();
                    lp.screenBrightness = 0.5f;
                    ((Activity)getApplicationContext()).getWindow().setAttributes(lp);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_autobrightness), Toast.LENGTH_LONG).show();
                    // Switching to automatic changes only the mode. The stored level is left as it
                    // was, and the widget will show it as the percentage next to the auto icon.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }
            } catch(Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            final Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBright 1");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            final Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBright 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            stopSelf();

            return Service.START_STICKY;
        }
    }

    // Toggles Bluetooth, then refreshes the widgets.
    public static final class SettingsServiceBluetooth extends Service {
        /**
         * Created once per service instance in onCreate, from the application context.
         */
        private ControllerBluetooth mControllerBluetooth;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceBluetooth onCreate()");
            super.onCreate();
            mControllerBluetooth = new ControllerBluetooth(getApplicationContext());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceBluetooth onStartCommand()");

            try {
                // The toggle follows the controller's current reading: on turns off, off turns on.
                // The toast comes after the controller call, so a call that throws shows no toast,
                // but both refreshes are still scheduled.
                if (mControllerBluetooth.isBluetoothTurnedOn()){
                    mControllerBluetooth.disableBluetooth();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_bluetooth), Toast.LENGTH_LONG).show();
                } else {
                    mControllerBluetooth.enableBluetooth();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_bluetooth), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            final Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBluetooth 1");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            final Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBluetooth 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            stopSelf();

            return Service.START_STICKY;
        }
    }

    // Toggles mobile data, then refreshes the widgets.
    public static final class SettingsServiceMobile extends Service {
        /**
         * Created in onCreate from the application context; the state query below also takes the
         * application context explicitly.
         */
        private DataConManager mDataConManager;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceMobile onCreate()");
            super.onCreate();
            mDataConManager = new DataConManager(getApplicationContext());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceMobile onStartCommand()");

            try {
                // Reads the current state and flips it through switchMobileEnableState. A
                // SecurityException or any other failure is logged with a marker line, and the
                // refreshes are still scheduled.
                if (mDataConManager.getMobileDataEnabled(getApplicationContext())){
                    Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceMobile here : 12");
                    mDataConManager.switchMobileEnableState(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_mobiledata), Toast.LENGTH_LONG).show();
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceMobile here : 11");
                    mDataConManager.switchMobileEnableState(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_mobiledata), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceMobile here : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Refresh errors in these two callbacks are caught and dropped without a log entry,
            // unlike in the sibling services.
            final Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceMobile 1");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                }
            }, 5000);

            final Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceMobile 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                }
            }, 15000);

            stopSelf();

            return Service.START_STICKY;
        }
    }

    // Toggles Wi-Fi, then refreshes the widgets.
    public static final class SettingsServiceWifi extends Service {
        /**
         * Created once per service instance in onCreate, from the application context.
         */
        private ControllerWifi mControllerWifi;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceWifi onCreate()");
            super.onCreate();
            mControllerWifi = new ControllerWifi(getApplicationContext());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2,"SettingsServiceWifi onStartCommand()");

            try {
                // Enabled turns off and disabled turns on, based on the controller's reading taken
                // at tap time. The toast follows the controller call, so it is only shown if the
                // call returns normally.
                if (mControllerWifi.isWifiEnabled()){
                    mControllerWifi.disableWifi();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_wifi), Toast.LENGTH_LONG).show();
                } else {
                    mControllerWifi.enableWifi();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_wifi), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            final Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceWifi 1");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            final Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceWifi 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch(Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            // Stopping here does not cancel the two posted refreshes; they still fire 5 and 15
            // seconds after the tap.
            stopSelf();

            return Service.START_STICKY;
        }
    }
}
