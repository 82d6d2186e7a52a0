/*
 * Shows a snapshot of the device on one screen: battery, RAM, internal, external and cache
 * storage, raw CPU text, build values, network addresses and screen size. onViewCreated finds the
 * views, then loadSystemInfo runs collectSystemData on an RxJava io thread to fill the shared
 * SystemData, and on the main thread updateAllUI paints every section before a delayed public IP
 * lookup. A battery receiver, registered in onStart and removed in onStop, refills only the
 * battery fields and repaints that section. Each usage row is colored by updateProgressBar from
 * four descending thresholds. Work added to compositeDisposable is cleared in onDestroy.
 */
package com.tordaro.SmartQuickSettings.fragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.utils.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.utils.CommonUtils;
import com.tordaro.SmartQuickSettings.utils.CustomProgressDialog;
import com.tordaro.SmartQuickSettings.utils.DelayedProgressHelper;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.utils.Logger;
import com.tordaro.SmartQuickSettings.utils.SmartAppsUtils;
import com.tordaro.SmartQuickSettings.utils.StorageUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.NumberFormat;
import java.util.Enumeration;

/**
 * System information fragment.
 */
public class  SystemInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Both tags are passed, in this order, to every Logger call in the class.
     */
    private static final String LOG_TAG_1 = "SystemInfoFragment";
    private static final String LOG_TAG_2 = "QuickSettings";

    /**
     * The same id is used when the item is added in onCreateMenu and when a selection is matched
     * in onMenuItemSelected.
     */
    private static final int MENU_RECOMMEND = 1008;

    private Context mContext;
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * A default-locale formatter created in onCreate. updateBatteryData uses it for both
     * temperatures, and onCreate always runs before the first battery reading in onViewCreated or
     * onStart.
     */
    private NumberFormat nf;

    /**
     * This is the root layout, and initializeViews forces its background to white.
     */
    private LinearLayout mainLayout;

    // Battery UI components
    private final TextView[] batteryTextViews = new TextView[6];
    /**
     * Max 100 and progress equal to the level. The battery text views above hold Celsius,
     * Fahrenheit, level, health, status, and the level again at index 5, which is the only one
     * recolored.
     */
    private ProgressBar batteryLevel;
    private ImageView batteryIcon;

    // RAM UI components
    private final TextView[] ramTextViews = new TextView[4];
    /**
     * Measured in MiB. The RAM text views hold total, used, available and used percent, and index
     * 3 takes the threshold color.
     */
    private ProgressBar ramProgressBar;
    private ImageView ramIcon;

    // Storage UI components
    private final TextView[] internalStorageTextViews = new TextView[4];
    /**
     * Same layout as the RAM row: total, used, available and percent, with the percent view
     * recolored.
     */
    private ProgressBar intStorageProgressBar;
    private ImageView internalStorageIcon;

    private final TextView[] externalStorageTextViews = new TextView[4];
    /**
     * When the external total is zero, this bar is only reset to 0 and is never recolored.
     */
    private ProgressBar extStorageProgressBar;
    private ImageView externalStorageIcon;

    private final TextView[] cacheTextViews = new TextView[4];
    /**
     * When the cache total is zero, this bar is reset to 0 and skipped in the same way as the
     * external bar.
     */
    private ProgressBar sysCacheProgressBar;
    private ImageView cacheIcon;

    // System Information UI components
    private final TextView[] systemInfoTextViews = new TextView[5];
    /**
     * The slots hold type, interface name, local IPv4 list and public IP. Index 3 is written again
     * by fetchPublicIp after the delayed lookup.
     */
    private final TextView[] networkInfoTextViews = new TextView[4];
    /**
     * Slot 0 holds the width*height text and slot 1 the density in dpi.
     */
    private final TextView[] screenInfoTextViews = new TextView[2];
    /**
     * Receives the whole /proc/cpuinfo text unparsed, or an empty string if the read failed.
     */
    private TextView cpuInfoTextView;

    // Container data classes
    private final SystemData systemData = new SystemData();

    // RxJava composite disposable for lifecycle management
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Looked up in setupAdMob and handed to AdmobBannerManager inside a posted runnable.
     */
    private FrameLayout adContainerView;

    /**
     * Set when loadSystemInfo starts and read by logLoadTime once the first paint is done.
     */
    private long startTime = 0;

    // Color constants
    public static final class ProgressColors {
        // Battery colors
        static final int BATTERY_EXCELLENT = Color.parseColor("#FFE082");
        /**
         * Each group of five is passed to updateProgressBar's color slots. The storage and RAM
         * groups go in danger-first order, and the battery group goes in reverse order, because a
         * high battery level is good.
         */
        static final int BATTERY_GOOD = Color.parseColor("#FFCC02");
        static final int BATTERY_WARNING = Color.parseColor("#FF9800");
        static final int BATTERY_CRITICAL = Color.parseColor("#FF5722");
        static final int BATTERY_DANGER = Color.parseColor("#F44336");

        // RAM colors
        static final int RAM_EXCELLENT = Color.parseColor("#FFF176");
        static final int RAM_GOOD = Color.parseColor("#FFEB3B");
        static final int RAM_WARNING = Color.parseColor("#FFC107");
        static final int RAM_CRITICAL = Color.parseColor("#FF9800");
        static final int RAM_DANGER = Color.parseColor("#F44336");

        // Internal storage colors
        static final int INTERNAL_EXCELLENT = Color.parseColor("#FFD54F");
        static final int INTERNAL_GOOD = Color.parseColor("#FFEB3B");
        static final int INTERNAL_WARNING = Color.parseColor("#FFC107");
        static final int INTERNAL_CRITICAL = Color.parseColor("#FF9800");
        static final int INTERNAL_DANGER = Color.parseColor("#F44336");

        // External storage colors
        static final int EXTERNAL_EXCELLENT = Color.parseColor("#90CAF9");
        static final int EXTERNAL_GOOD = Color.parseColor("#512DA8");
        static final int EXTERNAL_WARNING = Color.parseColor("#303F9F");
        static final int EXTERNAL_CRITICAL = Color.parseColor("#1976D2");
        static final int EXTERNAL_DANGER = Color.parseColor("#D32F2F");

        // Cache colors
        static final int CACHE_EXCELLENT = Color.parseColor("#FFAB40");
        static final int CACHE_GOOD = Color.parseColor("#FF8F00");
        static final int CACHE_WARNING = Color.parseColor("#FF6F00");
        static final int CACHE_CRITICAL = Color.parseColor("#E65100");
        static final int CACHE_DANGER = Color.parseColor("#F44336");

        private ProgressColors() {} // Prevent instantiation
    }

    /**
     * Container for collected system data.
     */
    public static class SystemData {
        // Battery data
        String battLevel = "NA";
        String temperature = "NA";
        String temperatureF = "NA";
        String battHealth = "NA";
        String battStatus = "NA";
        /**
         * Stays 0 until the first battery intent is read. It becomes -1 when the intent has no
         * level extra.
         */
        int battLevelInt = 0;

        // Memory and storage data
        long totalRam, usedRam, availRam;
        /**
         * Byte counts that default to 0. Each collector sets used as total minus available. A zero
         * total is how the external and cache rows detect missing data.
         */
        long totalInternal, usedInternal, availInternal;
        long totalExternal, usedExternal, availExternal;
        long totalCache, usedCache, availCache;
        
        // CPU data
        String cpuInfo = "";

        // System information
        String brand = "NA";
        String manufacturer = "NA";
        String model = "NA";
        String version = "NA";
        String sdk = "NA";

        // Network information
        String netType = "NA";
        String netSubType = "NA";
        String netLocal = "NA";
        /**
         * Starts empty, so the first network paint leaves the public IP view blank until
         * fetchPublicIp stores a result about a second later.
         */
        String publicIp = "";
    }

    // ===========================================
    // Fragment Lifecycle Methods
    // ===========================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG_1, LOG_TAG_2,"onCreate()");
        // The application context is kept here, so it outlives the hosting activity.
        mContext = requireActivity().getApplicationContext();
        
        // Initialize formatters
        nf = NumberFormat.getNumberInstance();
        
        // Initialize consent manager
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        // Only logs what the consent manager reports for GDPR; the result is not stored.
        Logger.d(LOG_TAG_1, LOG_TAG_2,"onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG_1, LOG_TAG_2,"onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_system_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG_1, LOG_TAG_2,"onViewCreated()");
        
        // Order matters. setupMenu needs the view lifecycle owner, setupAdMob uses requireView,
        // and the arrays filled by initializeViews must be set before loadSystemInfo's main-thread
        // callback writes into them.
        setupMenu();
        initializeViews(view);
        setupAdMob();
        loadSystemInfo();
    }

    /**
     * The battery receiver is registered here and removed in onStop. Android 13 added the
     * overload that takes export flags, and older versions use the plain overload.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.d(LOG_TAG_1, LOG_TAG_2,"onStart()");
        
        // Register battery receiver with appropriate flags for Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current battery
            // intent to onReceive. The battery section is therefore repainted soon after each
            // start.
            requireActivity().registerReceiver(batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                    Context.RECEIVER_EXPORTED);
        } else {
            requireActivity().registerReceiver(batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG_1, LOG_TAG_2,"onResume()");
        
        // Log screen view to Firebase Analytics
        Context context = requireContext();
        // Runs on every resume, so returning to this screen logs a new view event.
        FirebaseAnalyticsManager.getInstance(context).logScreenView("QS_SystemInfoFragment", "QS_SystemInfoFragment");
        
        // Update action bar
        ((MainActivity) requireContext()).setActionBarTitleNum(3);
        ((MainActivity) requireContext()).setNavigationView(7);

        // The manager is created inside a runnable posted from setupAdMob, which may not have run
        // yet on the first resume, hence the null check.
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG_1, LOG_TAG_2,"onPause()");

        // The banner is paused before super.onPause, the reverse of onResume, where it resumes
        // after super.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregister battery receiver safely
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The catch logs that case instead of crashing the stop.
            requireActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG_1, LOG_TAG_2,"onDestroy()");

        // clear disposes the pending data load and public IP requests, so their main-thread
        // callbacks no longer run after destroy, and the composite stays reusable.
        compositeDisposable.clear();
        if (bannerAdManager != null) {
            // Banner cleanup happens before super.onDestroy, matching the pause order above.
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    // ===========================================
    // Menu Handling
    // ===========================================

    private void setupMenu() {
        // The provider adds a single overflow entry that opens the app share link.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // clear drops any items already in the menu before the recommend entry is added.
                menu.clear();
                // The resource string gets its first letter upper-cased by CommonUtils before use
                // as the title.
                menu.add(0, MENU_RECOMMEND, 0,
                        CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireActivity());
                    return true;
                }
                // Returning false for other ids lets other providers or the activity handle them.
                return false;
            }
        };

        // Tied to the view lifecycle with RESUMED. The entry exists only while the view is resumed
        // and is removed automatically when the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    // ===========================================
    // AdMob Integration
    // ===========================================

    private void setupAdMob() {
        // requireView succeeds here because this runs from onViewCreated, after the view exists.
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        
        // Use post to ensure the view is laid out before loading the ad
        adContainerView.post(() -> {
            // The null check keeps one manager per fragment instance if the runnable runs more
            // than once. onResume, onPause and onDestroy all use this same instance.
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        this,
                        adContainerView,
                        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                );
            }
            // Whether a banner appears is decided inside the manager on every call.
            bannerAdManager.showBannerIfAllowed();
        });
    }

    // ===========================================
    // View Initialization
    // ===========================================

    private void initializeViews(View view) {
        mainLayout = view.findViewById(R.id.main_layout);
        // The background color is set in code, so it does not depend on what the layout sets.
        mainLayout.setBackgroundColor(Color.WHITE);

        // Battery views
        batteryTextViews[0] = view.findViewById(R.id.text_value_sys_bat_01);
        batteryTextViews[1] = view.findViewById(R.id.text_value_sys_bat_02);
        batteryTextViews[2] = view.findViewById(R.id.text_value_sys_bat_03);
        batteryTextViews[3] = view.findViewById(R.id.text_value_sys_bat_04);
        batteryTextViews[4] = view.findViewById(R.id.text_value_sys_bat_05);
        batteryTextViews[5] = view.findViewById(R.id.text_value_sys_bat_06);
        batteryLevel = view.findViewById(R.id.batteryLevel);
        batteryIcon = view.findViewById(R.id.battery_icon);

        // RAM views
        ramTextViews[0] = view.findViewById(R.id.text_value_sys_ram_01);
        ramTextViews[1] = view.findViewById(R.id.text_value_sys_ram_02);
        ramTextViews[2] = view.findViewById(R.id.text_value_sys_ram_03);
        ramTextViews[3] = view.findViewById(R.id.text_value_sys_ram_04);
        ramProgressBar = view.findViewById(R.id.ramProgressBar);
        ramIcon = view.findViewById(R.id.ram_icon);

        // Internal storage views
        internalStorageTextViews[0] = view.findViewById(R.id.text_value_int_sto_01);
        internalStorageTextViews[1] = view.findViewById(R.id.text_value_int_sto_02);
        internalStorageTextViews[2] = view.findViewById(R.id.text_value_int_sto_03);
        internalStorageTextViews[3] = view.findViewById(R.id.text_value_int_sto_04);
        intStorageProgressBar = view.findViewById(R.id.intStorageProgressBar);
        internalStorageIcon = view.findViewById(R.id.internal_storage_icon);

        // External storage views
        externalStorageTextViews[0] = view.findViewById(R.id.text_value_ext_sto_01);
        externalStorageTextViews[1] = view.findViewById(R.id.text_value_ext_sto_02);
        externalStorageTextViews[2] = view.findViewById(R.id.text_value_ext_sto_03);
        externalStorageTextViews[3] = view.findViewById(R.id.text_value_ext_sto_04);
        extStorageProgressBar = view.findViewById(R.id.extStorageProgressBar);
        externalStorageIcon = view.findViewById(R.id.external_storage_icon);

        // Cache views
        cacheTextViews[0] = view.findViewById(R.id.text_value_sys_cac_01);
        cacheTextViews[1] = view.findViewById(R.id.text_value_sys_cac_02);
        cacheTextViews[2] = view.findViewById(R.id.text_value_sys_cac_03);
        cacheTextViews[3] = view.findViewById(R.id.text_value_sys_cac_04);
        sysCacheProgressBar = view.findViewById(R.id.sysCacheProgressBar);
        cacheIcon = view.findViewById(R.id.cache_icon);

        // System info views
        systemInfoTextViews[0] = view.findViewById(R.id.text_value_sys_inf_01);
        systemInfoTextViews[1] = view.findViewById(R.id.text_value_sys_inf_02);
        systemInfoTextViews[2] = view.findViewById(R.id.text_value_sys_inf_03);
        systemInfoTextViews[3] = view.findViewById(R.id.text_value_sys_inf_04);
        systemInfoTextViews[4] = view.findViewById(R.id.text_value_sys_inf_05);

        // Network info views
        networkInfoTextViews[0] = view.findViewById(R.id.text_value_net_inf_01);
        networkInfoTextViews[1] = view.findViewById(R.id.text_value_net_inf_02);
        // Network slots 2 and 3 take the ids ending 04 and 05. Array indexes do not follow the id
        // suffixes here.
        networkInfoTextViews[2] = view.findViewById(R.id.text_value_net_inf_04);
        networkInfoTextViews[3] = view.findViewById(R.id.text_value_net_inf_05);

        // Screen info views
        screenInfoTextViews[0] = view.findViewById(R.id.text_value_scrn_inf_01);
        screenInfoTextViews[1] = view.findViewById(R.id.text_value_scrn_inf_02);

        // CPU info view
        cpuInfoTextView = view.findViewById(R.id.text_value_cpu_inf_01);
    }

    // ===========================================
    // System Data Loading
    // ===========================================

    private void loadSystemInfo() {
        // Show loading dialog for operations that take time
        startTime = System.currentTimeMillis();
        
        // The dialog is created up front so both helper actions below share the same instance.
        CustomProgressDialog progressDialog = (CustomProgressDialog) CommonUtils.CustomProgressDialog(requireActivity());
        // The helper receives a show action, a dismiss action and 3000 ms. Both actions log and
        // swallow dialog exceptions, so a window problem cannot break the load.
        DelayedProgressHelper progressHelper = new DelayedProgressHelper(
                () -> {
                    // The dialog is not shown once the activity is gone or finishing, since its
                    // window would no longer be valid.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        try {
                            progressDialog.show();
                        } catch (Exception e) {
                            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
                        }
                    }
                },
                () -> {
                    // The dialog is only dismissed when it is showing, so dismissing before it
                    // ever appeared does nothing.
                    if (progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
                        }
                    }
                },
                3000L
        );
        
        progressHelper.showDelayed();

        // collectSystemData runs on an io thread, and its result is observed on the main thread
        // where views may be touched. The subscription goes into compositeDisposable so onDestroy
        // can cancel it. The boolean it emits is always true and is ignored.
        compositeDisposable.add(
            Observable.fromCallable(this::collectSystemData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    isLoaded -> {
                        // The whole UI is painted first and the public IP request is scheduled
                        // after, so the network row shows an empty public IP until that request
                        // returns.
                        updateAllUI();
                        schedulePublicIpFetch();
                        
                        logLoadTime();
                        progressHelper.dismiss();
                    },
                    throwable -> {
                        // collectSystemData rethrows everything wrapped in a RuntimeException, so
                        // the cast holds for errors from it. The progress helper is dismissed on
                        // failure as well as on success.
                        Logger.e(LOG_TAG_1, LOG_TAG_2, (Exception) throwable);
                        Toast.makeText(requireActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        progressHelper.dismiss();
                    }
                )
        );
    }

    /**
     * Runs off the main thread and fills systemData in a fixed order. Most collectors catch their
     * own exceptions, so the outer catch is reached mainly by failures such as requireActivity
     * throwing when the fragment has detached mid-load.
     */
    private boolean collectSystemData() {
        try {
            // Battery and memory data
            collectBatteryData();
            collectMemoryData();
            collectStorageData();
            collectCpuData();

            // System information
            collectSystemInfo();
            collectNetworkInfo();

            return true;
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
            throw (new RuntimeException(e));
        }
    }

    private void collectBatteryData() {
        // Passing a null receiver registers nothing and returns the current sticky battery intent,
        // or null if there is none.
        Intent batteryIntent = requireActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            updateBatteryData(batteryIntent);
        }
    }

    private void collectMemoryData() {
        try {
            // The returned array holds total bytes at index 0 and available bytes at index 1.
            long[] ramInfo = getSimpleRamInfo(requireContext());

            systemData.totalRam = ramInfo[0];
            systemData.availRam = ramInfo[1];
            // For example, a total of 8,000,000,000 with 3,000,000,000 available gives
            // 5,000,000,000 used.
            systemData.usedRam = systemData.totalRam - systemData.availRam;
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    private void collectStorageData() {
        try {
            // Internal storage
            long[] internalData = StorageUtils.getInternalStorageInfo(requireActivity());
            // A null array, or one shorter than two, zeroes all three fields. For external and
            // cache storage, the UI then shows N/A.
            if (internalData != null && internalData.length >= 2) {
                systemData.totalInternal = internalData[0];
                systemData.availInternal = internalData[1];
                systemData.usedInternal = systemData.totalInternal - systemData.availInternal;
            } else {
                Logger.w(LOG_TAG_1, LOG_TAG_2, "Internal storage info is null or invalid");
                systemData.totalInternal = 0;
                systemData.availInternal = 0;
                systemData.usedInternal = 0;
            }

            // External storage (may be null if SD card not present)
            long[] externalData = StorageUtils.getExternalStorageInfo(requireActivity());
            if (externalData != null && externalData.length >= 2) {
                systemData.totalExternal = externalData[0];
                systemData.availExternal = externalData[1];
                systemData.usedExternal = systemData.totalExternal - systemData.availExternal;
            } else {
                Logger.w(LOG_TAG_1, LOG_TAG_2, "External storage info is null or invalid - SD card may not be present");
                systemData.totalExternal = 0;
                systemData.availExternal = 0;
                systemData.usedExternal = 0;
            }

            // Cache storage
            long[] cacheData = StorageUtils.getCacheStorageInfo(requireActivity());
            if (cacheData != null && cacheData.length >= 2) {
                systemData.totalCache = cacheData[0];
                systemData.availCache = cacheData[1];
                systemData.usedCache = systemData.totalCache - systemData.availCache;
            } else {
                Logger.w(LOG_TAG_1, LOG_TAG_2, "Cache storage info is null or invalid");
                systemData.totalCache = 0;
                systemData.availCache = 0;
                systemData.usedCache = 0;
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }
    
    private String readCpuInfo() {
        try {
            // Starts cat as a child process and reads its standard output in 4 KB chunks until end
            // of stream.
            ProcessBuilder processBuilder = new ProcessBuilder("/system/bin/cat", "/proc/cpuinfo");
            java.lang.Process process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            byte[] buffer = new byte[4096];
            StringBuilder output = new StringBuilder();
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                // Each chunk is decoded separately with the platform default charset.
                output.append(new String(buffer, 0, read));
            }
            inputStream.close();
            return output.toString();
        } catch (IOException e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
            // An IO failure yields an empty string, so the CPU view is left blank.
            return "";
        }
    }

    private void collectCpuData() {
        try {
            // Catches failures other than IO, such as from starting the process. cpuInfo then
            // keeps its previous value.
            systemData.cpuInfo = readCpuInfo();
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    private void collectSystemInfo() {
        try {
            // Brand is upper-cased using the default locale; the other build values are copied as
            // they are.
            systemData.brand = android.os.Build.BRAND.toUpperCase();
            systemData.manufacturer = android.os.Build.MANUFACTURER;
            systemData.model = android.os.Build.MODEL;
            systemData.version = android.os.Build.VERSION.RELEASE;
            // The SDK level is stored as text because every SystemData display field is a string.
            systemData.sdk = String.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    private void collectNetworkInfo() {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network this branch is skipped, and the three local network fields
            // keep "NA".
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                LinkProperties lp = cm.getLinkProperties(network);

                if (nc != null) {
                    // Only the transport type is taken from the capabilities; getNetworkType maps
                    // it to a label.
                    systemData.netType = getNetworkType(nc);
                }
                if (lp != null) {
                    // The interface name of the active link is shown as the subtype.
                    systemData.netSubType = lp.getInterfaceName();
                }
                // Lists IPv4 addresses from every interface on the device, not only the active
                // network's, and may return null.
                systemData.netLocal = getNetAddressInfo();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    private void schedulePublicIpFetch() {
        // The lookup runs one second after the first paint, posted on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(this::fetchPublicIp, 1000);
    }

    private void fetchPublicIp() {
        // In RxJava 3, fromCallable emits an error instead of a value when the callable returns
        // null. In that case the error branch only logs, and the public IP view stays empty.
        compositeDisposable.add(
                Observable.fromCallable(() -> CommonUtils.getPublicIp())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                ip -> {
                                    systemData.publicIp = ip;
                                    // Writes straight into network slot 3, so the rest of the
                                    // network row is not repainted.
                                    networkInfoTextViews[3].setText(ip);
                                    Logger.d(LOG_TAG_1, LOG_TAG_2, "Public IP: " + ip);
                                },
                                throwable -> Logger.e(LOG_TAG_1, LOG_TAG_2, (Exception) throwable)
                        )
        );
    }

    // ===========================================
    // UI Update Methods
    // ===========================================

    private void updateAllUI() {
        // Each updater catches its own exceptions, so a failure in one section still lets the
        // later sections paint.
        updateBatteryUI();
        updateRamUI();
        updateInternalStorageUI();
        updateExternalStorageUI();
        updateCacheUI();
        updateSystemInfoUI();
        updateNetworkInfoUI();
        updateScreenInfoUI();
        updateCpuUI();
    }

    private void updateBatteryUI() {
        try {
            // Update text views
            batteryTextViews[0].setText(systemData.temperature);
            batteryTextViews[1].setText(systemData.temperatureF);
            batteryTextViews[2].setText(systemData.battLevel);
            batteryTextViews[3].setText(systemData.battHealth);
            batteryTextViews[4].setText(systemData.battStatus);
            // Index 5 repeats the level and is the text recolored below. Battery colors fill the
            // slots in reverse: level 85 is at least 80 and takes BATTERY_EXCELLENT, 15 reaches
            // the 10 slot and gets BATTERY_CRITICAL, and 5 falls through to BATTERY_DANGER.
            batteryTextViews[5].setText(systemData.battLevel);

            // Update progress bar
            updateProgressBar(
                    batteryLevel, batteryTextViews[5],
                    100, systemData.battLevelInt, systemData.battLevelInt,
                    R.drawable.modern_progress_bar_battery,
                    ProgressColors.BATTERY_EXCELLENT, ProgressColors.BATTERY_GOOD, ProgressColors.BATTERY_WARNING, 
                    ProgressColors.BATTERY_CRITICAL, ProgressColors.BATTERY_DANGER,
                    80, 50, 20, 10
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    private void updateRamUI() {
        try {
            // Update text views
            ramTextViews[0].setText(formatFileSize(systemData.totalRam));
            ramTextViews[1].setText(formatFileSize(systemData.usedRam));
            ramTextViews[2].setText(formatFileSize(systemData.availRam));
            // Two decimals in the default locale. For example, 5,368,709,120 used of 8,589,934,592
            // gives "62.50%".
            ramTextViews[3].setText(String.format("%.2f", (double) systemData.usedRam / systemData.totalRam * 100) + "%");

            // Update progress bar
            int ramProgressValue = (int) ((double) systemData.usedRam / systemData.totalRam * 100);
            // Max and progress are in MiB so large byte counts fit an int, while the separate
            // truncated percent drives the color. Taking 8,589,934,592 and 5,368,709,120 bytes
            // gives max 8192, progress 5120 and percent 62. Since 62 is at least 60, the text gets
            // RAM_GOOD.
            int ramMaxValue = (int) (systemData.totalRam / 1024 / 1024);
            int ramTargetProgress = (int) (systemData.usedRam / 1024 / 1024);

            // The colors are passed danger-first because higher usage is worse. Usage of 90% or
            // more gets RAM_DANGER, and usage under 60% gets RAM_EXCELLENT.
            updateProgressBar(
                    ramProgressBar, ramTextViews[3],
                    ramMaxValue, ramTargetProgress, ramProgressValue,
                    R.drawable.modern_progress_bar_ram,
                    ProgressColors.RAM_DANGER, ProgressColors.RAM_CRITICAL, ProgressColors.RAM_WARNING, 
                    ProgressColors.RAM_GOOD, ProgressColors.RAM_EXCELLENT,
                    90, 80, 70, 60
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateInternalStorageUI() {
        try {
            // Update text views
            internalStorageTextViews[0].setText(formatFileSize(systemData.totalInternal));
            internalStorageTextViews[1].setText(formatFileSize(systemData.usedInternal));
            internalStorageTextViews[2].setText(formatFileSize(systemData.availInternal));
            // Same percent rule as RAM. For example, 48 GB used of 64 GB shows "75.00%" and colors
            // as INTERNAL_WARNING.
            internalStorageTextViews[3].setText(String.format("%.2f", (double) systemData.usedInternal / systemData.totalInternal * 100) + "%");

            // Update progress bar
            int internalProgressValue = (int) ((double) systemData.usedInternal / systemData.totalInternal * 100);
            // Converted to MiB, as for RAM, so the progress bar values stay in int range.
            int internalMaxValue = (int) (systemData.totalInternal / 1024 / 1024);
            int internalTargetProgress = (int) (systemData.usedInternal / 1024 / 1024);

            updateProgressBar(
                    intStorageProgressBar, internalStorageTextViews[3],
                    internalMaxValue, internalTargetProgress, internalProgressValue,
                    R.drawable.modern_progress_bar_internal,
                    ProgressColors.INTERNAL_DANGER, ProgressColors.INTERNAL_CRITICAL, ProgressColors.INTERNAL_WARNING, 
                    ProgressColors.INTERNAL_GOOD, ProgressColors.INTERNAL_EXCELLENT,
                    90, 80, 70, 60
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateExternalStorageUI() {
        try {
            // A zero total marks the data as missing. The rows show N/A and the bar is reset to 0.
            // updateProgressBar is skipped, so the bar's max and drawable stay as they were.
            if (systemData.totalExternal == 0) {
                externalStorageTextViews[0].setText("N/A");
                externalStorageTextViews[1].setText("N/A");
                externalStorageTextViews[2].setText("N/A");
                externalStorageTextViews[3].setText("0.00%");
                extStorageProgressBar.setProgress(0);
                return;
            }

            // Update text views
            externalStorageTextViews[0].setText(formatFileSize(systemData.totalExternal));
            externalStorageTextViews[1].setText(formatFileSize(systemData.usedExternal));
            externalStorageTextViews[2].setText(formatFileSize(systemData.availExternal));
            // This is only reached with a non-zero total, so the division is defined.
            externalStorageTextViews[3].setText(String.format("%.2f", (double) systemData.usedExternal / systemData.totalExternal * 100) + "%");

            // Update progress bar
            int externalProgressValue = (int) ((double) systemData.usedExternal / systemData.totalExternal * 100);
            // MiB scaling and color thresholds work the same way as for internal storage.
            int externalMaxValue = (int) (systemData.totalExternal / 1024 / 1024);
            int externalTargetProgress = (int) (systemData.usedExternal / 1024 / 1024);

            updateProgressBar(
                    extStorageProgressBar, externalStorageTextViews[3],
                    externalMaxValue, externalTargetProgress, externalProgressValue,
                    R.drawable.modern_progress_bar_external,
                    ProgressColors.EXTERNAL_DANGER, ProgressColors.EXTERNAL_CRITICAL, ProgressColors.EXTERNAL_WARNING, 
                    ProgressColors.EXTERNAL_GOOD, ProgressColors.EXTERNAL_EXCELLENT,
                    90, 80, 70, 60
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateCacheUI() {
        try {
            // Update text views
            cacheTextViews[0].setText(formatFileSize(systemData.totalCache));
            cacheTextViews[1].setText(formatFileSize(systemData.usedCache));
            cacheTextViews[2].setText(formatFileSize(systemData.availCache));
            
            // The percent stays 0 when the total is 0, which avoids dividing by zero before the
            // N/A branch below.
            double cacheUsagePercent = 0;
            if (systemData.totalCache > 0) {
                cacheUsagePercent = (double) systemData.usedCache / systemData.totalCache * 100;
            }
            cacheTextViews[3].setText(String.format("%.2f", cacheUsagePercent) + "%");

            // Update progress bar
            int cacheProgressValue = (int) cacheUsagePercent;
            // Computed before the zero check; they are only used when the total is non-zero.
            int cacheMaxValue = (int) (systemData.totalCache / 1024 / 1024);
            int cacheTargetProgress = (int) (systemData.usedCache / 1024 / 1024);

            // Handle case where no cache is available
            if (systemData.totalCache == 0) {
                // Overwrites the formatted sizes written above with N/A, and returns before any
                // recoloring.
                cacheTextViews[0].setText("N/A");
                cacheTextViews[1].setText("N/A");
                cacheTextViews[2].setText("N/A");
                cacheTextViews[3].setText("0.00%");
                sysCacheProgressBar.setProgress(0);
                return;
            }

            // At least 90% used gets CACHE_DANGER, and under 60% gets CACHE_EXCELLENT.
            updateProgressBar(
                    sysCacheProgressBar, cacheTextViews[3],
                    cacheMaxValue, cacheTargetProgress, cacheProgressValue,
                    R.drawable.modern_progress_bar_cache,
                    ProgressColors.CACHE_DANGER, ProgressColors.CACHE_CRITICAL, ProgressColors.CACHE_WARNING, 
                    ProgressColors.CACHE_GOOD, ProgressColors.CACHE_EXCELLENT,
                    90, 80, 70, 60
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    private void updateSystemInfoUI() {
        try {
            // The five slots receive brand, manufacturer, model, release and SDK level, in that
            // order.
            systemInfoTextViews[0].setText(systemData.brand);
            systemInfoTextViews[1].setText(systemData.manufacturer);
            systemInfoTextViews[2].setText(systemData.model);
            systemInfoTextViews[3].setText(systemData.version);
            systemInfoTextViews[4].setText(systemData.sdk);
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    private void updateNetworkInfoUI() {
        try {
            // publicIp is still empty on the first paint. fetchPublicIp fills slot 3 later.
            networkInfoTextViews[0].setText(systemData.netType);
            networkInfoTextViews[1].setText(systemData.netSubType);
            networkInfoTextViews[2].setText(systemData.netLocal);
            networkInfoTextViews[3].setText(systemData.publicIp);
        } catch (Exception e){
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    @SuppressWarnings("deprecation")
    private void updateScreenInfoUI() {
        try {
            // From API 30, the size is the window bounds minus system-bar insets, counted even
            // while the bars are hidden. For example, bounds of 1080×2400 with insets of 80 at the
            // top and 48 at the bottom give "1080*2272".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                WindowMetrics windowMetrics = requireActivity().getWindowManager().getCurrentWindowMetrics();

                Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                        WindowInsets.Type.systemBars()
                );

                Rect bounds = windowMetrics.getBounds();

                int width = bounds.width() - insets.left - insets.right;
                int height = bounds.height() - insets.top - insets.bottom;

                // Density comes from the system resources' display metrics, not from this window.
                int density = Resources.getSystem().getDisplayMetrics().densityDpi;
                screenInfoTextViews[0].setText(width + "*" + height);
                screenInfoTextViews[1].setText(String.valueOf(density));
            }else {
                // Older versions use the deprecated default-display metrics, which is why
                // deprecation warnings are suppressed.
                DisplayMetrics dm = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenInfoTextViews[0].setText(dm.widthPixels + "*" + dm.heightPixels);
                screenInfoTextViews[1].setText(String.valueOf(dm.densityDpi));            
            }
        }catch(Exception e){
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    private void updateCpuUI() {
        try {
            // The raw multi-line text is placed in the view as it is.
            cpuInfoTextView.setText(systemData.cpuInfo);
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    /**
     * Sets the max before the progress, so the new progress is not clamped to an old max. The
     * drawable is replaced on every call. The color is picked by checking the thresholds from
     * highest to lowest, and the first match wins, so the thresholds must be passed in descending
     * order. Only the text view is recolored.
     */
    private void updateProgressBar(ProgressBar progressBar, TextView textView, int maxValue, int progress, 
                                  int percentage, int drawableRes, int dangerColor, int criticalColor, 
                                  int warningColor, int goodColor, int excellentColor, int criticalThreshold,
                                  int warningThreshold, int goodThreshold, int excellentThreshold) {
        try {
            progressBar.setMax(maxValue);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), drawableRes));
            int color;
            if (percentage >= criticalThreshold) {
                color = dangerColor;
            } else if (percentage >= warningThreshold) {
                color = criticalColor;
            } else if (percentage >= goodThreshold) {
                color = warningColor;
            } else if (percentage >= excellentThreshold) {
                color = goodColor;
            } else {
                color = excellentColor;
            }
            textView.setTextColor(color);
            progressBar.setProgress(progress);
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    // ===========================================
    // Battery Broadcast Receiver
    // ===========================================

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each battery broadcast, including the sticky one delivered
        // at registration.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Update battery data only
            updateBatteryData(intent);
            // The battery views already exist here, because registration happens in onStart, after
            // onViewCreated has run initializeViews.
            updateBatteryUI();
        }
    };

    private void updateBatteryData(Intent batteryIntent) {
        try {
            // Battery level
            int currentLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // A missing level extra gives -1, which is shown as "-1%" and falls into the lowest
            // battery color.
            systemData.battLevelInt = currentLevel;
            systemData.battLevel = currentLevel + "%";

            // Temperature
            int currentTemperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // The extra is in tenths of a degree. Celsius uses integer division while Fahrenheit
            // uses a double. For example, 315 gives "31℃" and "88.7℉".
            systemData.temperature = nf.format(currentTemperature / 10) + "\u2103";
            systemData.temperatureF = nf.format(((currentTemperature / 10.0) * 1.8) + 32) + "\u2109";

            // Health
            int batterHealth = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 1);
            systemData.battHealth = getBatteryHealthString(batterHealth);

            // Status
            int batterStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
            systemData.battStatus = getBatteryStatusString(batterStatus);
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
        }
    }

    // ===========================================
    // Utility Methods
    // ===========================================

    private String getBatteryHealthString(int health) {
        // Any health code not listed, such as BATTERY_HEALTH_COLD, falls to the default and reads
        // as unknown.
        return switch (health) {
            case BatteryManager.BATTERY_HEALTH_DEAD -> getString(R.string.text_bat_stat_dead);
            case BatteryManager.BATTERY_HEALTH_GOOD -> getString(R.string.text_bat_stat_good);
            case BatteryManager.BATTERY_HEALTH_OVERHEAT -> getString(R.string.text_bat_stat_over_heat);
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> getString(R.string.text_bat_stat_over_volt);
            case BatteryManager.BATTERY_HEALTH_UNKNOWN -> getString(R.string.text_bat_stat_unknown);
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> getString(R.string.text_bat_stat_failure);
            default -> getString(R.string.text_bat_stat_unknown);
        };
    }

    private String getBatteryStatusString(int status) {
        // Only the four listed states get their own string; every other code shows unknown.
        return switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING -> getString(R.string.text_bat_stat_charg);
            case BatteryManager.BATTERY_STATUS_DISCHARGING -> getString(R.string.text_bat_stat_discharg);
            case BatteryManager.BATTERY_STATUS_FULL -> getString(R.string.text_bat_stat_full);
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING -> getString(R.string.text_bat_stat_not_charg);
            default -> getString(R.string.text_bat_stat_unknown);
        };
    }

    @SuppressLint("ServiceCast")
    @NonNull
    private long[] getSimpleRamInfo(Context context) {
        // MemoryInfo is filled in place by getMemoryInfo. The returned array is total and then
        // available memory, in bytes.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);

        return new long[]{info.totalMem, info.availMem};
    }

    private String formatFileSize(long bytes) {
        try {
            // Produces a localized size with units. It returns "NA" if this fails, for example
            // when requireActivity throws after detach.
            return Formatter.formatFileSize(requireActivity(), bytes);
        } catch (Exception e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
            return "NA";
        }
    }
    
    private void logLoadTime(){
        long endTime = System.currentTimeMillis();
        // Logged in seconds. For example, 1234 ms prints 1.234.
        long duration = (endTime - startTime);
        Logger.d(LOG_TAG_1, LOG_TAG_2,"LOADING TIME : " + (double)duration/1000);    
    }

    private String getNetworkType(NetworkCapabilities nc) {
        // The checks run in a fixed order, so a network with several transports reports the first
        // match: wifi, then cellular, then ethernet.
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            return "WIFI";
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            return "MOBILE";
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            return "ETHERNET";
        return "OTHER";
    }

    /**
     * Static because it uses no fragment state. It only reads the device's network interfaces.
     */
    public static String getNetAddressInfo() {
        try {
            StringBuilder result = new StringBuilder();
            int count = 0;
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Loopback addresses are skipped, and so are addresses containing ':' (IPv6),
                    // leaving only IPv4.
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        if (ip != null && !ip.contains(":")) {
                            if (count > 0) result.append(", ");
                            result.append(ip);
                            count++;
                        }
                    }
                }
            }
            // Returns null rather than an empty string when no address qualified.
            return TextUtils.isEmpty(result.toString()) ? null : result.toString();
        } catch (SocketException e) {
            Logger.e(LOG_TAG_1, LOG_TAG_2, e);
            // A SocketException while listing interfaces also returns null, after logging.
            return null;
        }
    }

}
