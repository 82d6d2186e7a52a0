/*
 * Builds and pushes a home-screen widget that shows the on/off state of Wi-Fi, mobile data,
 * Bluetooth, GPS, airplane mode, ringer, vibrate, rotation, brightness, NFC and tethering, and
 * makes each row open the app or a service when tapped. Any broadcast other than the standard
 * widget update makes onReceive call onUpdate, which looks up every placed instance of this
 * provider and hands each id to widgetDisplay. widgetDisplay reads each state inside its own try
 * block so that one failing reader only turns its row off, fills a single RemoteViews, attaches
 * click PendingIntents, and calls the NFC and tethering helpers on the same RemoteViews before the
 * final push. The mContext field is overwritten on each entry point and widgetDisplay sets it to
 * the application context before building the controllers.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.classes.ControllerAirplane;
import com.tordaro.SmartQuickSettings.classes.ControllerBluetooth;
import com.tordaro.SmartQuickSettings.classes.ControllerGps;
import com.tordaro.SmartQuickSettings.classes.ControllerRotation;
import com.tordaro.SmartQuickSettings.classes.ControllerWifi;
import com.tordaro.SmartQuickSettings.classes.DataConManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.lang.reflect.Method;
import java.util.Locale;

public class WidgetProviderExpansion extends AppWidgetProvider {

    private static final String LOG_TAG1 = "WidgetProviderExpansion";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Shared by the entry points and reassigned on each call; widgetDisplay replaces it with the
     * application context before passing it to the state controllers, so its value depends on
     * which entry point ran last.
     */
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The base class turns the standard widget broadcasts into calls to onUpdate, onEnabled,
        // onDisabled and the like, so it has to run first and the update action is already handled
        // by the time the check below runs.
        super.onReceive(context, intent);

        mContext = context;
        String action = intent.getAction();
        Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - action : " + action);

        if (action != null) {
            // Skipping ACTION_APPWIDGET_UPDATE here keeps that broadcast from redrawing the widget
            // twice, once through super.onReceive and once through the onUpdate call below.
            if (!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                try {
                    // 위젯 업데이트 외의 action을 받은 경우.
                    // 위젯객체의 ComponentName을 얻어와 AppWidgetManager객체에 넣고
                    // 이 AppWidgetProvider객체에서 정보업데이트를 요청함.
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    // Asks for the ids of this provider's own component; because it uses the
                    // runtime class, a subclass registered as its own provider would get only its
                    // own instances.
                    int[] appWidgetId = manager.getAppWidgetIds(new ComponentName(context, this.getClass()));

                    // When no instance of the widget is on the home screen the array is empty and
                    // no redraw is attempted.
                    if (appWidgetId != null && appWidgetId.length > 0) {
                        onUpdate(context, manager, appWidgetId);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate()");

        mContext = context;
        // The base implementation is called before the ids are fetched again, so the per-instance
        // drawing below always runs after it.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        try {
            // The ids passed in are discarded and re-queried, so every call redraws every placed
            // instance of this provider, not only the ones the system named.
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));

            for (int id : appWidgetIds)
            {
                // Each id gets its own RemoteViews and update; an exception thrown for one id ends
                // the loop, and the remaining ids are not drawn on this pass.
                widgetDisplay(context, appWidgetManager, id);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public void onEnabled(Context context)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onEnabled()");
    }

    @Override
    public void onDisabled(Context context)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDisabled()");
    }

    /**
     * Reads every shown setting, fills one RemoteViews from the expansion layout and pushes it for
     * the given id; along the way updateTetheringRow pushes an earlier, partial copy of the same
     * view, and the final updateAppWidget call then sends the complete one.
     */
    @SuppressLint("DefaultLocale")
    public void widgetDisplay(final Context context, final AppWidgetManager appWidgetManager, int appWidgetId)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - appWidgetId : " + appWidgetId);

        try {
            // application객체는 Context를 상속받았고, 사용가능하다.
            mContext = context.getApplicationContext();
            // All five flags start false, so a reader that throws leaves its row drawn in the off
            // state instead of stopping the whole widget.
            boolean isWifiEnabled = false;
            boolean isMobileEnabled = false;
            boolean isBluetoothEnabled = false;
            boolean isGpsEnabled = false;
            boolean isAirplaneEnabled = false;

            try {
                ControllerWifi cw = new ControllerWifi(mContext);
                isWifiEnabled = cw.isWifiEnabled();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - wifi ok - isWifiEnabled - " + isWifiEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - wifi Exception");
            }

            try {
                DataConManager cm = new DataConManager(mContext);
                isMobileEnabled = cm.getMobileDataEnabled(mContext);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - mobile ok - isMobileEnabled - " + isMobileEnabled);
            } catch (SecurityException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - mobile Exception");
            }

            try {
                ControllerBluetooth cb = new ControllerBluetooth(mContext);
                isBluetoothEnabled = cb.isBluetoothTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - bt ok - isBluetoothEnabled - " + isBluetoothEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - bt Exception");
            }

            try {
                ControllerGps cgps = new ControllerGps(mContext);
                isGpsEnabled = cgps.isGpsTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - gps ok - isGpsEnabled - " + isGpsEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - gps Exception");
            }

            try {
                ControllerAirplane ca = new ControllerAirplane(mContext);
                isAirplaneEnabled = ca.isAirplaneTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - airplane ok - isAirplaneEnabled - " + isAirplaneEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - airplane Exception");
            }

            // Unlike the readers above, these two are built outside a per-row try block; they are
            // only used inside the guarded ringer, vibrate and rotation blocks further down.
            ControllerRotation cr = new ControllerRotation(mContext);
            // getSystemService can return null; a null manager then throws inside the ringer and
            // vibrate try blocks, and both rows fall back to the off drawing.
            AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

            // RemoteViews는 home화면을 구성하는 객체들을 제어한다.
            RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout_expansion
            );

            // Wi-Fi
            if (isWifiEnabled == true) {
                // Each row sets both the icon and the label colour in the same branch, so the two
                // always agree; the same on/off colour pair is used for every row.
                widgetView.setImageViewResource(R.id.imageView01, R.drawable.set_wifi_48px_on);
                widgetView.setTextColor(R.id.textView01, ContextCompat.getColor(context, R.color.widget_text_on));
            } else {
                widgetView.setImageViewResource(R.id.imageView01, R.drawable.set_wifi_48px_off);
                widgetView.setTextColor(R.id.textView01, ContextCompat.getColor(context, R.color.widget_text_off));
            }

            // Mobile
            if (isMobileEnabled == true) {
                widgetView.setImageViewResource(R.id.imageView02, R.drawable.set_mobile_48px_on);
                widgetView.setTextColor(R.id.textView02, ContextCompat.getColor(context, R.color.widget_text_on));
            } else {
                widgetView.setImageViewResource(R.id.imageView02, R.drawable.set_mobile_48px_off);
                widgetView.setTextColor(R.id.textView02, ContextCompat.getColor(context, R.color.widget_text_off));
            }

            // Bluetooth
            if (isBluetoothEnabled == true) {
                widgetView.setImageViewResource(R.id.imageView03, R.drawable.set_bluetooth_48px_on);
                widgetView.setTextColor(R.id.textView03, ContextCompat.getColor(context, R.color.widget_text_on));
            } else {
                widgetView.setImageViewResource(R.id.imageView03, R.drawable.set_bluetooth_48px_off);
                widgetView.setTextColor(R.id.textView03, ContextCompat.getColor(context, R.color.widget_text_off));
            }

            // GPS
            if (isGpsEnabled == true) {
                widgetView.setImageViewResource(R.id.imageView04, R.drawable.set_gps_48px_on);
                widgetView.setTextColor(R.id.textView04, ContextCompat.getColor(context, R.color.widget_text_on));
            } else {
                widgetView.setImageViewResource(R.id.imageView04, R.drawable.set_gps_48px_off);
                widgetView.setTextColor(R.id.textView04, ContextCompat.getColor(context, R.color.widget_text_off));
            }

            // Airplane
            if (isAirplaneEnabled == true) {
                widgetView.setImageViewResource(R.id.imageView05, R.drawable.set_flight_48px_on);
                widgetView.setTextColor(R.id.textView05, ContextCompat.getColor(context, R.color.widget_text_on));
            } else {
                widgetView.setImageViewResource(R.id.imageView05, R.drawable.set_flight_48px_off);
                widgetView.setTextColor(R.id.textView05, ContextCompat.getColor(context, R.color.widget_text_off));
            }


            // Ringer
            try {
                // Only RINGER_MODE_NORMAL counts as sound on; vibrate and silent both draw this
                // row off.
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    widgetView.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_on);
                    widgetView.setTextColor(R.id.textView11, ContextCompat.getColor(context, R.color.widget_text_on));
            } else {
                widgetView.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_off);
                widgetView.setTextColor(R.id.textView11, ContextCompat.getColor(context, R.color.widget_text_off));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            widgetView.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_off);
            widgetView.setTextColor(R.id.textView11, ContextCompat.getColor(context, R.color.widget_text_off));
        }

        // Vibrate
        try {
            // The vibrate row is on only in RINGER_MODE_VIBRATE, so in silent mode both the sound
            // and vibrate rows are off, and at most one of the two is ever on.
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                widgetView.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_on);
                widgetView.setTextColor(R.id.textView12, ContextCompat.getColor(context, R.color.widget_text_on));
            } else {
                widgetView.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_off);
                widgetView.setTextColor(R.id.textView12, ContextCompat.getColor(context, R.color.widget_text_off));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            widgetView.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_off);
            widgetView.setTextColor(R.id.textView12, ContextCompat.getColor(context, R.color.widget_text_off));
        }

        // Screen Rotation
        try {
            // The rotation controller reports an int rather than a boolean, and only the value 1
            // draws the row as on; any other value, or an exception, draws it off.
            if (cr.isPhoneRotationTurnedOn() == 1) {
                widgetView.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_on);
                widgetView.setTextColor(R.id.textView13, ContextCompat.getColor(context, R.color.widget_text_on));
            } else {
                widgetView.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_off);
                widgetView.setTextColor(R.id.textView13, ContextCompat.getColor(context, R.color.widget_text_off));
            }
        } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                widgetView.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_off);
                widgetView.setTextColor(R.id.textView13, ContextCompat.getColor(context, R.color.widget_text_off));
            }

        // Brightness
        int brightness_mode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

        // If the setting is missing the mode stays manual.
        try {
            // Reads the system brightness mode; if the key is missing the exception is logged and
            // the manual default set above is kept.
            brightness_mode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // Any mode other than manual, including automatic, is treated as auto brightness.
        boolean isAutoBrightness = brightness_mode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        String brightnessModeText = "";
        int brightnessProgress = 0;

        // Manual mode picks the mode_b label and every other mode picks mode_a; this choice is
        // made from the same value as isAutoBrightness.
        if (brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            brightnessModeText = context.getString(R.string.text_dtl_bright_mode_b);
        } else {
            brightnessModeText = context.getString(R.string.text_dtl_bright_mode_a);
        }

        try {
            // If the brightness key is missing the level stays 0, which shows as 0% and, in manual
            // mode, the low icon.
            brightnessProgress = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        // Scales the 0–255 level to a percentage, for example 128 / 255 × 100 = 50.196.
        double brightnessPercent = ((double) brightnessProgress / 255) * 100;
        // Locale.ENGLISH keeps the digits and separator fixed regardless of device language, and
        // %.0f rounds, so 50.196 becomes "50%" and the label reads "<mode text>, 50%".
        String brightnessInfo = brightnessModeText + ", " + String.format(Locale.ENGLISH, "%.0f%%", brightnessPercent);

        if (isAutoBrightness == true) {
            widgetView.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_auto);
            widgetView.setTextViewText(R.id.textView14, brightnessInfo);
            widgetView.setTextColor(R.id.textView14, ContextCompat.getColor(context, R.color.widget_text_on));
        } else {
            // In manual mode the icon follows the raw level: 200 and above is high, 100 to 199 is
            // mid and below 100 is low, so a level of 150 shows the mid icon.
            if (brightnessProgress >= 200) {
                widgetView.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_high);
            } else if (brightnessProgress >= 100 && brightnessProgress < 200) {
                widgetView.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_mid);
            } else {
                widgetView.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_low);
            }

            widgetView.setTextViewText(R.id.textView14, brightnessInfo);
            // Unlike the other rows, the brightness label uses the on colour in both modes, so
            // only the icon reflects the setting.
            widgetView.setTextColor(R.id.textView14, ContextCompat.getColor(context, R.color.widget_text_on));
        }

            // IntentFilter의 설정이 필요없이 작동가능한 방식
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed to start an activity from outside an activity context such as a
            // widget click, and CLEAR_TOP brings an existing MainActivity to the front instead of
            // stacking another.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent;
            // From Android 12 a PendingIntent must declare whether it is mutable, so
            // FLAG_IMMUTABLE is used there; older versions use FLAG_UPDATE_CURRENT, which
            // refreshes the extras of an existing matching PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The first five rows all open MainActivity with no extra; the icon, label and
            // surrounding layout each get the same intent so a tap anywhere in the row reacts.
            widgetView.setOnClickPendingIntent(R.id.imageView01, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.textView01, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.linearLayout01, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.imageView02, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.textView02, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.linearLayout02, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.imageView03, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.textView03, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.linearLayout03, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.imageView04, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.textView04, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.linearLayout04, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.imageView05, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.textView05, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.linearLayout05, pendingIntent);

            // Ringer
            try {
                // From Android 10 the ringer row opens the app instead of the service; on older
                // versions the tap is sent to a service class nested in WidgetProviderBasic.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    widgetView.setOnClickPendingIntent(R.id.imageView11, pendingIntent);
                    widgetView.setOnClickPendingIntent(R.id.textView11, pendingIntent);
                    widgetView.setOnClickPendingIntent(R.id.linearLayout11, pendingIntent);
                } else {
                    Intent ringerIntent = new Intent(context, WidgetProviderBasic.SettingsServiceRinger.class);
                    // Request code 0 is shared with the activity intent, but the two do not clash
                    // because one targets an activity and the other a service.
                    PendingIntent pt11 = PendingIntent.getService(context, 0, ringerIntent, PendingIntent.FLAG_MUTABLE);
                    widgetView.setOnClickPendingIntent(R.id.imageView11, pt11);
                    widgetView.setOnClickPendingIntent(R.id.textView11, pt11);
                    widgetView.setOnClickPendingIntent(R.id.linearLayout11, pt11);
                }
            } catch (Exception e) {
                // If building the service intent throws, the row still gets the plain app intent
                // so it stays clickable.
                Logger.d(LOG_TAG1, LOG_TAG2, "ringer : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                widgetView.setOnClickPendingIntent(R.id.imageView11, pendingIntent);
                widgetView.setOnClickPendingIntent(R.id.textView11, pendingIntent);
                widgetView.setOnClickPendingIntent(R.id.linearLayout11, pendingIntent);
            }

            // Vibrate
            try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                widgetView.setOnClickPendingIntent(R.id.imageView12, pendingIntent);
                widgetView.setOnClickPendingIntent(R.id.textView12, pendingIntent);
                widgetView.setOnClickPendingIntent(R.id.linearLayout12, pendingIntent);
            } else {
                Intent vibrateIntent = new Intent(context, WidgetProviderBasic.SettingsServiceVibrate.class);
                PendingIntent pt12 = PendingIntent.getService(context, 0, vibrateIntent, PendingIntent.FLAG_MUTABLE);
                widgetView.setOnClickPendingIntent(R.id.imageView12, pt12);
                widgetView.setOnClickPendingIntent(R.id.textView12, pt12);
                widgetView.setOnClickPendingIntent(R.id.linearLayout12, pt12);
            }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "vibrate : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                widgetView.setOnClickPendingIntent(R.id.imageView12, pendingIntent);
                widgetView.setOnClickPendingIntent(R.id.textView12, pendingIntent);
                widgetView.setOnClickPendingIntent(R.id.linearLayout12, pendingIntent);
            }

            // Screen Rotation
            try {
                // Rotation and brightness switch to opening the app from Android 12, a later
                // cutoff than the Android 10 one used for ringer and vibrate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    widgetView.setOnClickPendingIntent(R.id.imageView13, pendingIntent);
                    widgetView.setOnClickPendingIntent(R.id.textView13, pendingIntent);
                    widgetView.setOnClickPendingIntent(R.id.linearLayout13, pendingIntent);
                } else {
                    Intent rotationIntent = new Intent(context, WidgetProviderBasic.SettingsServiceRotation.class);
                    PendingIntent pt13 = PendingIntent.getService(context, 0, rotationIntent, PendingIntent.FLAG_MUTABLE);
                    widgetView.setOnClickPendingIntent(R.id.imageView13, pt13);
                    widgetView.setOnClickPendingIntent(R.id.textView13, pt13);
                    widgetView.setOnClickPendingIntent(R.id.linearLayout13, pt13);
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "rotation : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                widgetView.setOnClickPendingIntent(R.id.imageView13, pendingIntent);
                widgetView.setOnClickPendingIntent(R.id.textView13, pendingIntent);
                widgetView.setOnClickPendingIntent(R.id.linearLayout13, pendingIntent);
            }

            // Brightness
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    widgetView.setOnClickPendingIntent(R.id.imageView14, pendingIntent);
                    widgetView.setOnClickPendingIntent(R.id.textView14, pendingIntent);
                    widgetView.setOnClickPendingIntent(R.id.linearLayout14, pendingIntent);
                } else {
                    // Below Android 12 a tap on the brightness row goes to the brightness service
                    // nested in WidgetProviderBasic, using request code 0 like the other service
                    // intents.
                    Intent brightnessIntent = new Intent(context, WidgetProviderBasic.SettingsServiceBright.class);
                    PendingIntent pt14 = PendingIntent.getService(context, 0, brightnessIntent, PendingIntent.FLAG_MUTABLE);
                    widgetView.setOnClickPendingIntent(R.id.imageView14, pt14);
                    widgetView.setOnClickPendingIntent(R.id.textView14, pt14);
                    widgetView.setOnClickPendingIntent(R.id.linearLayout14, pt14);
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "bright : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                widgetView.setOnClickPendingIntent(R.id.imageView14, pendingIntent);
                widgetView.setOnClickPendingIntent(R.id.textView14, pendingIntent);
                widgetView.setOnClickPendingIntent(R.id.linearLayout14, pendingIntent);
            }

            // NFC (Row 15)
            updateNfcIconAndClick(context, widgetView);

            // Tethering (Row 21): 클릭 연결 + 상태 표시
            updateTetheringRow(context, appWidgetManager, appWidgetId, widgetView);

            // Row22~24 → 앱 열기 ("second")
            PendingIntent pt22 = buildMainPendingIntent(context, "second", 322);
            // Rows 22 to 24 carry the same "second" extra but each has its own request code (322,
            // 323, 324), because PendingIntent identity ignores extras and would otherwise merge
            // them with each other and with other MainActivity intents.
            PendingIntent pt23 = buildMainPendingIntent(context, "second", 323);
            PendingIntent pt24 = buildMainPendingIntent(context, "second", 324);

            widgetView.setOnClickPendingIntent(R.id.imageView22, pt22);
            widgetView.setOnClickPendingIntent(R.id.textView22, pt22);
            widgetView.setOnClickPendingIntent(R.id.linearLayout22, pt22);

            widgetView.setOnClickPendingIntent(R.id.imageView23, pt23);
            widgetView.setOnClickPendingIntent(R.id.textView23, pt23);
            widgetView.setOnClickPendingIntent(R.id.linearLayout23, pt23);

            widgetView.setOnClickPendingIntent(R.id.imageView24, pt24);
            widgetView.setOnClickPendingIntent(R.id.textView24, pt24);
            widgetView.setOnClickPendingIntent(R.id.linearLayout24, pt24);

            // Row25 → 앱 열기
            Intent icon25Itent = new Intent(context, MainActivity.class);
            icon25Itent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            );

            // This intent has the same target, flags and request code 0 as pendingIntent above, so
            // the system treats it as the same PendingIntent and row 25 opens the app exactly like
            // rows 01 to 05.
            PendingIntent pt25Intent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    ? PendingIntent.getActivity(context, 0, icon25Itent, PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getActivity(context, 0, icon25Itent, PendingIntent.FLAG_UPDATE_CURRENT);

            widgetView.setOnClickPendingIntent(R.id.imageView25, pt25Intent);
            widgetView.setOnClickPendingIntent(R.id.textView25, pt25Intent);
            widgetView.setOnClickPendingIntent(R.id.linearLayout25, pt25Intent);

            // This replaces the partial view pushed by updateTetheringRow with the complete one,
            // including the clicks for rows 22 to 25.
            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
        } catch (Exception e) {
            // Any exception that reaches here skips the final push, so the widget keeps whatever
            // was last sent to it for this id.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 테더링 아이콘 상태만 반영 (클릭은 updateTetheringIconAsync에서 달아둠)
     */
    private static void setTetheringIcon(final Context context, final RemoteViews rv, final boolean isTetheringEnabled) {
        // The icon and the label colour are chosen from the same flag, so the tethering row never
        // shows an on icon with an off label.
        rv.setImageViewResource(
                R.id.imageView21,
                isTetheringEnabled ? R.drawable.set_tethering_48px_on : R.drawable.set_tethering_48px_off
        );
        rv.setTextColor(
                R.id.textView21,
                ContextCompat.getColor(context, isTetheringEnabled ? R.color.widget_text_on : R.color.widget_text_off)
        );
    }

    // MainActivity 진입용 PendingIntent 생성 (dest는 "extra_dest"로 전달)
    private static PendingIntent buildMainPendingIntent(Context context, String dest, int reqCode) {
        // Unlike the row-01 intent, this one adds SINGLE_TOP, so an existing MainActivity on top
        // receives the intent instead of being recreated.
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A null dest leaves out the "extra_dest" extra altogether, and MainActivity then gets no
        // destination.
        if (dest != null) intent.putExtra("extra_dest", dest);

        // The caller's request code is what keeps PendingIntents with different extras apart; the
        // flag choice follows the same Android 12 rule as in widgetDisplay.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                ? PendingIntent.getActivity(context, reqCode, intent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 테더링 상태 판정(베스트 에포트)
     * - 직접 조회: isWifiApEnabled
     * - 간접 추정: ConnectivityManager.getTetheredIfaces()
     */
    private boolean checkTetheringStatus(Context context) {
        try {
            // The CommonUtils check runs first, and a true result ends the method without using
            // reflection.
            boolean tethering = CommonUtils.isTethering(context, "isWifiApEnabled");
            if (tethering) return true;

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try {
                    // getDeclaredMethod looks only at methods declared on the manager's runtime
                    // class, and setAccessible allows calling it even if it is not public; any
                    // lookup or call failure is logged and treated as not tethering.
                    Method method = cm.getClass().getDeclaredMethod("getTetheredIfaces");
                    method.setAccessible(true);
                    String[] tInterfaces = (String[]) method.invoke(cm);
                    // Any non-empty list of tethered interfaces counts as tethering on; a null or
                    // empty result falls through to false.
                    if (tInterfaces != null && tInterfaces.length > 0) return true;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        // Reached when both checks say no or anything in them throws, so the row is drawn off
        // whenever the state cannot be read.
        return false;
    }

    /**
     * Draws the NFC row from the default adapter's state and makes the whole row open MainActivity
     * with the "third" destination.
     */
    private void updateNfcIconAndClick(final Context context, RemoteViews widgetView) {
        boolean isNfcEnabled = false;

        // NFC adapter 조회 실패 시 꺼짐으로 처리
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            // A device without NFC returns a null adapter, which is treated as off; catching
            // Throwable also covers errors, not only exceptions.
            isNfcEnabled = (nfcAdapter != null && nfcAdapter.isEnabled());
        } catch (Throwable e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        widgetView.setImageViewResource(R.id.imageView15,
                isNfcEnabled ? R.drawable.set_nfc_on_48px : R.drawable.set_nfc_off_48px);
        widgetView.setTextColor(R.id.textView15,
                ContextCompat.getColor(context, isNfcEnabled ? R.color.widget_text_on : R.color.widget_text_off));

        // 클릭 → 앱 설정 (터치 타겟 확장)
        Intent nfcClickIntent = new Intent(context, MainActivity.class)
                .putExtra("extra_dest", "third")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 315 keeps this "third" intent from merging with the "second" intents and
        // the plain app intent, since extras do not make PendingIntents distinct.
        PendingIntent nfcPi = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                ? PendingIntent.getActivity(context, 315, nfcClickIntent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(context, 315, nfcClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        widgetView.setOnClickPendingIntent(R.id.imageView15, nfcPi);
        widgetView.setOnClickPendingIntent(R.id.textView15, nfcPi);
        widgetView.setOnClickPendingIntent(R.id.linearLayout15, nfcPi);
    }

    /**
     * 테더링 행에 클릭(앱 설정 "second")을 달고, 현재 상태로 아이콘/텍스트를 반영한다.
     * 실패 시 isTethering 판정으로 폴백한다.
     */
    @SuppressLint("MissingPermission")
    private void updateTetheringRow(final Context context, final AppWidgetManager awm,
                                          final int appWidgetId, final RemoteViews rv) {
        // Attaches the click to the tethering row first, so the row stays clickable even when the
        // state check fails, then sets the icon and pushes the view.
        try {
            Intent tetherIntent = new Intent(context, MainActivity.class)
                    .putExtra("extra_dest", "second")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pt21 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    ? PendingIntent.getActivity(context, 321, tetherIntent, PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getActivity(context, 321, tetherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.imageView21, pt21);
            rv.setOnClickPendingIntent(R.id.textView21, pt21);
            rv.setOnClickPendingIntent(R.id.linearLayout21, pt21);

            // checkTetheringStatus already catches its own exceptions and returns false on
            // failure, so this call normally does not throw.
            setTetheringIcon(context, rv, checkTetheringStatus(context));
            // This pushes the RemoteViews as it is at this point, with rows 22 to 25 not yet
            // wired; widgetDisplay pushes the finished view afterwards.
            awm.updateAppWidget(appWidgetId, rv);
        } catch (Throwable e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            // 폴백: 간단 판정 한번 시도
            boolean on = false;
            try {
                // The fallback uses only the direct CommonUtils check, without the reflection
                // path, and any exception from it leaves the row off.
                on = CommonUtils.isTethering(context, "isWifiApEnabled");
            } catch (Exception ignored) { }
            setTetheringIcon(context, rv, on);
            // The fallback push sits outside any try block, so if it throws the error reaches the
            // outer catch in widgetDisplay and the final push there is skipped.
            awm.updateAppWidget(appWidgetId, rv);
        }
    }
}
