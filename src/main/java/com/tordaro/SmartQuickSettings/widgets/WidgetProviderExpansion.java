/*
 * Renders the expanded quick-settings home-screen widget and supplies the small started services
 * that some of its tiles launch. A broadcast whose extras carry widget ids reaches onUpdate, which
 * redraws every instance of this provider through widgetDisplay. That method reads Wi-Fi, mobile
 * data, Bluetooth, GPS, airplane, ringer, rotation, brightness, NFC and tethering state, paints
 * each tile on or off, and binds click PendingIntents that either open MainActivity (sometimes
 * with a destination extra) or start one of the nested services. Each service flips one setting,
 * shows a toast, calls stopSelf and posts two widget refreshes through CommonUtils, at 5 and at 15
 * seconds. The last read state of five toggles is kept in static fields shared by all instances.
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
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.BaseBundle;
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

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Provider for the expansion layout. Each tile is a row made of an imageView, a textView and a
 * linearLayout that share one numeric suffix. A tile is on when its icon uses the on drawable and
 * its text is white, and off when it uses the off drawable and its text is gray. All three views
 * of a row get the same click PendingIntent, so a tap anywhere in the row acts the same.
 */
public class WidgetProviderExpansion extends AppWidgetProvider {

    /**
     * Both tags are passed together to every Logger call in this class, the nested services
     * included.
     */
    private static final String LOG_TAG1 = "WidgetProviderExpansion";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Extra key added to MainActivity launch intents to pick a destination. Only DEST_SECOND and
     * DEST_THIRD are put under it here, and the generic tile intents carry no extra at all.
     */
    public static final String EXTRA_DEST = "extra_dest";
    public static final String DEST_SECOND = "second";
    public static final String DEST_THIRD = "third";

    /**
     * Last read state of each toggle. Being static, it is shared by every widget instance and
     * every provider object. All five start true, so a tile whose very first read throws is
     * painted on. A later read that throws keeps the value from the previous render instead of
     * resetting it.
     */
    private static boolean isWifiEnabled = true;
    private static boolean isMobileEnabled = true;
    private static boolean isBluetoothEnabled = true;
    private static boolean isGpsEnabled = true;
    private static boolean isAirplaneEnabled = true;

    /**
     * Context of the latest callback. widgetDisplay replaces it with the application context
     * before building the controllers from it.
     */
    Context mContext;


    // ── helpers ─────────────────────────────────────────────────────────────

    private static PendingIntent buildMainPendingIntent(Context context, String dest, int requestCode) {
        // CLEAR_TOP together with SINGLE_TOP means that, if MainActivity already sits at the top
        // of its task, that instance receives the intent through onNewIntent and is not recreated.
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With a null dest no extra is added, and MainActivity gets a plain launch.
        if (dest != null) intent.putExtra(EXTRA_DEST, dest);
        // Below Android 12, FLAG_UPDATE_CURRENT overwrites the extras of an existing matching
        // PendingIntent. From Android 12 on, the intent is immutable and an existing match comes
        // back unchanged. Either way, the distinct request codes are what keep differing
        // destinations apart.
        int flags = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // The request code takes part in PendingIntent matching while extras do not. For example,
        // codes 322 and 323 yield two separate PendingIntents even though both carry DEST_SECOND.
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * super.onReceive is not called, so the base class's own dispatch of update, delete, enable
     * and disable actions does not run. The only work done here is the onUpdate call below, when
     * ids are present.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - action : " + intent.getAction());

        // A broadcast with no extras yields null, and then nothing is redrawn.
        BaseBundle extras = intent.getExtras();
        Logger.d(LOG_TAG1, LOG_TAG2, "nReceive() - extras : " + extras);

        if (extras != null) {
            // getIntArray gives null when the key is absent.
            int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            // An empty array is treated like a missing one. Otherwise the ids go to onUpdate,
            // which redraws all instances anyway.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            }
        }
    }

