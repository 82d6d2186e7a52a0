/*
 * Static helpers shared across the app: transparent progress dialogs, mapping a packed RGB int to
 * a coarse colour name, choosing list font sizes from a setting, checking installed packages and
 * WifiManager methods, launching activities with fallbacks, and pushing refreshes to the
 * home-screen widget providers and the status notification. refreshAllWidgets and
 * runWidgetAndStatusServices call the per-provider update methods one after another, then refresh
 * the notification only when Prefs reports the shortcut enabled and notification permission is
 * held. The class keeps no state beyond its two log tags. Many methods catch and log their own
 * failures rather than throwing, while getPublicIp passes IOException to the caller.
 */
package com.tordaro.SmartQuickSettings.util;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.LocaleList;
import android.util.AndroidRuntimeException;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.classes.Prefs;
import com.tordaro.SmartQuickSettings.widget.FavoritesWidgetProvider;
import com.tordaro.SmartQuickSettings.widget.WidgetProvider01;
import com.tordaro.SmartQuickSettings.widget.WidgetProvider02;
import com.tordaro.SmartQuickSettings.widget.WidgetProviderBasic;
import com.tordaro.SmartQuickSettings.widget.WidgetProviderExpansion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class CommonUtils {

    /**
     * The two tags are passed as the first two arguments of every Logger call in this class.
     */
    private static final String LOG_TAG1 = "CommonUtils";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Wraps a CustomProgressDialog and makes it cancelable; if the window is null, requireNonNull
     * throws, the catch logs it, and the dialog is still returned without the transparent
     * background.
     */
    public static Dialog CustomProgressDialog(Context context) {
        Dialog dialog = new CustomProgressDialog(context);
        dialog.setCancelable(true);
        try {
            Objects.requireNonNull(dialog.getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return dialog;
    }
    /**
     * Returns one of WHITE, BLACK, RED, YELLOW, GREEN, CYAN, BLUE or MAGENTA; any alpha byte above
     * bit 23 is ignored. Example: 0xFF8000 gives r=255, g=128, b=0, hue = 60*128/255 ≈ 30.1, so
     * YELLOW.
     */
    public static String RGBToColor(int rgb) {
        String colorName;
        // Each channel is 8 bits: bits 16 to 23 are red, 8 to 15 green, and 0 to 7 blue.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = (rgb) & 0xFF;

        float[] hsv = new float[3];
        // RGBToHSV fills hue in degrees from 0 up to 360, and saturation and value from 0 to 1.
        Color.RGBToHSV(r, g, b, hsv);

        float h = hsv[0];
        float s = hsv[1];
        float v = hsv[2];

        Logger.d(LOG_TAG1, LOG_TAG2,"RGBToColor - r : "+r);
        Logger.d(LOG_TAG1, LOG_TAG2,"RGBToColor - g : "+g);
        Logger.d(LOG_TAG1, LOG_TAG2,"RGBToColor - b : "+b);
        Logger.d(LOG_TAG1, LOG_TAG2,"RGBToColor - hsb[0] : "+hsv[0]);
        Logger.d(LOG_TAG1, LOG_TAG2,"RGBToColor - hsb[1] : "+hsv[1]);
        Logger.d(LOG_TAG1, LOG_TAG2,"RGBToColor - hsb[2] : "+hsv[2]);

        // White and black are tested before hue, so near-white and near-black colours never reach
        // the hue bands. Examples: 0xF0F0F0 has s=0 and v≈0.94, so WHITE; 0x0A0A0A has v≈0.04, so
        // BLACK.
        if (s < 0.1 && v > 0.9) {
            colorName = "WHITE";
        }else if(v < 0.1) {
            colorName = "BLACK";
        }else {
            // Hue is split into 60-degree bands centred on the primary and secondary colours, so
            // red spans 0 to 30 and also 330 to 360.
            if (h >= 0 && h < 30) {
                colorName = "RED";
            } else if (h >= 30 && h < 90) {
                colorName = "YELLOW";
            } else if (h >= 90 && h < 150) {
                colorName = "GREEN";
            } else if (h >= 150 && h < 210) {
                colorName = "CYAN";
            } else if (h >= 210 && h < 270) {
                colorName = "BLUE";
            } else if (h >= 270 && h < 330) {
                colorName = "MAGENTA";
            } else {
                colorName = "RED";
            }
        }

        return colorName;
    }

    /**
     * Same setup as CustomProgressDialog(Context): cancelable, transparent background, and a
     * missing window is logged rather than thrown. The only difference is the ProgressDialog type.
     */
    public static Dialog createTransparentProgressDialog(final Context context) {
        Dialog dialog = new ProgressDialog(context);

        dialog.setCancelable(true);

        try {
            Objects.requireNonNull(dialog.getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return dialog;
    }

    public static Locale getCurrentLocale() {
        // Reads the system-wide configuration rather than a Context's, so the result is the
        // device's first preferred locale.
        Configuration sysConfig = Resources.getSystem().getConfiguration();
        LocaleList localeList = sysConfig.getLocales();
        return localeList.get(0);
    }

    /**
     * Returns [primary, secondary] text sizes. Settings "10" to "19" map in pairs onto dimension
     * sets 01 to 05; for example, "12" and "13" both give the _02 pair. Any other string gives set
     * 03.
     */
    public static Float[] getFontSize(Context context, String fontSize) {
        Float[] floatArray = new Float[2];
        // Default value
        floatArray[0] = (float)14;
        // These fallback values are raw numbers, while getDimension returns density-scaled pixels,
        // so they survive only when resource lookup fails.
        floatArray[1] = (float)10;
        try {
            // A null fontSize makes the string switch throw; the catch below then leaves the 14/10
            // defaults in place.
            switch (fontSize) {
                case "10":
                    floatArray[0] = context.getResources().getDimension(R.dimen.list_font_size_01);
                    floatArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_01);
                    break;
                case "11":
                    floatArray[0] = context.getResources().getDimension(R.dimen.list_font_size_01);
                    floatArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_01);
                    break;
                case "12":
                    floatArray[0] = context.getResources().getDimension(R.dimen.list_font_size_02);
                    floatArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_02);
                    break;
                case "13":
                    floatArray[0] = context.getResources().getDimension(R.dimen.list_font_size_02);
                    floatArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_02);
                    break;
                case "14":
                    floatArray[0] = context.getResources().getDimension(R.dimen.list_font_size_03);
                    floatArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_03);
                    break;
                case "15":
                    floatArray[0] = context.getResources().getDimension(R.dimen.list_font_size_03);
                    floatArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_03);
                    break;
                case "16":
                    floatArray[0] = context.getResources().getDimension(R.dimen.list_font_size_04);
                    floatArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_04);
                    break;
                case "17":
                    floatArray[0] = context.getResources().getDimension(R.dimen.list_font_size_04);
                    floatArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_04);
                    break;
                case "18":
                    floatArray[0] = context.getResources().getDimension(R.dimen.list_font_size_05);
                    floatArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_05);
                    break;
                case "19":
                    floatArray[0] = context.getResources().getDimension(R.dimen.list_font_size_05);
                    floatArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_05);
                    break;
                default:
                    floatArray[0] = context.getResources().getDimension(R.dimen.list_font_size_03);
                    floatArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_03);
                    break;
            }
        } catch (Exception e) {
            // error idle
        }
        return floatArray;
    }

    /**
     * Uses the plain-HTTP endpoint.
     */
    public static String getPublicIp() throws IOException{
        return getPublicIp(false);
    }

    /**
     * Returns true when at least one of the names resolves through getApplicationInfo. A name that
     * is not found counts as absent, and an empty argument list gives false.
     */
    public static boolean isInstalledApplication(Context context, String... packageNames) {

        int appCount = 0, length = packageNames.length;
        PackageManager pm = context.getPackageManager();

        for (int i = 0; i < length; i++) {
            Logger.d(LOG_TAG1, LOG_TAG2,"CommonUtils > isInstalledApplication() - packageName[i] : " + packageNames[i]);
            try {
                pm.getApplicationInfo(packageNames[i], PackageManager.GET_META_DATA);
                appCount++;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }

        Logger.d(LOG_TAG1, LOG_TAG2,"CommonUtils > isInstalledApplication() - appCount : " + appCount);

        return appCount > 0;
    }

    public static boolean isTethering(Context context, String option) {

        Logger.d(LOG_TAG1, LOG_TAG2, "isTethering() - statusVal : " + option);

        // The application context is used to look up the Wi-Fi service, so the service is not
        // obtained from a short-lived component's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Method[] methods = wifiManager.getClass().getDeclaredMethods();
        boolean isTethering = false;

        // Every declared method whose name equals option is invoked with no arguments and cast to
        // Boolean. If it needs arguments, cannot be accessed or returns something else, the
        // exception is logged and the previous result is kept. With no match the result is false.
        for (Method method : methods) {
            if (method.getName().equals(option)) {
                try {
                    isTethering = (Boolean) method.invoke(wifiManager);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        }

        return isTethering;
    }

    /**
     * Updates the same providers as runWidgetAndStatusServices, except the favorites widget.
     */
    public static void refreshAllWidgets(Context context) {
        // Widget
        updateWidget01(context);
        updateWidget02(context);
        updateWidget03(context);
        updateWidgetExpansion(context);

        try {
            // The notification is refreshed only when both conditions hold, and any failure here
            // is logged so it cannot undo the widget updates already sent.
            if (Prefs.isShortcutEnabled(context) && TordaRoNotificationManager.hasNotificationPermission(context)) {
                TordaRoNotificationManager.refreshNotification(context);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
    public static void runWidgetAndStatusServices(Context context) {
        // Widget
        updateWidget01(context);
        updateWidget02(context);
        updateWidget03(context);
        updateFavoritesWidget(context);
        updateWidgetExpansion(context);

        try {
            if (Prefs.isShortcutEnabled(context) && TordaRoNotificationManager.hasNotificationPermission(context)) {
                TordaRoNotificationManager.refreshNotification(context);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    public static void showToastMsg(Context context, String message){
        // The toast setting defaults to true, so messages show until the user turns them off.
        boolean preferenceToast = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCE_TOAST", true);

        Logger.d(LOG_TAG1, LOG_TAG2,"showToastMsg() - preferenceToast : " + preferenceToast);

        // Any exception from creating or showing the toast is dropped, so the call never fails.
        if (preferenceToast){
            try {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // error idle
            }
        }
    }

    /**
     * Only intents[0] is started, and any further intents are ignored. At least one intent is
     * required, because the log line reads intents[0] outside any try.
     */
    public static void startActivitySafety(Context context, Intent... intents) {

        Logger.d(LOG_TAG1, LOG_TAG2,"CommonUtils > startActivitySafety() - intents[0]:"+intents[0]);

        try {
            context.startActivity(intents[0]);
        } catch (AndroidRuntimeException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            try {
                context.startActivity(intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e2) {
                Logger.e(LOG_TAG1, LOG_TAG2, e2);
                Toast.makeText(context, "Not found Activity!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(context, "Not found Activity!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the intents in order and stops at the first one that starts; no toast is shown, and an
     * empty list does nothing.
     */
    public static void startActivitySafetyForStatement(Context context, Intent... intents) {

        Logger.d(LOG_TAG1, LOG_TAG2,"CommonUtils > startActivitySafetyForStatement() - intents:"+intents);

        int length = intents.length;
        int i = 0;

        while (i < length) {
            try {
                // try each intent in turn until one starts
                context.startActivity(intents[i]);
                break;
            } catch (Exception e) {
                // The pre-increment moves to the next intent and checks whether the one that
                // failed was last. Example: with 3 intents where the first two throw, i goes 1, 2,
                // the third starts and the loop breaks; if the third also throws, i reaches 3, the
                // error is logged and the loop ends.
                if (++i == length) {
                    // show an error if the last statement is not performed
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        }
    }

    /**
     * Lowercases the whole string, then uppercases its first character: "hELLO" gives "Hello". An
     * empty string makes substring(0, 1) throw, so "" is returned unchanged, and null likewise
     * comes back as null.
     */
    public static String stringFirstUpper(String target) {
        String result;

        try {
            result = target.toLowerCase().substring(0, 1);
            result = result.toUpperCase();
            result = result + target.toLowerCase().substring(1);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            result = target;
        }

        return result;
    }

    /**
     * Finds every placed instance of the provider, tells the manager the collection view
     * R.id.widget_listview has new data so its list reloads, then broadcasts
     * ACTION_APPWIDGET_UPDATE with those ids straight to the provider so it redraws. With no
     * placed widgets, the ids array is empty.
     */
    public static void updateFavoritesWidget(Context context) {
        try {
            Intent updateIntent = new Intent(context.getApplicationContext(), FavoritesWidgetProvider.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            // ListView refresh
            android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, FavoritesWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listview);

            updateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(updateIntent);

            Logger.d(LOG_TAG1, LOG_TAG2, "updateFavoritesWidget() refreshed: " + Arrays.toString(appWidgetIds));

        }catch(Exception e){
            Logger.e(LOG_TAG1, LOG_TAG2, "updateFavoritesWidget"+e);
        }
    }

    /**
     * Same notify-then-broadcast sequence as updateFavoritesWidget, here for WidgetProvider01 with
     * android.R.id.list as the collection view.
     */
    public static void updateWidget01(Context context) {
        try {
            Intent updateIntent = new Intent(context.getApplicationContext(), WidgetProvider01.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            android.appwidget.AppWidgetManager appWidgetManager =
                    android.appwidget.AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, WidgetProvider01.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, android.R.id.list);

            updateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(updateIntent);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Same sequence for WidgetProvider02.
     */
    public static void updateWidget02(Context context) {
        try {
            Intent updateIntent = new Intent(context.getApplicationContext(), WidgetProvider02.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            android.appwidget.AppWidgetManager appWidgetManager =
                    android.appwidget.AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, WidgetProvider02.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, android.R.id.list);

            updateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(updateIntent);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Same sequence for WidgetProviderBasic.
     */
    public static void updateWidget03(Context context) {
        try {
            Intent updateIntent = new Intent(context.getApplicationContext(), WidgetProviderBasic.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            android.appwidget.AppWidgetManager appWidgetManager =
                    android.appwidget.AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, WidgetProviderBasic.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, android.R.id.list);

            updateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(updateIntent);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Same sequence for WidgetProviderExpansion.
     */
    public static void updateWidgetExpansion(Context context){
        try {
            Intent updateIntent = new Intent(context.getApplicationContext(), WidgetProviderExpansion.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            android.appwidget.AppWidgetManager appWidgetManager =
                    android.appwidget.AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, WidgetProviderExpansion.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, android.R.id.list);

            updateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(updateIntent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Reads only the first line of the response, which is the address as plain text; the reader is
     * closed by try-with-resources. Because it does network I/O, Android requires it to run off
     * the main thread.
     */
    public static String getPublicIp(boolean https) throws IOException{
        URLConnection connection = https ? new URL("https://api.ipify.org/").openConnection() : new URL("http://api.ipify.org/").openConnection();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            return reader.readLine();
        }
    }

}
