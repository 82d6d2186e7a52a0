/*
 * Shows a settings tab that lists live device facts and opens the matching system settings screen
 * when a row is tapped. The facts are battery level and temperature, device model, launcher app
 * count and used internal storage, external storage size, locale, screen size, hotspot state,
 * screen timeout and a ticking clock. The battery row refreshes from a battery broadcast
 * registered between onResume and onPause, and the clock from a one-second runnable posted between
 * onStart and onStop. The other rows refresh in one pass that onResume starts through an RxJava
 * emission and a main-thread handler message. All update methods write into the view holders built
 * in onViewCreated, so any update must run after initializeViews. onViewCreated also adds the
 * options menu, asks for Bluetooth and notification permissions with a stored back-off date, and
 * attaches a banner ad that is released with the view.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.activity.AlertDialogActivity;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.DateUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.IntentUtils;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

/**
 * There are two click paths: the four bottom buttons go through viewOnClickListener, while every
 * setting row and its trailing icon go through this class's onClick.
 */
public class SetTab02Fragment extends BaseFragment implements View.OnClickListener {
    private static final String LOG_TAG1 = "SetTab02Fragment";
    private static final String LOG_TAG2 = "QuickSettings";
    private static final int MENU_SET_NOTIFICATION = 1006;
    private static final int MENU_APP_SHARE = 300;
    private static final int MENU_APP_INFO = 7778;

    /**
     * The only message code secondMyHandler acts on; it asks for a full refresh of every row
     * except battery and clock.
     */
    private static final int MSG_UPDATE_UI = 1;


    /**
     * Application context taken in onCreate; used for toasts and for loading the default
     * preferences in onViewCreated.
     */
    private Context mContext;
    /**
     * Assigned in onViewCreated; read by the menu and by the permission checks, which both run
     * after that assignment.
     */
    private SharedPreferences prefsDefault;
    /**
     * Holds the subscription made by backgroundTask; cleared in onDestroy so no later emission
     * reaches secondMyHandler.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Drives the once-per-second clock; onStop removes it by passing updateDateTimeTask.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LinearLayout mainLayout;

    /**
     * One holder per settings row; each update method writes only into its own holder's views.
     */
    private SettingItemViewHolder batteryItem;
    private SettingItemViewHolder deviceItem;
    private SettingItemViewHolder appsItem;
    private SettingItemViewHolder filesItem;
    private SettingItemViewHolder passwordItem;
    private SettingItemViewHolder languageItem;
    private SettingItemViewHolder datetimeItem;
    private SettingItemViewHolder backgroundsItem;
    private SettingItemViewHolder tetheringItem;
    private SettingItemViewHolder screenTimeoutItem;

    /**
     * Both launchers are registered in onCreate and launched later from the permission checks in
     * onViewCreated.
     */
    private ActivityResultLauncher<String> notificationPermissionLauncher;
    private ActivityResultLauncher<String> bluetoothPermissionLauncher;

    private AdmobBannerManager bannerAdManager;
    private FrameLayout adContainerView;

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Receives MSG_UPDATE_UI from backgroundTask; onDestroyView clears its queue so no refresh
     * touches views after they are released.
     */
    @SuppressLint("HandlerLeak")
    private final Handler secondMyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Handler handleMessage: " + msg.what);