    /**
     * The ids passed in are handed only to super. The set that is actually drawn comes from the
     * manager below.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate()");

        mContext = context;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        try {
            // Looks up every id bound to this provider class. For example, a broadcast naming one
            // widget still redraws all three instances when three are placed.
            ComponentName me = new ComponentName(context, this.getClass());
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(me);

            // widgetDisplay catches its own Exceptions, so one failing instance does not stop the
            // loop for the others.
            for (int appWidgetId : allWidgetIds) {
                widgetDisplay(context, appWidgetManager, appWidgetId);
            }
        } catch (Exception e) {
            // Reached only if getAppWidgetIds fails or something escapes widgetDisplay. The
            // remaining ids are then skipped for this pass.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Only logs. The onReceive override in this class does not invoke it.
        Logger.d(LOG_TAG1, LOG_TAG2, "onEnabled()");
    }

    @Override
    public void onDisabled(Context context) {
        // Only logs. The onReceive override in this class does not invoke it.
        Logger.d(LOG_TAG1, LOG_TAG2, "onDisabled()");
    }

    // Tethering 상태 확인 메서드
    private boolean checkTetheringStatus(Context context) {
        // Tries two probes in order and reports true as soon as either one reports tethering. A
        // failure in either probe is logged, and the method then falls through to false.
        try {
            // CommonUtils 먼저 시도
            if (CommonUtils.isTethering(context, "isWifiApEnabled")) return true;

            // 대체 방법: ConnectivityManager
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getSystemService may give null here. In that case the reflection probe is skipped
            // and the result is false.
            if (cm != null) {
                try {
                    // getDeclaredMethod searches only the runtime class of the manager, and
                    // setAccessible lets a non-public method be invoked. A missing method throws
                    // and is handled by the inner catch.
                    Method getTetheredIfaces = cm.getClass().getDeclaredMethod("getTetheredIfaces");
                    getTetheredIfaces.setAccessible(true);
                    String[] ifaces = (String[]) getTetheredIfaces.invoke(cm);
                    // Any tethered interface name counts as on. For example, one entry gives true,
                    // while an empty array or null gives false.
                    return ifaces != null && ifaces.length > 0;
                } catch (Exception e) {
                    // The reflection failure is logged here, and control then leaves the if block
                    // and reaches the false return below.
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        // Reached when the CommonUtils check is false and the reflection probe is either skipped,
        // fails or finds no interfaces.
        return false;
    }

    // Tethering 아이콘 업데이트
    private static void setTetheringIcon(RemoteViews views, boolean isOn) {
        // Shared by the normal path and the fallback path of updateTetheringRow, so both paint row
        // 21 the same way.
        views.setImageViewResource(R.id.imageView21, isOn ? R.drawable.set_tethering_48px_on : R.drawable.set_tethering_48px_off);
        views.setTextColor(R.id.textView21, isOn ? Color.WHITE : Color.GRAY);
    }

    // NFC 아이콘 및 클릭 리스너 업데이트
    private void updateNfcIconAndClick(Context context, RemoteViews views) {
        // Starts false, so a device without NFC (getDefaultAdapter gives null) or any Throwable
        // during the query shows the tile off.
        boolean isOn = false;
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcAdapter != null) {
                isOn = nfcAdapter.isEnabled();
            }
        } catch (Throwable t) {
            // Catches Throwable rather than Exception, so even an Error from the adapter query
            // leaves the tile painted off and the render continues.
            Logger.e(LOG_TAG1, LOG_TAG2, t);
        }

        // The icon and colour are set after the query, whatever the query's outcome.
        views.setImageViewResource(R.id.imageView15, isOn ? R.drawable.set_nfc_on_48px : R.drawable.set_nfc_off_48px);
        views.setTextColor(R.id.textView15, isOn ? Color.WHITE : Color.GRAY);

        // NFC 3페이지 클릭 리스너 설정
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra(EXTRA_DEST, DEST_THIRD)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Same flag choice as in buildMainPendingIntent, with request code 315 to keep this
        // DEST_THIRD intent apart from the other MainActivity intents.
        int flags = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pi = PendingIntent.getActivity(context, 315, intent, flags);

        // The row is bound to the third destination rather than to a toggle service, at any SDK
        // level.
        views.setOnClickPendingIntent(R.id.imageView15, pi);
        views.setOnClickPendingIntent(R.id.textView15, pi);
        views.setOnClickPendingIntent(R.id.linearLayout15, pi);
    }

    // Tethering 아이콘 업데이트 및 클릭 리스너 설정
    @SuppressLint("MissingPermission")
    private void updateTetheringRow(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        // Binds the click intent, paints the state and then pushes the views to the host itself.
        // Because of that, widgetDisplay's views reach the host twice per render, once here and
        // once at its end.
        try {
            // 2페이지(Tethering) 클릭 리스너
            Intent intent = new Intent(context, MainActivity.class)
                    .putExtra(EXTRA_DEST, DEST_SECOND)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int flags = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            // Request code 321 keeps this DEST_SECOND intent separate from the row 22 to 24
            // intents, which use the same destination.
            PendingIntent pi = PendingIntent.getActivity(context, 321, intent, flags);

            views.setOnClickPendingIntent(R.id.imageView21, pi);
            views.setOnClickPendingIntent(R.id.textView21, pi);
            views.setOnClickPendingIntent(R.id.linearLayout21, pi);

            // Tethering 상태 확인
            boolean isTethered = checkTetheringStatus(context);
            // Only the painted state depends on checkTetheringStatus. The click binding above is
            // applied regardless.
            setTetheringIcon(views, isTethered);
            // This push happens before widgetDisplay binds rows 22 to 25. If widgetDisplay fails
            // after this call and before its final update, the host keeps this partial set.
            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (Throwable t) {
            // Any Throwable in the block, including one from the first updateAppWidget, lands
            // here. Click bindings already applied to the views stay in place.
            Logger.e(LOG_TAG1, LOG_TAG2, t);
            // The fallback uses only the CommonUtils check and ignores its exception, so the tile
            // shows off when that check also fails.
            boolean isTethered = false;
            try {
                isTethered = CommonUtils.isTethering(context, "isWifiApEnabled");
            } catch (Exception ignore) {}
            setTetheringIcon(views, isTethered);
            // If this second push also throws, the Throwable leaves the method and is caught by
            // the Exception handler in widgetDisplay, provided it is an Exception.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Builds one complete RemoteViews for a widget id and pushes it. The steps are, in order: read
     * five toggles into the static fields, create the views, paint the toggle, ringer, rotation
     * and brightness tiles, bind their clicks, call the NFC and tethering helpers, bind rows 22 to
     * 25, and push. Any Exception that is not handled by an inner try aborts the render, and the
     * host then keeps whatever it last received.
     */
    @SuppressLint("DefaultLocale")
    public void widgetDisplay(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - appWidgetId : " + appWidgetId);

        try {
            // The controllers and the audio service use the application context, while the package
            // name, string lookups and PendingIntents use the context passed in.
            mContext = context.getApplicationContext();

            // Each read has its own try block, so a failing controller leaves only its own static
            // field at the previous value, and the other reads still run.
            try {
                ControllerWifi controllerWifi = new ControllerWifi(mContext);
                isWifiEnabled = controllerWifi.isWifiEnabled();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - wifi ok - isWifiEnabled - " + isWifiEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - wifi Exception");
            }

            try {
                DataConManager dataConManager = new DataConManager(mContext);
                // Only SecurityException is caught here. Any other exception from this read goes
                // to the outer catch, and this widget id is not updated in this pass.
                isMobileEnabled = dataConManager.getMobileDataEnabled(mContext);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - mobile ok - isMobileEnabled - " + isMobileEnabled);
            } catch (SecurityException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - mobile Exception");
            }

            try {
                ControllerBluetooth controllerBluetooth = new ControllerBluetooth(mContext);
                isBluetoothEnabled = controllerBluetooth.isBluetoothTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - bt ok - isBluetoothEnabled - " + isBluetoothEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - bt Exception");
            }