            if (msg.what == MSG_UPDATE_UI) {
                updateAllSystemInfo();
            }
        }
    };

    /**
     * Updates the clock text and then posts itself again 1000 ms later, so it loops until onStop
     * removes it; onStart begins the loop with an immediate post.
     */
    private final Runnable updateDateTimeTask = new Runnable() {
        @Override
        public void run() {
            updateDateTime();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so this receiver gets the current battery
     * state right after registration in onResume and again on each change.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBatteryInfo(intent);
        }
    };

    /**
     * The buttonMain01 to buttonMain04 ids map to the four tab fragments, including a fresh
     * instance of this one; any other view id only shows a toast.
     */
    private final View.OnClickListener viewOnClickListener = view -> {
        int id = view.getId();

        if (id == R.id.buttonMain01) {
            navigateToFragment(new SetTab01Fragment(), "SetTab01Fragment");
        } else if (id == R.id.buttonMain02) {
            navigateToFragment(new SetTab02Fragment(), "SetTab02Fragment");
        } else if (id == R.id.buttonMain03) {
            navigateToFragment(new SetTab03Fragment(), "SetTab03Fragment");
        } else if (id == R.id.buttonMain04) {
            navigateToFragment(new SetTab04Fragment(), "SetTab04Fragment");
        } else {
            CommonUtils.showToastMsg(mContext, "Cannot find any event handling for this button clicked!");
        }
    };

    /**
     * Counts activities that answer MAIN with the LAUNCHER category, so an app with two launcher
     * entries counts twice and an app with none is not counted; any exception yields 0.
     */
    private static int getAppCount(final Context context) {
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(mainIntent, 0);
            return resInfo.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds a 101-entry table indexed by battery percent. Levels 0 to 20 map to battery_digit_N
     * and 21 to 100 map to battery_digit_blue_N, so level 15 uses battery_digit_15 and level 42
     * uses battery_digit_blue_42. updateBatteryInfo calls this on each broadcast and reads one
     * entry.
     */
    private int[] getBatteryImage() {
        int[] batteryImage = new int[101];
        for (int i = 0; i < 101; i++) {
            batteryImage[i] = (i < 21)
                    ? getId("battery_digit_" + i, R.drawable.class)
                    : getId("battery_digit_blue_" + i, R.drawable.class);
        }

        return batteryImage;
    }

    // Resolves a resource id by its field name via reflection
    private static int getId(final String resourceName, final Class<?> c) {

        // Looks up a declared field of the given class by name and reads its int value; for a
        // static field the object passed to getInt is ignored. Any lookup failure is logged and
        // returns battery_digit_0, so a missing image shows the level-0 image rather than
        // throwing.
        try {
            final Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (final Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "No resource ID found for: " + resourceName);
            return R.drawable.battery_digit_0;
        }
    }


    /**
     * Total size of the external storage root, computed as block size times block count, e.g. 4096
     * × 15,625,000 = 64,000,000,000 bytes. Returns -1 when storage is not mounted, the path is
     * null, or StatFs throws.
     */
    private static long getExternalMemorySize() {
        long totalSdCardSize = -1L;
        try {
            if (canUseExternalMemory()) {
                File file = getExternalMemoryMountedPath();
                if (file != null) {
                    StatFs systemFs = new StatFs(file.getPath());
                    long sdCardSectorSize = systemFs.getBlockSizeLong();
                    long sdCardTotalSector = systemFs.getBlockCountLong();
                    totalSdCardSize = sdCardSectorSize * sdCardTotalSector;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        return totalSdCardSize;
    }

    /**
     * Takes the same approach with the available block count, multiplied by block size; returns -1
     * when storage is unmounted or the read fails.
     */
    private static long getExternalMemoryAvailableSize() {
        long sdCardBlockSize = -1L;
        try {
            if (canUseExternalMemory()) {
                File file = getExternalMemoryMountedPath();
                if (file != null) {
                    StatFs systemFs = new StatFs(file.getPath());
                    long sdCardAvailableSector = systemFs.getAvailableBlocksLong();
                    long sdCardSectorSize = systemFs.getBlockSizeLong();
                    sdCardBlockSize = sdCardAvailableSector * sdCardSectorSize;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            sdCardBlockSize = -1L;
        }

        return sdCardBlockSize;
    }

    /**
     * Checks the mounted state again, so it returns null whenever MEDIA_MOUNTED is not reported,
     * even right after a caller's own check.
     */
    private static File getExternalMemoryMountedPath() {
        File externalPath = null;
        if (canUseExternalMemory()) externalPath = Environment.getExternalStorageDirectory();

        return externalPath;
    }

    /**
     * MEDIA_MOUNTED means mounted read-write, so read-only media count as unusable here.
     */
    private static boolean canUseExternalMemory() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Size of the data partition as block size times block count; returns -1 if StatFs fails.
     */
    private static long getInternalMemorySize() {
        long totalDeviceSize = -1L;
        try {
            File systemFileDir = Environment.getDataDirectory();
            if (systemFileDir != null) {
                StatFs systemFs = new StatFs(systemFileDir.getPath());
                long deviceSectorSize = systemFs.getBlockSizeLong();
                long deviceTotalBlockCount = systemFs.getBlockCountLong();
                totalDeviceSize = deviceSectorSize * deviceTotalBlockCount;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            totalDeviceSize = -1L;
        }

        return totalDeviceSize;
    }

    /**
     * Free space on the data partition that is available to apps, as available blocks times block
     * size; returns -1 if StatFs fails.
     */
    private static long getInternalMemoryAvailableSize() {
        long deviceBlockSize = -1L;
        try {
            File systemFileDir = Environment.getDataDirectory();
            if (systemFileDir != null) {
                StatFs systemFs = new StatFs(systemFileDir.getPath());
                long deviceAvailableSector = systemFs.getAvailableBlocksLong();
                long deviceSectorSize = systemFs.getBlockSizeLong();
                deviceBlockSize = deviceAvailableSector * deviceSectorSize;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            deviceBlockSize = -1L;
        }

        return deviceBlockSize;
    }

    /**
     * Divides by 1024 until the value drops below 1024 or the unit reaches GB, then prints at most
     * two decimals with the unit appended without a space. "1536" gives "1.5KB", "2000" gives
     * "1.95KB" and "64000000000" gives "59.6GB"; 2^40 stays in GB as "1024GB". A negative value
     * such as "-1" skips the loop and prints "-1Byte"; text that is not a long prints "0.00Byte".
     */
    private static String formatFileSize(String pValue) {
        String[] fileUnits = {"Byte", "KB", "MB", "GB"};

        try {
            double size = Long.parseLong(pValue);
            int i;
            for (i = 0; size >= 1024.0 && i < fileUnits.length - 1; i++) size /= 1024.0;
            DecimalFormat df = new DecimalFormat("0.##");
            return df.format(size) + fileUnits[i];
        } catch (Exception e) {
            return "0.00Byte";
        }
    }

    /**
     * Posts a refresh of the three numbered widgets and the favorites widget 5000 ms later on a
     * new main-thread handler, holding the passed context until then. An exception from one widget
     * skips the ones after it and is only logged.
     */
    public void RefreshHomeScreenWidget(Context ctx) {
        Logger.d(LOG_TAG1, LOG_TAG2, "RefreshHomeScreenWidget()");
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                CommonUtils.updateWidget01(ctx);
                CommonUtils.updateWidget02(ctx);
                CommonUtils.updateWidget03(ctx);
                CommonUtils.updateFavoritesWidget(ctx);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }, 5000);
    }

    /**
     * Emits one value on the io scheduler and handles it on the main thread. The value itself is
     * ignored: it only triggers MSG_UPDATE_UI on secondMyHandler, which runs updateAllSystemInfo.
     * Errors are only logged.
     */
    private void backgroundTask() {
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTask() starting");
            compositeDisposable.add(
                Observable.fromCallable(() -> false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        result -> secondMyHandler.sendEmptyMessage(MSG_UPDATE_UI),
                        error -> Logger.e(LOG_TAG1, LOG_TAG2, "backgroundTask() RxJava 오류: " + error.getMessage())
                    )
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateAllSystemInfo() {
        // Each update catches its own exceptions, so one failing row does not stop the rest. The
        // widget refresh is queued last with its 5 s delay; if requireContext throws because the
        // fragment is detached, the outer catch logs it.
        try {
            updateAppsInfo();
            updateFilesInfo();
            updateInstalledAppsStatus();
            updateLanguageInfo();
            updateBackgroundsInfo();
            updateTetheringInfo();
            updateDeviceInfo();
            updateScreenTimeoutInfo();
            RefreshHomeScreenWidget(requireContext());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateAppsInfo() {
        // Reports the launcher activity count and used internal storage, computed as total minus
        // available. For example, 64,000,000,000 − 20,000,000,000 = 44,000,000,000 bytes, which
        // formatFileSize prints as "40.98GB".
        try {
            int iTotalAppCount = getAppCount(requireContext());
            long totalInternal = getInternalMemorySize();
            long availInternal = getInternalMemoryAvailableSize();
            long usedInternalSize = totalInternal - availInternal;

            String dtlTextViewAppsText = getString(R.string.text_dtl_apps_count) + iTotalAppCount
                    + ", " + getString(R.string.text_dtl_apps_use) + formatFileSize(String.valueOf(usedInternalSize));

            appsItem.detail.setText(dtlTextViewAppsText);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void updateInstalledAppsStatus() {
        // Each row's trailing icon shows set_output_48px when the companion package is installed
        // and set_shop_48px when it is not. The password check also passes an activity class name
        // to CommonUtils.isInstalledApplication.
        try {
            boolean isInstalledSmartUninstaller = CommonUtils.isInstalledApplication(requireContext(), "com.example.SmartUninstaller");
            int appIconId = isInstalledSmartUninstaller ? R.drawable.set_output_48px : R.drawable.set_shop_48px;
            appsItem.more.setImageResource(appIconId);

            boolean isInstalledSmartPassword = CommonUtils.isInstalledApplication(requireContext(), "com.tordaro.smartpassword",
                    "com.tordaro.smartpassword.activities.IntroActivity");
            int passwordIconId = isInstalledSmartPassword ? R.drawable.set_output_48px : R.drawable.set_shop_48px;
            passwordItem.more.setImageResource(passwordIconId);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateFilesInfo() {
        // Formats total and available external storage. When storage is not mounted, both sizes
        // are -1 and print as "-1Byte".
        try {
            long totalExternalMemory = SetTab02Fragment.getExternalMemorySize();
            long availableExternalMemory = SetTab02Fragment.getExternalMemoryAvailableSize();
            String formattedTotalExternalMemory = SetTab02Fragment.formatFileSize(String.valueOf(totalExternalMemory));
            String formattedAvailableExternalMemory = SetTab02Fragment.formatFileSize(String.valueOf(availableExternalMemory));
            String dtlTextViewFilesText = getString(R.string.text_dtl_files_sdcard_total) + formattedTotalExternalMemory +
                    ", " + getString(R.string.text_dtl_files_sdcard_avail) + formattedAvailableExternalMemory;
            filesItem.detail.setText(dtlTextViewFilesText);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateLanguageInfo() {
        // Uses the first locale of the current configuration. It shows the locale's display name
        // in the default locale plus its uppercased three-letter ISO language code, so English
        // (United States) shows "English (United States), ENG".
        try {
            Locale systemLocale = getResources().getConfiguration().getLocales().get(0);
            String displayName = systemLocale.getDisplayName();
            String language = systemLocale.getISO3Language().toUpperCase();
            String dtlTextViewLanguageText = displayName + ", " + language;
            languageItem.detail.setText(dtlTextViewLanguageText);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateBackgroundsInfo() {
        try {
            // On API 30 and later, the window bounds minus the system bar insets give the usable
            // size; the insets are taken whether or not the bars are visible. For example, 1080 ×
            // 2400 bounds with an 80 px top bar and a 126 px bottom bar show "1080 * 2194". The
            // density still comes from the system resources' display metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics windowMetrics = requireActivity().getWindowManager().getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets()
                        .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

                Rect bounds = windowMetrics.getBounds();

                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                int width = bounds.width() - insets.left - insets.right;
                int height = bounds.height() - insets.top - insets.bottom;
                int density = metrics.densityDpi;

                String dtlTextViewBackgroundsText = width + " * " + height +
                        "  (" + density + " dpi)";
                backgroundsItem.detail.setText(dtlTextViewBackgroundsText);
            } else {
                // Before API 30, the default display's metrics supply the width, height and
                // density.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                String dtlTextViewBackgroundsText = displayMetrics.widthPixels + " * " + displayMetrics.heightPixels +
                        "  (" + displayMetrics.densityDpi + " dpi)";
                backgroundsItem.detail.setText(dtlTextViewBackgroundsText);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateBatteryInfo(Intent intent) {

        try {
            // EXTRA_LEVEL is clamped to 0–100 so it always indexes the 101-entry image table; a
            // missing extra arrives as -1 and shows as level 0.
            int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int level = Math.max(0, Math.min(rawLevel, 100));

            // Temperature arrives in tenths of a degree Celsius. A value of 325 gives
            // Math.round(32.5) = 33 °C and Math.round(32.5 × 1.8 + 32) = Math.round(90.5) = 91 °F.
            // The Fahrenheit value reads the extra again with default 0, so a missing extra shows
            // 0 °C and 32 °F.
            int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            int tempCentigrade = Math.round(temp / 10.0f);
            int tempFahrenheit = Math.round(((intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f) * 1.8f) + 32);

            Logger.d(LOG_TAG1, LOG_TAG2, "Battery level: " + level + ", temp: " + tempCentigrade);

            // Picks the image for the clamped level, e.g. 42 gives battery_digit_blue_42.
            int[] batteryImage = getBatteryImage();
            batteryItem.logo.setImageResource(batteryImage[level]);

            // The text joins the rate label, level, percent sign, temperature label, and then
            // Celsius and Fahrenheit separated by "|".
            final String batteryText = getString(R.string.text_dtl_battery_rate) + level + getString(R.string.text_percent) +
                    ", " + getString(R.string.text_dtl_battery_temp) +
                    tempCentigrade + getString(R.string.text_degree) + "|" + tempFahrenheit + getString(R.string.text_degreef);
            batteryItem.detail.setText(batteryText);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateTetheringInfo() {

        try {
            // The logo and the detail text switch together between the on and off hotspot
            // resources, based on the result of CommonUtils.isTethering.
            boolean isHotspotOn = CommonUtils.isTethering(requireContext(), "isWifiApEnabled");
            int logoId = isHotspotOn ? R.drawable.set_tethering_48px_on : R.drawable.set_tethering_48px_off;
            tetheringItem.logo.setImageResource(logoId);

            if (isHotspotOn) {
                tetheringItem.detail.setText(getString(R.string.text_dtl_tether_hotspot_on));
            } else {
                tetheringItem.detail.setText(getString(R.string.text_dtl_tether_hotspot_off));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateScreenTimeoutInfo() {

        try {
            // Reads SCREEN_OFF_TIMEOUT in milliseconds, defaulting to 30000 if unset. The six
            // listed values get a matching icon and label. Any other value uses screen_light_100
            // and whole seconds by integer division, so 300000 shows "300" and 45500 shows "45",
            // each followed by the seconds string.
            int nCurrentScreenTimeout = Settings.System.getInt(requireActivity().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, 30000);

            Logger.d(LOG_TAG1, LOG_TAG2, "Screen timeout: " + nCurrentScreenTimeout);

            String timeoutAsymText;
            switch (nCurrentScreenTimeout) {
                case 15000:
                    screenTimeoutItem.logo.setImageResource(R.drawable.screen_timeout_15s);
                    timeoutAsymText = "15 " + getString(R.string.text_seconds);
                    break;
                case 30000:
                    screenTimeoutItem.logo.setImageResource(R.drawable.screen_timeout_30s);
                    timeoutAsymText = "30 " + getString(R.string.text_seconds);
                    break;
                case 60000:
                    screenTimeoutItem.logo.setImageResource(R.drawable.screen_timeout_1m);
                    timeoutAsymText = "1 " + getString(R.string.text_minute);
                    break;
                case 120000:
                    screenTimeoutItem.logo.setImageResource(R.drawable.screen_timeout_2m);
                    timeoutAsymText = "2 " + getString(R.string.text_minutes);
                    break;
                case 600000:
                    screenTimeoutItem.logo.setImageResource(R.drawable.screen_timeout_10m);
                    timeoutAsymText = "10 " + getString(R.string.text_minutes);
                    break;
                case 1800000:
                    screenTimeoutItem.logo.setImageResource(R.drawable.screen_timeout_30m);
                    timeoutAsymText = "30 " + getString(R.string.text_minutes);
                    break;
                default:
                    screenTimeoutItem.logo.setImageResource(R.drawable.screen_light_100);
                    timeoutAsymText = (nCurrentScreenTimeout / 1000) + " " + getString(R.string.text_seconds);
                    break;
            }

            screenTimeoutItem.detail.setText(timeoutAsymText);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateDeviceInfo() {

        try {
            // Brand is uppercased; model and release version are shown as the platform reports
            // them, joined by commas.
            String deviceBrand = Build.BRAND.toUpperCase();
            String deviceModel = Build.MODEL;
            String androidVersion = Build.VERSION.RELEASE;

            String deviceInfo = deviceBrand + ", " + deviceModel + ", " + androidVersion;
            deviceItem.detail.setText(deviceInfo);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateDateTime() {
        try {
            // Formats the current time with the pattern DateUtils gives for this context and puts
            // the full weekday name from "EEEE" in front. It then appends the default time zone's
            // short name in US English, using the daylight name when the current time falls in
            // daylight time.
            DateTime currentDateTime = DateTime.now();

            String dateTimeFormatString = DateUtils.getDateTimeFormatString(requireContext());
            String currentDate = currentDateTime.toString(dateTimeFormatString);
            String currentDayOfWeek = currentDateTime.toString("EEEE");

            TimeZone tz = TimeZone.getDefault();
            String timezone = tz.getDisplayName(tz.inDaylightTime(currentDateTime.toDate()), TimeZone.SHORT, Locale.US);

            String dtlTextViewDateTimeText = currentDayOfWeek + ",  " + currentDate + "  (" + timezone + ") ";

            // Skips writing when the layout supplied no detail view for the date row.
            if (datetimeItem.detail != null) {
                datetimeItem.detail.setText(dtlTextViewDateTimeText);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Runs after prefsDefault is assigned in onViewCreated, since both checks read their
     * next-allowed dates from it.
     */
    private void checkPermissions() {
        checkBluetoothPermission();
        checkNotificationPermission();
    }

    private void initializeViews(View view) {

        mainLayout = view.findViewById(R.id.main_layout);

        // Rows with a status icon use the six-argument holder and the others leave logo null, so
        // only battery, backgrounds, tethering and screen timeout may set a logo image.
        batteryItem = new SettingItemViewHolder(view,
                R.id.linearBattery, R.id.imageLogoBattery,
                R.id.textTitleBattery, R.id.textDetailBattery, R.id.imageMoreBattery);

        deviceItem = new SettingItemViewHolder(view,
                R.id.linearDevice, R.id.textTitleDevice, R.id.textDetailDevice, R.id.imageMoreDevice);

        appsItem = new SettingItemViewHolder(view,
                R.id.linearApps, R.id.textTitleApps, R.id.textDetailApps, R.id.imageMoreApps);

        filesItem = new SettingItemViewHolder(view,
                R.id.linearFiles, R.id.textTitleFiles, R.id.textDetailFiles, R.id.imageMoreFiles);

        // The password row passes 0 as its detail id, and no update method writes its detail text.
        passwordItem = new SettingItemViewHolder(view,
                R.id.linearPassword, R.id.textTitlePassword, 0, R.id.imageMorePassword);

        languageItem = new SettingItemViewHolder(view,
                R.id.linearLanguage, R.id.textTitleLanguage, R.id.textDetailLanguage, R.id.imageMoreLanguage);

        datetimeItem = new SettingItemViewHolder(view,
                R.id.linearDatetime, R.id.textTitleDatetime, R.id.textDetailDatetime, R.id.imageMoreDatetime);

        backgroundsItem = new SettingItemViewHolder(view,
                R.id.linearBackgrounds, R.id.imageLogoBackgrounds,
                R.id.textTitleBackgrounds, R.id.textDetailBackgrounds, R.id.imageMoreBackgrounds);

        tetheringItem = new SettingItemViewHolder(view,
                R.id.linearTethering, R.id.imageLogoTethering,
                R.id.textTitleTethering, R.id.textDetailTethering, R.id.imageMoreTethering);

        screenTimeoutItem = new SettingItemViewHolder(view,
                R.id.linearScreenTimeout, R.id.imageLogoScreenTimeout,
                R.id.textTitleScreenTimeout, R.id.textDetailScreenTimeout, R.id.imageMoreScreenTimeout);

        // All four bottom tab buttons share viewOnClickListener, which picks the target tab by
        // view id.
        Button btnMain01 = view.findViewById(R.id.buttonMain01);
        Button btnMain02 = view.findViewById(R.id.buttonMain02);
        Button btnMain03 = view.findViewById(R.id.buttonMain03);

        btnMain01.setOnClickListener(viewOnClickListener);
        btnMain02.setOnClickListener(viewOnClickListener);
        btnMain03.setOnClickListener(viewOnClickListener);

        Button btnMain04 = view.findViewById(R.id.buttonMain04);
        btnMain04.setOnClickListener(viewOnClickListener);
    }

    /**
     * Must run after initializeViews. The row container and its trailing icon both route to
     * onClick, so tapping either does the same thing.
     */
    private void setupClickListeners() {
        setupItemListeners(batteryItem);
        setupItemListeners(deviceItem);
        setupItemListeners(appsItem);
        setupItemListeners(filesItem);
        setupItemListeners(passwordItem);
        setupItemListeners(languageItem);
        setupItemListeners(datetimeItem);
        setupItemListeners(backgroundsItem);
        setupItemListeners(tetheringItem);
        setupItemListeners(screenTimeoutItem);
    }

    private void setupItemListeners(SettingItemViewHolder item) {
        item.container.setOnClickListener(this);
        item.more.setOnClickListener(this);
    }

    /**
     * Replaces the contents of fragment_container with the new tab and tags it with the given
     * name; nothing is added to the back stack. A commit made after state has been saved throws,
     * and the catch logs it.
     */
    private void navigateToFragment(Fragment fragment, String backStackName) {
        try {
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment, backStackName)
                    .commit();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void setupMenu() {
        // The provider is active only while the view lifecycle is at least RESUMED, so its items
        // appear and disappear with this tab.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears any items already in the menu so that only this tab's three entries show.
                menu.clear();

                try {
                    menu.add(0, MENU_SET_NOTIFICATION, 0,
                                    CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut)))
                            .setCheckable(true);
                    menu.add(0, MENU_APP_INFO, 0,
                            CommonUtils.stringFirstUpper(getString(R.string.text_quick_info)));
                    menu.add(0, MENU_APP_SHARE, 0,
                            CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));

                    // The status bar shortcut item is checked when
                    // PREFERENCE_STATUSBAR_INTEGRATION is "2", which is also the value used when
                    // the key is unset.
                    String prefStatusbarIntegration = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
                    menu.findItem(MENU_SET_NOTIFICATION).setChecked("2".equals(prefStatusbarIntegration));
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returns true for the three ids this provider adds and false for any other,
                // leaving those items to other handlers.
                int itemId = menuItem.getItemId();

                if (itemId == MENU_APP_SHARE) {
                    SmartAppsUtils.linkAppShare(requireContext());
                    return true;
                } else if (itemId == MENU_SET_NOTIFICATION) {
                    handleNotificationMenuToggle(menuItem);
                    return true;
                } else if (itemId == MENU_APP_INFO) {
                    try {
                        startActivity(new Intent(requireContext(), AlertDialogActivity.class));
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "AlertDialogActivity 실행 실패", e);
                    }
                    return true;
                }
                return false;
            }
        };

        // Uses getViewLifecycleOwner, so it must run after the view exists, as it does in
        // onViewCreated.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Passes one settings intent to CommonUtils together with the general settings intent. If no
     * activity is found, the user sees the activity-not-found toast.
     */
    private void openSettings(Intent intent) {
        try {
            CommonUtils.startActivitySafetyForStatement(requireContext(), intent, IntentUtils.INTENT_SETTINGS);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }

    /**
     * Passes the given intents to CommonUtils in the order given. A call with no intents passes
     * only the general settings intent.
     */
    private void openMultipleSettings(Intent... intents) {
        try {
            // The general settings screen is always appended as the last fallback
            Intent[] fullIntents = new Intent[intents.length + 1];
            System.arraycopy(intents, 0, fullIntents, 0, intents.length);
            fullIntents[intents.length] = IntentUtils.INTENT_SETTINGS;

            CommonUtils.startActivitySafetyForStatement(requireContext(), fullIntents);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }

    /**
     * Both launchers use RequestPermission, which delivers a single granted flag to the matching
     * handler.
     */
    private void initializePermissionLaunchers() {
        bluetoothPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
            isGranted -> handleBluetoothPermissionResult(isGranted)
        );

        notificationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
            isGranted -> handleNotificationPermissionResult(isGranted)
        );
    }

    /**
     * Only on API 31 and later, where BLUETOOTH_CONNECT is a runtime permission. The stored value
     * is the earliest time to ask again, and its default of 0 means the first check always
     * prompts. gap is positive while waiting, so the log shows whole days left, truncated; for
     * example, 1.5 days logs 1.
     */
    private void checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {

                final long prefsBluetoothPermissonCheckDate = prefsDefault.getLong("PREFERENCE_BLUETOOTH_PERMISSION_CHECK_DATE", 0L);
                final long now = System.currentTimeMillis();
                final long gap = prefsBluetoothPermissonCheckDate - now;
                Logger.d(LOG_TAG1, LOG_TAG2, "Bluetooth permission check - days until next request: " + (gap / (24 * 60 * 60 * 1000)));

                if (now > prefsBluetoothPermissonCheckDate) {
                    bluetoothPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT);
                }
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "Bluetooth permission already granted");
            }
        }
    }

    /**
     * Same flow for POST_NOTIFICATIONS on API 33 and later, with its own stored date.
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                final long prefsNotificationPermissionCheckDate = prefsDefault.getLong("PREFERENCE_NOTIFICATION_PERMISSION_CHECK_DATE", 0L);
                final long now = System.currentTimeMillis();
                final long gap = prefsNotificationPermissionCheckDate - now;
                Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission check - days until next request: " + (gap / (24 * 60 * 60 * 1000)));

                if (now > prefsNotificationPermissionCheckDate) {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission already granted");
            }
        }
    }

    /**
     * A denial shows a toast if the fragment is still attached and moves the next Bluetooth prompt
     * 3 days (259,200,000 ms) ahead; a grant stores nothing.
     */
    private void handleBluetoothPermissionResult(boolean isGranted) {
        if (isGranted) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Bluetooth permission granted");
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "Bluetooth permission denied");
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, getString(R.string.text_perm_denied), Toast.LENGTH_SHORT).show();
            }
            prefsDefault.edit()
                    .putLong("PREFERENCE_BLUETOOTH_PERMISSION_CHECK_DATE", System.currentTimeMillis() + (3 * 24 * 60 * 60 * 1000L))
                    .apply();
        }
    }

    /**
     * A denial shows a toast if still attached and moves the next notification prompt 7 days
     * (604,800,000 ms) ahead; a grant stores nothing.
     */
    private void handleNotificationPermissionResult(boolean isGranted) {
        if (isGranted) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission granted");
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission denied");
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, getString(R.string.text_perm_denied), Toast.LENGTH_SHORT).show();
            }
            prefsDefault.edit()
                    .putLong("PREFERENCE_NOTIFICATION_PERMISSION_CHECK_DATE", System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000L))
                    .apply();
        }
    }

    /**
     * requireView succeeds here because this runs from onViewCreated.
     */
    private void setupAdMob() {

        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // The manager is created once per view and released with it. Later posts reuse it and
        // just call showBannerIfAllowed.
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        // Stored for later toasts and for loading the preferences; it does not depend on the
        // fragment staying attached.
        mContext = requireActivity().getApplicationContext();

        // Keeps the consent manager in a field and logs whether it reports GDPR for this activity.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));

        // registerForActivityResult must be called before the fragment reaches STARTED, so the
        // launchers are registered here.
        initializePermissionLaunchers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

        // Inflates without attaching; the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_set_tab02, container, false);
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // onDestroyView normally releases and nulls the banner first; this covers the case where
        // it is still set.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }

        // clear disposes the held subscription and leaves the composite usable for later
        // additions.
        compositeDisposable.clear();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes any pending MSG_UPDATE_UI so that updateAllSystemInfo cannot run after the views
        // are released.
        secondMyHandler.removeCallbacksAndMessages(null);
        // The banner is bound to this view's container, so it is released with the view.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // Pauses the banner and stops battery updates. The receiver was registered in onResume,
        // and any error from unregistering is logged instead of thrown.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        try {
            requireActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        // Logs a screen view each time the tab resumes.
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_SetTab02Fragment", "QS_SetTab02Fragment");

        // When the host is MainActivity, passes index 1 to its title and navigation setters.
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitleNum(1);
            ((MainActivity) getActivity()).setNavigationView(1);
        }
        // RECEIVER_NOT_EXPORTED blocks broadcasts from other apps, but the system's battery
        // broadcast is still delivered.
        ContextCompat.registerReceiver(requireActivity(), batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        try {
            // Each resume starts one full refresh pass, whose subscription goes into
            // compositeDisposable.
            backgroundTask();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // The banner may still be null on the first resume, because it is created in the runnable
        // that setupAdMob posts.
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        // Posting at once shows the time right away and starts the one-second loop.
        handler.post(updateDateTimeTask);
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        // Stops the clock loop by removing this exact runnable from the handler.
        handler.removeCallbacks(updateDateTimeTask);

        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        // onCreateMenu reads prefsDefault, which is assigned on the next line; the menu is built
        // only once the view reaches RESUMED, after this method has returned.
        setupMenu();

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Order matters: the holders come first, then the listeners that use them, then the
        // permission checks that need prefsDefault, then the ad that needs the view.
        initializeViews(view);
        setupClickListeners();
        checkPermissions();
        setupAdMob();
    }

    @Override
    public void onClick(View v) {
        // Each row and its trailing icon map to the same action; ids not listed leave action null,
        // and nothing happens.
        int id = v.getId();

        Runnable action = null;

        if (id == R.id.linearBattery || id == R.id.imageMoreBattery) {
            // Battery taps pass the power usage summary and two battery settings intents, after
            // which general settings is appended.
            action = () -> openMultipleSettings(
                    IntentUtils.INTENT_POWER_USAGE_SUMMARY,
                    IntentUtils.INTENT_BATTERY_SETTINGS_CASE_01,
                    IntentUtils.INTENT_BATTERY_SETTINGS_CASE_02
            );
        } else if (id == R.id.linearDevice || id == R.id.imageMoreDevice) {
            action = () -> openSettings(IntentUtils.INTENT_DEVICE_INFO_SETTINGS);
        } else if (id == R.id.linearApps || id == R.id.imageMoreApps) {
            // The apps, files and password rows hand off to SmartAppsUtils instead of a settings
            // intent.
            action = () -> SmartAppsUtils.linkAppManagerV2(requireContext());
        } else if (id == R.id.linearFiles || id == R.id.imageMoreFiles) {
            action = () -> SmartAppsUtils.linkFileManagerV2(requireContext());
        } else if (id == R.id.linearPassword || id == R.id.imageMorePassword) {
            action = () -> SmartAppsUtils.linkPasswordManagerV2(requireContext());
        } else if (id == R.id.linearLanguage || id == R.id.imageMoreLanguage) {
            action = () -> openMultipleSettings(
                    IntentUtils.INTENT_LANGUAGE_SETTINGS_CASE_01,
                    IntentUtils.INTENT_LANGUAGE_SETTINGS_CASE_02
            );
        } else if (id == R.id.linearDatetime || id == R.id.imageMoreDatetime) {
            action = () -> openSettings(IntentUtils.INTENT_DATE_SETTINGS);
        } else if (id == R.id.linearBackgrounds || id == R.id.imageMoreBackgrounds) {
            action = () -> openMultipleSettings(
                    IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_01,
                    IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_02,
                    IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_03
            );
        } else if (id == R.id.linearTethering || id == R.id.imageMoreTethering) {
            // The middle tethering intent comes from IntentUtils.getTetherSettingsOemFallback,
            // called at tap time, while the other two are fixed intents.
            action = () -> openMultipleSettings(IntentUtils.INTENT_TETHER_SETTINGS_CASE_01,
                    IntentUtils.getTetherSettingsOemFallback(), IntentUtils.INTENT_WIRELESS_SETTINGS_FALLBACK);
        } else if (id == R.id.linearScreenTimeout || id == R.id.imageMoreScreenTimeout) {
            action = () -> openSettings(IntentUtils.INTENT_SCREENTIMEOUT_SETTINGS_CASE_01);
        }

        if (action != null) {
            action.run();
        }
    }

    /**
     * Groups one row's views so that update methods and click setup can reach them through a
     * single reference.
     */
    public static class SettingItemViewHolder {
        LinearLayout container;
        ImageView logo;
        TextView title;
        TextView detail;
        ImageView more;

        /**
         * Leaves logo null; used for rows that have no status icon.
         */
        public SettingItemViewHolder(View parent, int containerId, int titleId,
                                     int detailId, int moreId) {
            container = parent.findViewById(containerId);
            title = parent.findViewById(titleId);
            detail = parent.findViewById(detailId);
            more = parent.findViewById(moreId);
        }

        /**
         * Delegates to the five-argument constructor and then also looks up the logo view.
         */
        public SettingItemViewHolder(View parent, int containerId, int logoId, int titleId,
                                     int detailId, int moreId) {
            this(parent, containerId, titleId, detailId, moreId);
            logo = parent.findViewById(logoId);
        }
    }
}