            try {
                ControllerGps controllerGps = new ControllerGps(mContext);
                isGpsEnabled = controllerGps.isGpsTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - gps ok - isGpsEnabled - " + isGpsEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - gps Exception");
            }

            try {
                ControllerAirplane controllerAirplane = new ControllerAirplane(mContext);
                isAirplaneEnabled = controllerAirplane.isAirplaneTurnedOn();
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - airplane ok - isAirplaneEnabled - " + isAirplaneEnabled);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - airplane Exception");
            }

            // These are created outside any inner try, so a failure here ends the render through
            // the outer catch.
            ControllerRotation controllerRotation = new ControllerRotation(mContext);
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            // A fresh RemoteViews is built on every call, so a view that is not set below shows
            // whatever the layout defines.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_expansion);

            // The five toggle tiles read only the static fields, which may hold values from an
            // earlier render if this pass's read failed.
            if (isWifiEnabled) {
                views.setImageViewResource(R.id.imageView01, R.drawable.set_wifi_48px_on);
                views.setTextColor(R.id.textView01, Color.WHITE);
            } else {
                views.setImageViewResource(R.id.imageView01, R.drawable.set_wifi_48px_off);
                views.setTextColor(R.id.textView01, Color.GRAY);
            }

            if (isMobileEnabled) {
                views.setImageViewResource(R.id.imageView02, R.drawable.set_mobile_48px_on);
                views.setTextColor(R.id.textView02, Color.WHITE);
            } else {
                views.setImageViewResource(R.id.imageView02, R.drawable.set_mobile_48px_off);
                views.setTextColor(R.id.textView02, Color.GRAY);
            }

            if (isBluetoothEnabled) {
                views.setImageViewResource(R.id.imageView03, R.drawable.set_bluetooth_48px_on);
                views.setTextColor(R.id.textView03, Color.WHITE);
            } else {
                views.setImageViewResource(R.id.imageView03, R.drawable.set_bluetooth_48px_off);
                views.setTextColor(R.id.textView03, Color.GRAY);
            }

            if (isGpsEnabled) {
                views.setImageViewResource(R.id.imageView04, R.drawable.set_gps_48px_on);
                views.setTextColor(R.id.textView04, Color.WHITE);
            } else {
                views.setImageViewResource(R.id.imageView04, R.drawable.set_gps_48px_off);
                views.setTextColor(R.id.textView04, Color.GRAY);
            }

            if (isAirplaneEnabled) {
                views.setImageViewResource(R.id.imageView05, R.drawable.set_flight_48px_on);
                views.setTextColor(R.id.textView05, Color.WHITE);
            } else {
                views.setImageViewResource(R.id.imageView05, R.drawable.set_flight_48px_off);
                views.setTextColor(R.id.textView05, Color.GRAY);
            }

            try {
                // The sound tile is on only for RINGER_MODE_NORMAL, and the vibration tile below
                // is on only for RINGER_MODE_VIBRATE. Silent mode shows both off. The mode is read
                // separately for each tile.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    views.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_on);
                    views.setTextColor(R.id.textView11, Color.WHITE);
                } else {
                    views.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_off);
                    views.setTextColor(R.id.textView11, Color.GRAY);
                }
            } catch (Exception e) {
                // When the read fails, the tile is painted off rather than left at the layout
                // default.
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                views.setImageViewResource(R.id.imageView11, R.drawable.set_sound_48px_off);
                views.setTextColor(R.id.textView11, Color.GRAY);
            }

            try {
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    views.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_on);
                    views.setTextColor(R.id.textView12, Color.WHITE);
                } else {
                    views.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_off);
                    views.setTextColor(R.id.textView12, Color.GRAY);
                }
            } catch (Exception e) {
                // When the read fails, the tile is painted off, independently of the sound tile.
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                views.setImageViewResource(R.id.imageView12, R.drawable.set_vibration_48px_off);
                views.setTextColor(R.id.textView12, Color.GRAY);
            }

            try {
                // Only a return value of 1 counts as on. Any other value, or an exception, paints
                // the tile off.
                if (controllerRotation.isPhoneRotationTurnedOn() == 1) {
                    views.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_on);
                    views.setTextColor(R.id.textView13, Color.WHITE);
                } else {
                    views.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_off);
                    views.setTextColor(R.id.textView13, Color.GRAY);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                views.setImageViewResource(R.id.imageView13, R.drawable.set_rotation_48px_off);
                views.setTextColor(R.id.textView13, Color.GRAY);
            }

            // Stays 0 when the setting is missing. In the platform's convention 0 is manual mode
            // and 1 is automatic mode.
            int systemBrightnessMode = 0;
            try {
                systemBrightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Settings.SettingNotFoundException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Any nonzero mode is treated as automatic.
            boolean isAutoBright = systemBrightnessMode != 0 ? true : false;

            // The label is text_dtl_bright_mode_b for mode 0 and text_dtl_bright_mode_a for any
            // other mode, which mirrors isAutoBright.
            String brightMode = systemBrightnessMode == 0 ? context.getString(R.string.text_dtl_bright_mode_b)
                    : context.getString(R.string.text_dtl_bright_mode_a);

            // Stays 0 when the setting is missing, which shows as 0% and, in manual mode, the low
            // icon.
            int systemBrightness = 0;
            try {
                systemBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Converts the stored level, assumed here to be on a 0 to 255 scale, into a
            // percentage. For example, 128 gives 50.196 and 255 gives 100.0.
            double percentOfTen = (systemBrightness / 255.0) * 100.0;
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale. %.0f rounds to a
            // whole number and %% prints a literal percent sign, so 50.196 becomes "label, 50%".
            String brightModeText = brightMode + ", " + String.format(Locale.ENGLISH, "%.0f%%", percentOfTen);

            // In automatic mode a single auto icon is used at any level, while the text still
            // shows the stored level.
            if (isAutoBright) {
                views.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_auto);
                views.setTextViewText(R.id.textView14, brightModeText);
                views.setTextColor(R.id.textView14, Color.WHITE);
            } else { //manual brightness
                // The bands are 200 and above for high, 100 to 199 for mid and below 100 for low.
                // For example, 250 is high, 150 is mid and 99 is low, and each boundary value
                // belongs to the higher band.
                if (systemBrightness >= 200) {
                    views.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_high);
                } else if (systemBrightness >= 100) {
                    views.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_mid);
                } else {
                    views.setImageViewResource(R.id.imageView14, R.drawable.set_brightness_48px_low);
                }

                views.setTextViewText(R.id.textView14, brightModeText);
                views.setTextColor(R.id.textView14, Color.WHITE);
            }

            Intent intent = new Intent(context, MainActivity.class); //패키지명과 클래스명을받아 실행할 액티비티를 지정
            // Flags are OR-ed onto the existing flags. A freshly built intent has none, so the
            // result equals intent10's flags below.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with no extras. This generic launch is shared by rows 01 to 05, and
            // by any ringer, vibration, rotation or brightness row whose SDK branch or fallback
            // uses it.
            PendingIntent pIntent = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Rows 01 to 05 always open MainActivity, at every SDK level. The Wi-Fi, mobile and
            // Bluetooth services are not bound to any tile here.
            views.setOnClickPendingIntent(R.id.imageView01, pIntent);
            views.setOnClickPendingIntent(R.id.textView01, pIntent);
            views.setOnClickPendingIntent(R.id.linearLayout01, pIntent);

            views.setOnClickPendingIntent(R.id.imageView02, pIntent);
            views.setOnClickPendingIntent(R.id.textView02, pIntent);
            views.setOnClickPendingIntent(R.id.linearLayout02, pIntent);

            views.setOnClickPendingIntent(R.id.imageView03, pIntent);
            views.setOnClickPendingIntent(R.id.textView03, pIntent);
            views.setOnClickPendingIntent(R.id.linearLayout03, pIntent);

            views.setOnClickPendingIntent(R.id.imageView04, pIntent);
            views.setOnClickPendingIntent(R.id.textView04, pIntent);
            views.setOnClickPendingIntent(R.id.linearLayout04, pIntent);

            views.setOnClickPendingIntent(R.id.imageView05, pIntent);
            views.setOnClickPendingIntent(R.id.textView05, pIntent);
            views.setOnClickPendingIntent(R.id.linearLayout05, pIntent);

            try {
                // From Android 10 (Q) on, the sound row opens the app. Below it, the row starts
                // SettingsServiceRinger directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    views.setOnClickPendingIntent(R.id.imageView11, pIntent);
                    views.setOnClickPendingIntent(R.id.textView11, pIntent);
                    views.setOnClickPendingIntent(R.id.linearLayout11, pIntent);
                } else {
                    Intent soundIntent = new Intent(context, SettingsServiceRinger.class);
                    int cancelReceiverFlags = PendingIntent.FLAG_MUTABLE;
                    // Request code 0 is also used by the other getService calls, but each targets
                    // a different service class, so they remain separate PendingIntents.
                    PendingIntent pSoundIntent = PendingIntent.getService(context, 0, soundIntent, cancelReceiverFlags);

                    views.setOnClickPendingIntent(R.id.imageView11, pSoundIntent);
                    views.setOnClickPendingIntent(R.id.textView11, pSoundIntent);
                    views.setOnClickPendingIntent(R.id.linearLayout11, pSoundIntent);
                }
            } catch (Exception e) {
                // If building the service intent fails, the row falls back to opening the app, so
                // it is never left without a click action.
                Logger.d(LOG_TAG1, LOG_TAG2, "ringer : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                views.setOnClickPendingIntent(R.id.imageView11, pIntent);
                views.setOnClickPendingIntent(R.id.textView11, pIntent);
                views.setOnClickPendingIntent(R.id.linearLayout11, pIntent);
            }

            try {
                // Uses the same Q cutoff as the sound row. Below Q, a tap starts
                // SettingsServiceVibrate.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    views.setOnClickPendingIntent(R.id.imageView12, pIntent);
                    views.setOnClickPendingIntent(R.id.textView12, pIntent);
                    views.setOnClickPendingIntent(R.id.linearLayout12, pIntent);
                } else {
                    Intent vibrateIntent = new Intent(context, SettingsServiceVibrate.class);
                    int cancelReceiverFlags = PendingIntent.FLAG_MUTABLE;
                    PendingIntent pVibrateIntent = PendingIntent.getService(context, 0, vibrateIntent, cancelReceiverFlags);

                    views.setOnClickPendingIntent(R.id.imageView12, pVibrateIntent);
                    views.setOnClickPendingIntent(R.id.textView12, pVibrateIntent);
                    views.setOnClickPendingIntent(R.id.linearLayout12, pVibrateIntent);
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "vibrate : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                views.setOnClickPendingIntent(R.id.imageView12, pIntent);
                views.setOnClickPendingIntent(R.id.textView12, pIntent);
                views.setOnClickPendingIntent(R.id.linearLayout12, pIntent);
            }

            try {
                // Rotation uses the Android 12 (S) cutoff rather than Q. Below S, a tap starts
                // SettingsServiceRotation.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    views.setOnClickPendingIntent(R.id.imageView13, pIntent);
                    views.setOnClickPendingIntent(R.id.textView13, pIntent);
                    views.setOnClickPendingIntent(R.id.linearLayout13, pIntent);
                } else {
                    Intent rotationIntent = new Intent(context, SettingsServiceRotation.class);
                    int cancelReceiverFlags = PendingIntent.FLAG_MUTABLE;
                    PendingIntent pRotationIntent = PendingIntent.getService(context, 0, rotationIntent, cancelReceiverFlags);

                    views.setOnClickPendingIntent(R.id.imageView13, pRotationIntent);
                    views.setOnClickPendingIntent(R.id.textView13, pRotationIntent);
                    views.setOnClickPendingIntent(R.id.linearLayout13, pRotationIntent);
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "rotation : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                views.setOnClickPendingIntent(R.id.imageView13, pIntent);
                views.setOnClickPendingIntent(R.id.textView13, pIntent);
                views.setOnClickPendingIntent(R.id.linearLayout13, pIntent);
            }

            try {
                // Brightness also uses the S cutoff. Below S, a tap starts SettingsServiceBright.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    views.setOnClickPendingIntent(R.id.imageView14, pIntent);
                    views.setOnClickPendingIntent(R.id.textView14, pIntent);
                    views.setOnClickPendingIntent(R.id.linearLayout14, pIntent);
                } else {
                    Intent brightnessIntent = new Intent(context, SettingsServiceBright.class);
                    int cancelReceiverFlags = PendingIntent.FLAG_MUTABLE;
                    PendingIntent pBrightnessIntent = PendingIntent.getService(context, 0, brightnessIntent, cancelReceiverFlags);

                    views.setOnClickPendingIntent(R.id.imageView14, pBrightnessIntent);
                    views.setOnClickPendingIntent(R.id.textView14, pBrightnessIntent);
                    views.setOnClickPendingIntent(R.id.linearLayout14, pBrightnessIntent);
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "bright : Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                views.setOnClickPendingIntent(R.id.imageView14, pIntent);
                views.setOnClickPendingIntent(R.id.textView14, pIntent);
                views.setOnClickPendingIntent(R.id.linearLayout14, pIntent);
            }

            // Paints row 15 and binds it to the third destination. It does not push the views.
            updateNfcIconAndClick(context, views); //NFC 1:1 페이지 구성
            // This call already pushes the views built so far. Everything set after it reaches the
            // host only through the final update.
            updateTetheringRow(context, appWidgetManager, appWidgetId, views); //Tethering 1:1 페이지 구성

            // All three rows lead to the second destination. Codes 322, 323 and 324 keep them as
            // distinct PendingIntents, which also stay apart from 321 used by row 21.
            PendingIntent p22 = buildMainPendingIntent(context, DEST_SECOND, 322);
            PendingIntent p23 = buildMainPendingIntent(context, DEST_SECOND, 323);
            PendingIntent p24 = buildMainPendingIntent(context, DEST_SECOND, 324);

            views.setOnClickPendingIntent(R.id.imageView22, p22);
            views.setOnClickPendingIntent(R.id.textView22, p22);
            views.setOnClickPendingIntent(R.id.linearLayout22, p22);

            views.setOnClickPendingIntent(R.id.imageView23, p23);
            views.setOnClickPendingIntent(R.id.textView23, p23);
            views.setOnClickPendingIntent(R.id.linearLayout23, p23);

            views.setOnClickPendingIntent(R.id.imageView24, p24);
            views.setOnClickPendingIntent(R.id.textView24, p24);
            views.setOnClickPendingIntent(R.id.linearLayout24, p24);

            // Row 25 opens MainActivity without a destination. PendingIntent matching ignores
            // flags and extras, so with code 0 this matches pIntent above.
            Intent intent10 = new Intent(context, MainActivity.class);
            intent10.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pIntent10 = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.getActivity(context, 0, intent10, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, 0, intent10, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.imageView25, pIntent10);
            views.setOnClickPendingIntent(R.id.textView25, pIntent10);
            views.setOnClickPendingIntent(R.id.linearLayout25, pIntent10);

            // The final push, which includes rows 22 to 25. It replaces the partial state sent by
            // updateTetheringRow.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            // If any step before the final push fails, the host keeps either the partial state
            // sent by updateTetheringRow or the previous render.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Started (not bound) service that flips Wi-Fi. The six nested services share one pattern:
     * toggle in onStartCommand, show a toast, post refreshes at 5 and 15 seconds, call stopSelf.
     * No tile in widgetDisplay starts this service.
     */
    public static final class SettingsServiceWifi extends Service {
        private ControllerWifi mControllerWifi;

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means binding is refused, so the service can only be started.
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceWifi onCreate()");

            super.onCreate();

            // onCreate runs before the first onStartCommand of an instance, so the controller
            // exists before it is used there.
            mControllerWifi = new ControllerWifi(this.getApplicationContext());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceWifi onStartCommand()");
            try {
                // Reads the current state and sets the opposite one. The toast names the state
                // being switched to.
                if (mControllerWifi.isWifiEnabled()) {
                    mControllerWifi.disableWifi();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_wifi), Toast.LENGTH_LONG).show();
                } else {
                    mControllerWifi.enableWifi();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_wifi), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // A failed toggle is logged, and the refreshes are still scheduled.
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Callbacks queued on the main looper are not tied to the service staying started, so
            // they still run after stopSelf below. The 15-second pass redraws again, so a state
            // that only changes after the first pass still reaches the widgets.
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceWifi 1");
                try {
                    // The three refresh calls run in order. An exception from one skips the rest
                    // of that pass only.
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceWifi 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            // Stops right after the synchronous toggle. Only the posted refreshes remain pending.
            this.stopSelf();

            return START_STICKY;
        }
    }

    /**
     * Same pattern as the Wi-Fi service, driven by DataConManager. No tile in widgetDisplay starts
     * this service.
     */
    public static final class SettingsServiceMobile extends Service {
        private DataConManager mDataConManager;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile onCreate()");

            super.onCreate();

            mDataConManager = new DataConManager(this.getApplicationContext());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile onStartCommand()");
            try {
                // On means the service switches mobile data off by passing false, and off means it
                // passes true.
                if (mDataConManager.getMobileDataEnabled(getApplicationContext())) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile here : 12");
                    mDataConManager.switchMobileEnableState(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_mobiledata), Toast.LENGTH_LONG).show();
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile here : 11");
                    mDataConManager.switchMobileEnableState(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_mobiledata), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceMobile here : Exception");
                // A failed switch is logged, and the refreshes below are still posted.
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceMobile 1");
                try {
                    // Unlike the other services, this one drops exceptions from its refresh passes
                    // without logging them.
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                }
            }, 5000);

            Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceMobile 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                }
            }, 15000);

            this.stopSelf();

            return START_STICKY;
        }
    }

    /**
     * Same pattern as the Wi-Fi service, driven by ControllerBluetooth. No tile in widgetDisplay
     * starts this service.
     */
    public static final class SettingsServiceBluetooth extends Service {
        private ControllerBluetooth mControllerBluetooth;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceBluetooth onCreate()");

            super.onCreate();

            mControllerBluetooth = new ControllerBluetooth(this.getApplicationContext());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceBluetooth onStartCommand()");
            try {
                // Reads the current state and calls the opposite enable or disable. The toast
                // names the state being switched to.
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

            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBluetooth 1");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBluetooth 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            this.stopSelf();

            return START_STICKY;
        }
    }

    /**
     * Flips the screen brightness mode. It holds no field and reads the setting on every start. It
     * is started by the brightness tile below Android 12.
     */
    public static final class SettingsServiceBright extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onCreate()");

            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onStartCommand()");
            try {
                int brightMode = 0;
                try {
                    // A missing setting leaves 0, which is treated as manual, so the tap switches
                    // to automatic.
                    brightMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }

                // Any nonzero mode counts as automatic, matching the tile's own test in
                // widgetDisplay.
                boolean isAutoBright = brightMode != 0 ? true : false;

                // Manual switches to automatic, and automatic switches to manual. The toast is
                // shown before the write, so it appears even if Settings.System.putInt throws for
                // lack of the write-settings grant. The outer catch then logs that exception.
                if (!isAutoBright) {
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_autobrightness), Toast.LENGTH_LONG).show();

                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_autobrightness), Toast.LENGTH_LONG).show();

                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // Leaving automatic also sets the level to 128. On the tile's 0 to 255 scale
                    // that displays as 50%.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);

                    try {
                        WindowManager.LayoutParams layoutParams = ((Activity) getApplicationContext()).getWindow().getAttributes();
                        layoutParams.screenBrightness = (float) 0.5;
                        ((Activity) getApplicationContext()).getWindow().setAttributes(layoutParams);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // Any failure of the mode change is logged here, and the refreshes are still
                // posted.
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Same two-pass refresh as the other services. The tile redraw is what shows the new
            // mode and level.
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBright 1");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceBright 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            this.stopSelf();

            return START_STICKY;
        }
    }

    /**
     * Flips auto-rotation. It is started by the rotation tile below Android 12.
     */
    public static final class SettingsServiceRotation extends Service {
        private ControllerRotation mControllerRotation;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onCreate()");

            super.onCreate();

            // The controller is created once per service instance, and onStartCommand depends on
            // it.
            mControllerRotation = new ControllerRotation(this.getApplicationContext());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRotation onStartCommand()");
            try {
                // Only a return value of 1 counts as on and leads to setPhoneRotationState(false).
                // Any other value turns rotation on.
                if (mControllerRotation.isPhoneRotationTurnedOn() == 1) {
                    mControllerRotation.setPhoneRotationState(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_rotation), Toast.LENGTH_LONG).show();
                } else {
                    mControllerRotation.setPhoneRotationState(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_rotation), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // A failed toggle is logged, and the refreshes are still posted.
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRotation 1");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRotation 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            this.stopSelf();

            return START_STICKY;
        }
    }

    /**
     * Toggles vibrate mode. It is started by the vibration tile below Android 10.
     */
    public static final class SettingsServiceVibrate extends Service {
        /**
         * Static, so it is shared by all instances of this service. It is reassigned in every
         * onCreate, which runs before onStartCommand on a new instance.
         */
        private static AudioManager mAudioManager;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onCreate()");

            super.onCreate();

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand()");
            try {
                try {
                    // Waits one second on the thread that calls onStartCommand before the ringer
                    // mode is read.
                    Thread.sleep(1000);            //1000 milliseconds is one second.
                } catch (InterruptedException ex) {
                    Logger.e(LOG_TAG1, LOG_TAG2, ex);
                }
                // VIBRATE goes to NORMAL, and NORMAL or SILENT goes to VIBRATE. The mode always
                // ends as one of those two, never silent.
                int stat = mAudioManager.getRingerMode();

                if (stat == AudioManager.RINGER_MODE_VIBRATE) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() here 1 : " + "진동 끄기 시도");
                    // setRingerMode can throw SecurityException when the change would alter Do Not
                    // Disturb without notification-policy access. The outer catch logs it, and the
                    // toast is then skipped.
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_ringer), Toast.LENGTH_LONG).show();
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() here 2 : " + "진동 켜기 시도");
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_ringer), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceVibrate onStartCommand() Exception");
                // On failure the ringer mode is unchanged and no toast is shown, but the refreshes
                // below still run.
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceVibrate 1");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceVibrate 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            this.stopSelf();

            return START_STICKY;
        }
    }

    /**
     * Toggles the ringer between normal and vibrate. It is started by the sound tile below Android
     * 10.
     */
    public static final class SettingsServiceRinger extends Service {
        /**
         * Static and shared across instances, and reassigned in every onCreate, like the vibrate
         * service's field.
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

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRinger onStartCommand()");
            try {
                try {
                    // Waits one second on the thread that calls onStartCommand before the ringer
                    // mode is read.
                    Thread.sleep(1000);            //1000 milliseconds is one second.
                } catch (InterruptedException ex) {
                    Logger.e(LOG_TAG1, LOG_TAG2, ex);
                }

                // NORMAL goes to VIBRATE, and VIBRATE or SILENT goes to NORMAL. Combined with the
                // vibrate service, taps cycle only between these two modes.
                int stat = mAudioManager.getRingerMode();

                if (stat == AudioManager.RINGER_MODE_NORMAL) {
                    // This is subject to the same Do Not Disturb SecurityException as in the
                    // vibrate service, which is handled by the catch below.
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_off_ringer), Toast.LENGTH_LONG).show();
                } else {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_turn_on_ringer), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "SettingsServiceRinger onStartCommand() Exception");
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // The refreshes redraw both the sound and the vibration tiles, since both depend on
            // the same ringer mode.
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRinger 1");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 5000);

            Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "handler.postDelayed SettingsServiceRinger 2");
                try {
                    CommonUtils.updateWidget01(getApplicationContext());
                    CommonUtils.updateWidget02(getApplicationContext());
                    CommonUtils.updateWidget03(getApplicationContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 15000);

            // Stops right after the synchronous toggle. The two posted refreshes still run on the
            // main looper.
            this.stopSelf();

            return START_STICKY;
        }
    }
}
