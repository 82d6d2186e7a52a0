/*
 * Gathers battery, memory, storage, cache, CPU, device, network and display details and shows them
 * as text, colored progress bars and threshold alerts. Once the view exists, loadSystemInfo runs
 * collectSystemData on an RxJava io thread. That fills the single shared SystemData holder, and
 * back on the main thread updateAllUI copies the holder into the views and a public IP lookup is
 * posted one second later. A battery broadcast receiver, registered in onStart and unregistered in
 * onStop, keeps the battery fields and views current by writing through the same SystemData
 * instance. The fragment also adds a recommend menu item, a banner ad that follows pause, resume
 * and view destruction, and a loading dialog that appears only when collection takes longer than
 * three seconds.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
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
import android.view.Display;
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
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.CustomProgressDialog;
import com.tordaro.SmartQuickSettings.util.DelayedProgressHelper;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;
import com.tordaro.SmartQuickSettings.util.StorageUtils;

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
 * Implements View.OnClickListener, but the onClick at the end of the class has an empty body, so
 * registering this fragment as a click listener has no effect.
 */
public class SystemInfoFragment extends Fragment implements View.OnClickListener {

    /* =========================================================
     * Constants
     * ========================================================= */
    private static final String LOG_TAG1 = "SystemInfoFragment";
    /**
     * Passed together with LOG_TAG1 as the first two arguments of every Logger call in this class.
     */
    private static final String LOG_TAG2 = "QuickSettings";
    /**
     * Item id of the single menu entry. onMenuItemSelected matches on this value to start the app
     * share flow and returns false for any other id, so other handlers can still claim those
     * items.
     */
    private static final int MENU_RECOMMEND = 1008;


    /* =========================================================
     * UI References
     * ========================================================= */
    private LinearLayout mainLayout;

    // Battery
    private TextView[] batteryTextViews = new TextView[6];
    /**
     * updateBatteryUI sets this bar's max to 100, so its progress is the charge percent itself.
     * The text array above holds temperature in Celsius, temperature in Fahrenheit, level, health,
     * status, and a copy of the level that serves as the bar's label.
     */
    private ProgressBar batteryLevel;
    private ImageView batteryIcon;

    // RAM
    private TextView[] ramTextViews = new TextView[4];
    /**
     * The max is total RAM in MiB and the progress is used RAM in MiB, so the fill ratio equals
     * used/total. The four text views hold total, used, available and percent used.
     */
    private ProgressBar ramProgressBar;
    private ImageView ramIcon;

    // Internal storage
    private TextView[] internalStorageTextViews = new TextView[4];
    /**
     * Follows the same MiB scheme as the RAM bar, using the internal storage totals.
     */
    private ProgressBar intStorageProgressBar;
    private ImageView internalStorageIcon;

    // External storage
    private TextView[] externalStorageTextViews = new TextView[4];
    /**
     * Follows the same MiB scheme. When the external total is 0, updateExternalStorageUI sets this
     * bar to 0 without recoloring it.
     */
    private ProgressBar extStorageProgressBar;
    private ImageView externalStorageIcon;

    // System cache
    private TextView[] cacheTextViews = new TextView[4];
    /**
     * Follows the same MiB scheme for the cache figures. A cache total of 0 resets the bar to 0,
     * as for external storage.
     */
    private ProgressBar sysCacheProgressBar;
    private ImageView cacheIcon;

    // CPU
    private TextView cpuInfoTextView;

    // System / Network / Screen info
    private TextView[] systemInfoTextViews = new TextView[5];
    /**
     * Slot 0 is the transport type, 1 the interface name, 2 the comma-separated local IPv4 list
     * and 3 the public IP. Slot 3 is written again when the delayed public IP fetch succeeds.
     */
    private TextView[] networkInfoTextViews = new TextView[4];
    /**
     * Slot 0 receives the size as width*height in pixels and slot 1 the density in dpi.
     */
    private TextView[] screenInfoTextViews = new TextView[2];

    // Alerts
    private TextView alertBattery;
    /**
     * The alert rows are shown or hidden only through updateAlertText, which skips a null view.
     * The external storage and cache alerts are also hidden directly when their totals are 0.
     */
    private TextView alertRam;
    private TextView alertInternalStorage;
    private TextView alertExternalStorage;
    private TextView alertCache;

    // Ads
    private FrameLayout adContainerView;


    /* =========================================================
     * Core Components
     * ========================================================= */
    private Context mContext;
    /**
     * Created lazily inside the runnable posted by setupAdMob and set back to null in
     * onDestroyView, so a recreated view gets a new manager. The lifecycle callbacks null-check it
     * because onResume can run before the posted runnable has created it.
     */
    private AdmobBannerManager bannerAdManager;
    /**
     * Fetched in onCreate; in this class it is only used to log the isGDPR result.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * The one instance shared by the io-thread collectors, the battery receiver on the main
     * thread, and the update*UI methods that read it. The UI reads happen after observeOn has
     * moved the result to the main thread.
     */
    private final SystemData systemData = new SystemData();
    /**
     * Holds the system-data subscription and every public-IP subscription. onDestroy clears it,
     * which disposes them so late results are not delivered to a destroyed fragment.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Set at the start of loadSystemInfo and read by logLoadTime to report the elapsed time.
     */
    private long startTime = 0;
    /**
     * A number format for the default locale, created in onCreate and used only to format the
     * battery temperatures. If it were not set yet, the format call would throw, and the exception
     * would be caught and logged inside updateBatteryData.
     */
    private NumberFormat nf;


    /* =========================================================
     * Data Holder
     * ========================================================= */
    public static class SystemData {
        // Battery
        String battLevel = "NA";
        String temperature = "NA";
        String temperatureF = "NA";
        String battHealth = "NA";
        String battStatus = "NA";
        /**
         * The charge as an int, which drives the bar and the low-battery alert; battLevel holds
         * the same number followed by a percent sign. It stays 0 until the first battery data is
         * parsed.
         */
        int battLevelInt = 0;

        // Memory
        long totalRam, availRam, usedRam;
        /**
         * All memory and storage values are byte counts. Each used value is computed as total
         * minus available in the collect methods. When a storage source returns null or fewer than
         * two values, all three fields for it are set to 0, and for external storage and cache the
         * UI then shows N/A.
         */
        long totalInternal, availInternal, usedInternal;
        long totalExternal, availExternal, usedExternal;
        long totalCache, availCache, usedCache;

        // CPU
        String cpuInfo = "";

        // System
        String brand = "NA";
        String manufacturer = "NA";
        String model = "NA";
        String version = "NA";
        String sdk = "NA";

        // Network
        String netType = "NA";
        /**
         * Receives the interface name from LinkProperties when link properties exist; otherwise it
         * keeps "NA".
         */
        String netSubType = "NA";
        /**
         * Receives the result of getNetAddressInfo, which becomes null when no non-loopback IPv4
         * address is found.
         */
        String netLocal = "NA";
        /**
         * Empty until the delayed fetch succeeds, so the first updateNetworkInfoUI writes an empty
         * string into the public IP view.
         */
        String publicIp = "";
    }

    /* =========================================================
     * Progress bar color
     * ========================================================= */
    public static final class ProgressColors {
        /**
         * Color resource ids handed to updateProgressBar and updateAlertText. Battery passes them
         * from EXCELLENT down to DANGER, while the usage bars pass them in reverse, because for
         * usage a higher number is worse.
         */
        static final int LEVEL_EXCELLENT_RES = R.color.level_excellent;
        static final int LEVEL_GOOD_RES      = R.color.level_good;
        static final int LEVEL_WARNING_RES   = R.color.level_warning;
        static final int LEVEL_CRITICAL_RES  = R.color.level_critical;
        static final int LEVEL_DANGER_RES    = R.color.level_danger;
        /**
         * The private constructor stops instances from being created, leaving the class as a
         * constants-only holder.
         */
        private ProgressColors() { }
    }


    /* =========================================================
     * Lifecycle Methods
     * ========================================================= */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        // The application context is kept for the collect methods that run on the io thread and
        // for the string lookups in the battery helpers. Unlike the activity, it is not tied to a
        // single activity instance.
        mContext = requireActivity().getApplicationContext();
        // Uses the default locale's grouping and decimal separator, so a temperature of 31.5 may
        // be rendered as "31,5" in some locales.
        nf = NumberFormat.getNumberInstance();
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        // The consent manager is used here only for this diagnostic log of the isGDPR result.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->"+ googleMobileAdsConsentManager.isGDPR(requireActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_system_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        // The order matters: initializeViews must fill the view fields before setupAdMob looks up
        // the ad container and before the asynchronous load writes its results into the text views
        // and bars.
        setupMenu();
        initializeViews(view);
        setupAdMob();
        loadSystemInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");

        // From Android 13 the overload that takes an export flag is used with RECEIVER_EXPORTED,
        // and older versions fall back to the two-argument overload. Because the battery-changed
        // broadcast is sticky, the receiver also gets the latest battery state right after it is
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(
                    batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                    Context.RECEIVER_EXPORTED
            );
        } else {
            requireActivity().registerReceiver(
                    batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        // Logs a screen view on every resume, including each return from another screen.
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_SystemInfoFragment", "QS_SystemInfoFragment");

        // The title and navigation selection are updated only when the host is MainActivity; the
        // numbers 4 and 9 are passed to that activity unchanged.
        if (getActivity() instanceof  MainActivity ) {
            ((MainActivity) getActivity()).setActionBarTitleNum(4);
            ((MainActivity) getActivity()).setNavigationView(9);
        }

        // The manager is created in a runnable posted after layout, so on the first resume it may
        // not exist yet.
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // The banner is paused before super.onPause(), while the fragment is still in the resumed
        // state.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That case is caught and logged so onStop still reaches super.onStop().
            requireActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The banner is bound to this view's container, so it is released with the view.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            // Clearing the reference lets setupAdMob create a new manager for the next view
            // instead of reusing one bound to the destroyed container.
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // clear() disposes the collection and public-IP subscriptions but leaves the container
        // usable, so a later add would still take effect.
        compositeDisposable.clear();

        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }

        super.onDestroy();
    }


    /* =========================================================
     * Menu Setup
     * ========================================================= */
    private void setupMenu() {

        final MenuProvider menuProvider = new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // menu.clear() removes every item currently in the activity menu, not only items
                // from this fragment, before the single recommend item is added.
                menu.clear();
                // The title comes from the text_menu_recomm string, passed through
                // CommonUtils.stringFirstUpper before it is shown.
                menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE,
                         CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == MENU_RECOMMEND) {
                    // Returning true marks the selection as consumed by this provider.
                    SmartAppsUtils.linkAppShare(requireActivity());
                    return true;
                }
                return false;
            }
        };

        // Binding to the view lifecycle owner with RESUMED means the item is present only while
        // the view is resumed, and the provider is removed automatically when the view is
        // destroyed.
        requireActivity().addMenuProvider(
                menuProvider,
                getViewLifecycleOwner(),
                Lifecycle.State.RESUMED
        );
    }


    /* =========================================================
     * View Initialization
     * ========================================================= */
    private void initializeViews(View view) {

        // main_layout must exist in fragment_system_info; otherwise the next line throws a
        // NullPointerException during onViewCreated.
        mainLayout = view.findViewById(R.id.main_layout);

        mainLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.clean_bg));

        // Battery (6 values: temp_c, temp_f, level, health, status, level_duplicate)
        batteryTextViews[0] = view.findViewById(R.id.text_value_sys_bat_01);
        batteryTextViews[1] = view.findViewById(R.id.text_value_sys_bat_02);
        batteryTextViews[2] = view.findViewById(R.id.text_value_sys_bat_03);
        batteryTextViews[3] = view.findViewById(R.id.text_value_sys_bat_04);
        batteryTextViews[4] = view.findViewById(R.id.text_value_sys_bat_05);
        batteryTextViews[5] = view.findViewById(R.id.text_value_sys_bat_06); // Label for the progress bar
        batteryLevel = view.findViewById(R.id.batteryLevel);
        batteryIcon = view.findViewById(R.id.battery_icon);

        // RAM
        ramTextViews[0] = view.findViewById(R.id.text_value_sys_ram_01);
        ramTextViews[1] = view.findViewById(R.id.text_value_sys_ram_02);
        ramTextViews[2] = view.findViewById(R.id.text_value_sys_ram_03);
        ramTextViews[3] = view.findViewById(R.id.text_value_sys_ram_04);
        ramProgressBar = view.findViewById(R.id.ramProgressBar);
        ramIcon = view.findViewById(R.id.ram_icon);

        // Internal
        internalStorageTextViews[0] = view.findViewById(R.id.text_value_int_sto_01);
        internalStorageTextViews[1] = view.findViewById(R.id.text_value_int_sto_02);
        internalStorageTextViews[2] = view.findViewById(R.id.text_value_int_sto_03);
        internalStorageTextViews[3] = view.findViewById(R.id.text_value_int_sto_04);
        intStorageProgressBar = view.findViewById(R.id.intStorageProgressBar);
        internalStorageIcon = view.findViewById(R.id.internal_storage_icon);

        // External
        externalStorageTextViews[0] = view.findViewById(R.id.text_value_ext_sto_01);
        externalStorageTextViews[1] = view.findViewById(R.id.text_value_ext_sto_02);
        externalStorageTextViews[2] = view.findViewById(R.id.text_value_ext_sto_03);
        externalStorageTextViews[3] = view.findViewById(R.id.text_value_ext_sto_04);
        extStorageProgressBar = view.findViewById(R.id.extStorageProgressBar);
        externalStorageIcon = view.findViewById(R.id.external_storage_icon);

        // Cache
        cacheTextViews[0] = view.findViewById(R.id.text_value_sys_cac_01);
        cacheTextViews[1] = view.findViewById(R.id.text_value_sys_cac_02);
        cacheTextViews[2] = view.findViewById(R.id.text_value_sys_cac_03);
        cacheTextViews[3] = view.findViewById(R.id.text_value_sys_cac_04);
        sysCacheProgressBar = view.findViewById(R.id.sysCacheProgressBar);
        cacheIcon = view.findViewById(R.id.cache_icon);

        // System info
        systemInfoTextViews[0] = view.findViewById(R.id.text_value_sys_inf_01);
        systemInfoTextViews[1] = view.findViewById(R.id.text_value_sys_inf_02);
        systemInfoTextViews[2] = view.findViewById(R.id.text_value_sys_inf_03);
        systemInfoTextViews[3] = view.findViewById(R.id.text_value_sys_inf_04);
        systemInfoTextViews[4] = view.findViewById(R.id.text_value_sys_inf_05);

        // Network
        networkInfoTextViews[0] = view.findViewById(R.id.text_value_net_inf_01);
        networkInfoTextViews[1] = view.findViewById(R.id.text_value_net_inf_02);
        // Slots 2 and 3 are bound to the ids ending in _04 and _05, so the array indexes do not
        // match the id suffixes.
        networkInfoTextViews[2] = view.findViewById(R.id.text_value_net_inf_04);
        networkInfoTextViews[3] = view.findViewById(R.id.text_value_net_inf_05);

        // Screen
        screenInfoTextViews[0] = view.findViewById(R.id.text_value_scrn_inf_01);
        screenInfoTextViews[1] = view.findViewById(R.id.text_value_scrn_inf_02);

        // CPU
        cpuInfoTextView = view.findViewById(R.id.text_value_cpu_inf_01);

        // Initialize the alert TextViews
        alertBattery = view.findViewById(R.id.text_alert_battery);
        alertRam = view.findViewById(R.id.text_alert_ram);
        alertInternalStorage = view.findViewById(R.id.text_alert_internal_storage);
        alertExternalStorage = view.findViewById(R.id.text_alert_external_storage);
        alertCache = view.findViewById(R.id.text_alert_cache);
    }


    /* =========================================================
     * AdMob Setup
     * ========================================================= */
    private void setupAdMob() {

        // requireView() is valid here because setupAdMob is only called from onViewCreated, after
        // the view has been returned.
        adContainerView = requireView().findViewById(R.id.ad_view_container);

        // post() defers creating the manager until the container has been attached and laid out.
        // The manager is created once per view and released with it.
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        SystemInfoFragment.this,
                        adContainerView,
                        "ca-app-pub-0000000000000000/0000000000"
                );
            }
            // Runs on every execution of the posted runnable. Whether a banner is actually shown
            // is decided inside the manager's showBannerIfAllowed.
            bannerAdManager.showBannerIfAllowed();
        });

    }


    /* =========================================================
     * Load System Info (Async to prevent UI freeze)
     * ========================================================= */
    @SuppressLint("DefaultLocale")
    private void loadSystemInfo() {
        // The timestamp is taken before the dialog and the subscription are created, so the logged
        // time covers collection, UI filling and scheduling.
        startTime = System.currentTimeMillis();

        // Create and show loading dialog (unified custom style)
        final CustomProgressDialog pDialog = (CustomProgressDialog)
                CommonUtils.CustomProgressDialog(requireActivity());


        // Create delayed progress helper
        final DelayedProgressHelper delayedHelper = new DelayedProgressHelper(
                () -> {
                    // The dialog is shown only while the host activity exists and is not
                    // finishing. Any exception thrown by show() is logged instead of crashing the
                    // delayed callback.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        try {
                            pDialog.show();
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                    }
                },
                () -> {
                    // Dismisses only when the dialog is visible. If loading ends before the 3000
                    // ms delay, the dialog was never shown and nothing happens here.
                    if (pDialog.isShowing()) {
                        try {
                            pDialog.dismiss();
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                    }
                },
                3000L
        );

        // Show delayed progress (only if operation takes longer than 3 seconds)
        delayedHelper.showDelayed();

        // Collect all system data asynchronously to prevent ANR
        compositeDisposable.add(
                Observable.fromCallable(this::collectSystemData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                success -> {
                                    // Runs on the main thread because of observeOn. The views are
                                    // filled first, then the IP fetch is posted, the load time is
                                    // logged, and finally the helper's dismiss callback runs.
                                    updateAllUI();
                                    schedulePublicIpFetch();
                                    logLoadTime();
                                    // Dismiss progress dialog and clean up
                                    delayedHelper.dismiss();
                                },
                                error -> {
                                    // The Throwable is wrapped in an Exception because the Logger
                                    // call takes an Exception. When collectSystemData rethrows,
                                    // the message shown in the toast is that of the wrapping
                                    // RuntimeException, which is the wrapped exception's class
                                    // name and message.
                                    Logger.e(LOG_TAG1, LOG_TAG2,
                                            new Exception(error));
                                    // The toast is skipped when the fragment is no longer
                                    // attached, since getActivity() can then return null.
                                    if (isAdded() && getActivity() != null) {
                                        Toast.makeText(getActivity(),
                                                error.getMessage(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    // Dismiss progress dialog on error
                                    delayedHelper.dismiss();
                                }
                        )
        );
    }
    /**
     * Runs on the io thread. Most collectors catch their own exceptions. collectBatteryData does
     * not, so a failure in its registerReceiver call reaches the catch below, where it is logged
     * and rethrown as a RuntimeException so the subscription's error branch runs. Returning true
     * gives fromCallable a non-null value, because RxJava treats a null result as an error.
     */
    private boolean collectSystemData() {
        try {
            collectBatteryData();
            collectMemoryData();
            collectStorageData();
            collectCpuData();
            collectSystemInfo();
            collectNetworkInfo();
            return true;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            throw new RuntimeException(e);
        }
    }

    // Initial battery data collection using sticky broadcast
    private void collectBatteryData() {
        // Registering a null receiver for the sticky battery-changed action registers nothing and
        // returns the last broadcast intent, or null if there is none. A null intent leaves the
        // SystemData battery fields at their "NA" and 0 defaults.
        Intent batteryStatus = mContext.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            updateBatteryData(batteryStatus);
        }
    }
    private void collectCpuData() {
        try {
            // Stores the whole /proc/cpuinfo text, or an empty string if reading it failed.
            systemData.cpuInfo = readCpuInfo();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void collectMemoryData() {
        try {
            // Index 0 is total bytes and index 1 is available bytes. For example, a total of
            // 8,000,000,000 and an available value of 3,000,000,000 give a used value of
            // 5,000,000,000.
            long[] ramInfo = getSimpleRamInfo(mContext);
            systemData.totalRam = ramInfo[0];
            systemData.availRam = ramInfo[1];
            systemData.usedRam = systemData.totalRam - systemData.availRam;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void collectStorageData() {
        try {
            // Each StorageUtils source must return at least total and available bytes. A null or
            // shorter array zeroes all three fields for that group, and the checks are
            // independent, so a missing SD card leaves the internal and cache values untouched.
            long[] internalInfo = StorageUtils.getInternalStorageInfo(mContext);
            if (internalInfo != null && internalInfo.length >= 2) {
                systemData.totalInternal = internalInfo[0];
                systemData.availInternal = internalInfo[1];
                systemData.usedInternal = systemData.totalInternal - systemData.availInternal;
            } else {
                Logger.w(LOG_TAG1, LOG_TAG2, "Internal storage info is null or invalid");
                systemData.totalInternal = 0;
                systemData.availInternal = 0;
                systemData.usedInternal = 0;
            }

            long[] externalInfo = StorageUtils.getExternalStorageInfo(mContext);
            if (externalInfo != null && externalInfo.length >= 2) {
                systemData.totalExternal = externalInfo[0];
                systemData.availExternal = externalInfo[1];
                systemData.usedExternal = systemData.totalExternal - systemData.availExternal;
            } else {
                Logger.w(LOG_TAG1, LOG_TAG2, "External storage info is null or invalid - SD card may not be present");
                systemData.totalExternal = 0;
                systemData.availExternal = 0;
                systemData.usedExternal = 0;
            }

            long[] cacheInfo = StorageUtils.getCacheStorageInfo(mContext);
            if (cacheInfo != null && cacheInfo.length >= 2) {
                systemData.totalCache = cacheInfo[0];
                systemData.availCache = cacheInfo[1];
                systemData.usedCache = systemData.totalCache - systemData.availCache;
            } else {
                Logger.w(LOG_TAG1, LOG_TAG2, "Cache storage info is null or invalid");
                systemData.totalCache = 0;
                systemData.availCache = 0;
                systemData.usedCache = 0;
            }
        } catch (Exception e) {
            // An exception thrown by one StorageUtils call skips that group and every group after
            // it, leaving their earlier values, which are 0 on the first load.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void collectSystemInfo() {
        try {
            // Only the brand is upper-cased; the manufacturer, model and release string are copied
            // as reported.
            systemData.brand = Build.BRAND.toUpperCase();
            systemData.manufacturer = Build.MANUFACTURER;
            systemData.model = Build.MODEL;
            systemData.version = Build.VERSION.RELEASE;
            systemData.sdk = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // Uses the NetworkCapabilities API of the active network
    private void collectNetworkInfo() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = cm.getActiveNetwork();
            // When there is no active network, nothing is written, so netType, netSubType and
            // netLocal keep their "NA" defaults.
            if (activeNetwork != null) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
                LinkProperties linkProps = cm.getLinkProperties(activeNetwork);

                if (caps != null) {
                    systemData.netType = getNetworkType(caps);
                }

                if (linkProps != null) {
                    systemData.netSubType = linkProps.getInterfaceName();
                }

                // getNetAddressInfo lists addresses on all interfaces, not only the active
                // network's interface.
                systemData.netLocal = getNetAddressInfo();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // === Network type detection ===
    private String getNetworkType(NetworkCapabilities capabilities) {
        // The checks run in order and the first match wins, so a network that reports both Wi-Fi
        // and cellular transports is shown as WIFI. Any transport not listed, such as VPN or
        // Bluetooth, gives OTHER.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WIFI";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "MOBILE";  // Cellular data
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ETHERNET";
        }
        return "OTHER";
    }

    /**
     * The lookup runs on an io thread, and the result is written to SystemData and to network slot
     * 3 on the main thread. fromCallable treats a null return as an error, so a null IP goes to
     * the error branch and is only logged, leaving the field empty.
     */
    private void fetchPublicIp() {
        compositeDisposable.add(
                Observable.fromCallable(() -> CommonUtils.getPublicIp())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                publicIp -> {
                                    systemData.publicIp = publicIp;
                                    networkInfoTextViews[3].setText(publicIp);
                                    Logger.d(LOG_TAG1, LOG_TAG2, "Public IP: " + publicIp);
                                },
                                e -> Logger.e(LOG_TAG1, LOG_TAG2, (Exception) e)
                        )
        );
    }

    // Fetch the public IP one second after the UI has been filled
    private void schedulePublicIpFetch() {
        // The delay starts after updateAllUI has filled the views. The subscription created by
        // fetchPublicIp is added to compositeDisposable, so onDestroy's clear disposes it if it is
        // still running.
        new Handler(Looper.getMainLooper()).postDelayed(() -> fetchPublicIp(), 1000L);
    }


    /* =========================================================
     * UI Update Methods
     * ========================================================= */
    @SuppressLint("DefaultLocale")
    private void updateAllUI() {
        // Each update method catches its own exceptions, so a failure in one section, such as a
        // missing view, does not stop the sections after it from being filled.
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
            // Index 5 receives the same level text as index 2, because updateProgressBar colors
            // that label to match the bar.
            batteryTextViews[0].setText(systemData.temperature);
            batteryTextViews[1].setText(systemData.temperatureF);
            batteryTextViews[2].setText(systemData.battLevel);
            batteryTextViews[3].setText(systemData.battHealth);
            batteryTextViews[4].setText(systemData.battStatus);
            batteryTextViews[5].setText(systemData.battLevel); // Set duplicate level text for progress label

            // The thresholds 80, 50, 20 and 10 are paired with EXCELLENT through DANGER, so a
            // higher charge gets a better color. For example, 35% fails 80 and 50 but passes 20,
            // giving WARNING, and 5% falls below every threshold, giving DANGER. The low-battery
            // alert that follows is shown when the level is at or below 20.
            updateProgressBar(
                    batteryLevel,
                    batteryTextViews[5],
                    100,
                    systemData.battLevelInt,  // display value
                    systemData.battLevelInt,  // color control
                    ProgressColors.LEVEL_EXCELLENT_RES,
                    ProgressColors.LEVEL_GOOD_RES,
                    ProgressColors.LEVEL_WARNING_RES,
                    ProgressColors.LEVEL_CRITICAL_RES,
                    ProgressColors.LEVEL_DANGER_RES,
                    80, 50, 20, 10
            );

            // Update battery alert based on battery level
            updateAlertText(alertBattery, systemData.battLevelInt, 20, false,
                    R.string.text_alert_battery_low, ProgressColors.LEVEL_CRITICAL_RES);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateRamUI() {
        try {
            // Each size is formatted with Formatter.formatFileSize through formatFileSize, which
            // returns "NA" if formatting fails.
            ramTextViews[0].setText(formatFileSize(systemData.totalRam));
            ramTextViews[1].setText(formatFileSize(systemData.usedRam));
            ramTextViews[2].setText(formatFileSize(systemData.availRam));
            ramTextViews[3].setText(String.format("%.2f",
                    (systemData.usedRam / (double) systemData.totalRam) * 100) + "%");

            // The cast to int truncates, so 79.99% becomes 79, which is below both the 80 color
            // threshold and the 80 alert threshold.
            int percentage = (int) ((systemData.usedRam / (double) systemData.totalRam) * 100);
            // The bar works in MiB so that byte counts fit its int range. For example,
            // 8,589,934,592 total and 6,442,450,944 used give 8192 and 6144 MiB at 75%. That
            // percentage fails 90 and 80 but passes 70, so the third color, WARNING, is used, and
            // the alert stays hidden because 75 is below 80.
            int totalMB = (int) (systemData.totalRam / 1024 / 1024);
            int usedMB = (int) (systemData.usedRam / 1024 / 1024);

            updateProgressBar(
                    ramProgressBar,
                    ramTextViews[3],
                    totalMB,
                    usedMB,
                    percentage,
                    ProgressColors.LEVEL_DANGER_RES,
                    ProgressColors.LEVEL_CRITICAL_RES,
                    ProgressColors.LEVEL_WARNING_RES,
                    ProgressColors.LEVEL_GOOD_RES,
                    ProgressColors.LEVEL_EXCELLENT_RES,
                    90, 80, 70, 60
            );

            // Update RAM alert based on usage percentage
            updateAlertText(alertRam, percentage, 80, true,
                    R.string.text_alert_ram_high, ProgressColors.LEVEL_CRITICAL_RES);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateInternalStorageUI() {
        try {
            internalStorageTextViews[0].setText(formatFileSize(systemData.totalInternal));
            internalStorageTextViews[1].setText(formatFileSize(systemData.usedInternal));
            internalStorageTextViews[2].setText(formatFileSize(systemData.availInternal));
            internalStorageTextViews[3].setText(String.format("%.2f",
                    (systemData.usedInternal / (double) systemData.totalInternal) * 100) + "%");

            // This uses the same truncating cast, MiB conversion and 90/80/70/60 thresholds as
            // RAM, with the storage-high alert at 80 or more.
            int percentage = (int) ((systemData.usedInternal / (double) systemData.totalInternal) * 100);
            int totalMB = (int) (systemData.totalInternal / 1024 / 1024);
            int usedMB = (int) (systemData.usedInternal / 1024 / 1024);

            updateProgressBar(
                    intStorageProgressBar,
                    internalStorageTextViews[3],
                    totalMB,
                    usedMB,
                    percentage,
                    ProgressColors.LEVEL_DANGER_RES,
                    ProgressColors.LEVEL_CRITICAL_RES,
                    ProgressColors.LEVEL_WARNING_RES,
                    ProgressColors.LEVEL_GOOD_RES,
                    ProgressColors.LEVEL_EXCELLENT_RES,
                    90, 80, 70, 60
            );

            // Update internal storage alert
            updateAlertText(alertInternalStorage, percentage, 80, true,
                    R.string.text_alert_storage_high, ProgressColors.LEVEL_CRITICAL_RES);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateExternalStorageUI() {
        try {
            // A total of 0 means the source returned nothing or failed. The view shows N/A and a 0
            // bar and hides the alert, returning before the division below.
            if (systemData.totalExternal == 0) {
                externalStorageTextViews[0].setText("N/A");
                externalStorageTextViews[1].setText("N/A");
                externalStorageTextViews[2].setText("N/A");
                externalStorageTextViews[3].setText("0.00%");
                extStorageProgressBar.setProgress(0);
                // Hide external storage alert when no SD card is present
                if (alertExternalStorage != null) {
                    alertExternalStorage.setVisibility(View.GONE);
                }
                return;
            }

            externalStorageTextViews[0].setText(formatFileSize(systemData.totalExternal));
            externalStorageTextViews[1].setText(formatFileSize(systemData.usedExternal));
            externalStorageTextViews[2].setText(formatFileSize(systemData.availExternal));
            externalStorageTextViews[3].setText(String.format("%.2f",
                    (systemData.usedExternal / (double) systemData.totalExternal) * 100) + "%");

            // Reached only when totalExternal is nonzero, so the percentage is a real ratio,
            // computed the same way as for RAM.
            int percentage = (int) ((systemData.usedExternal / (double) systemData.totalExternal) * 100);
            int totalMB = (int) (systemData.totalExternal / 1024 / 1024);
            int usedMB = (int) (systemData.usedExternal / 1024 / 1024);

            updateProgressBar(
                    extStorageProgressBar,
                    externalStorageTextViews[3],
                    totalMB,
                    usedMB,
                    percentage,
                    ProgressColors.LEVEL_DANGER_RES,
                    ProgressColors.LEVEL_CRITICAL_RES,
                    ProgressColors.LEVEL_WARNING_RES,
                    ProgressColors.LEVEL_GOOD_RES,
                    ProgressColors.LEVEL_EXCELLENT_RES,
                    90, 80, 70, 60
            );

            // Update external storage alert
            updateAlertText(alertExternalStorage, percentage, 80, true,
                    R.string.text_alert_storage_high, ProgressColors.LEVEL_CRITICAL_RES);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateCacheUI() {
        try {
            cacheTextViews[0].setText(formatFileSize(systemData.totalCache));
            cacheTextViews[1].setText(formatFileSize(systemData.usedCache));
            cacheTextViews[2].setText(formatFileSize(systemData.availCache));

            // The ternary guards the division, so a zero total gives 0.00% instead of a division
            // by zero.
            double percentageDouble = systemData.totalCache > 0 ?
                    (systemData.usedCache / (double) systemData.totalCache) * 100 : 0;
            cacheTextViews[3].setText(String.format("%.2f", percentageDouble) + "%");

            int percentage = (int) percentageDouble;
            int totalMB = (int) (systemData.totalCache / 1024 / 1024);
            int usedMB = (int) (systemData.usedCache / 1024 / 1024);

            // When the total is 0, the texts just written are replaced with N/A, and the method
            // returns before the bar color and the alert are updated.
            if (systemData.totalCache == 0) {
                cacheTextViews[0].setText("N/A");
                cacheTextViews[1].setText("N/A");
                cacheTextViews[2].setText("N/A");
                cacheTextViews[3].setText("0.00%");
                sysCacheProgressBar.setProgress(0);
                // Hide cache alert when cache info is not available
                if (alertCache != null) {
                    alertCache.setVisibility(View.GONE);
                }
                return;
            }

            // Uses the same thresholds and color order as the other usage bars, with the
            // cache-high alert shown at 80% or more.
            updateProgressBar(
                    sysCacheProgressBar,
                    cacheTextViews[3],
                    totalMB,
                    usedMB,
                    percentage,
                    ProgressColors.LEVEL_DANGER_RES,
                    ProgressColors.LEVEL_CRITICAL_RES,
                    ProgressColors.LEVEL_WARNING_RES,
                    ProgressColors.LEVEL_GOOD_RES,
                    ProgressColors.LEVEL_EXCELLENT_RES,
                    90, 80, 70, 60
            );

            // Update cache alert
            updateAlertText(alertCache, percentage, 80, true,
                    R.string.text_alert_cache_high, ProgressColors.LEVEL_CRITICAL_RES);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void updateCpuUI() {
        try {
            // Shows the raw /proc/cpuinfo text unchanged, or nothing if the read failed.
            cpuInfoTextView.setText(systemData.cpuInfo);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void updateSystemInfoUI() {
        try {
            systemInfoTextViews[0].setText(systemData.brand);
            systemInfoTextViews[1].setText(systemData.manufacturer);
            systemInfoTextViews[2].setText(systemData.model);
            systemInfoTextViews[3].setText(systemData.version);
            systemInfoTextViews[4].setText(systemData.sdk);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void updateNetworkInfoUI() {
        try {
            networkInfoTextViews[0].setText(systemData.netType);
            networkInfoTextViews[1].setText(systemData.netSubType);
            networkInfoTextViews[2].setText(systemData.netLocal);
            // Writes whatever publicIp holds at this moment, which on the first load is the empty
            // default, because the fetch is posted one second later.
            networkInfoTextViews[3].setText(systemData.publicIp);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void updateScreenInfoUI() {
        try {
            // On Android 11 and later, the usable size is the window bounds minus the system bar
            // insets, whether or not the bars are visible. For example, bounds of 1080x2400 with a
            // 63 px top and a 126 px bottom inset give 1080*2211. The density comes from the
            // system resources, not the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics metrics = requireActivity().getWindowManager().getCurrentWindowMetrics();
                Insets systemBarInsets = metrics.getWindowInsets().getInsetsIgnoringVisibility(
                        WindowInsets.Type.systemBars()
                );

                Rect bounds = metrics.getBounds();
                int usableWidth = bounds.width() - systemBarInsets.left - systemBarInsets.right;
                int usableHeight = bounds.height() - systemBarInsets.top - systemBarInsets.bottom;
                int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;

                screenInfoTextViews[0].setText(usableWidth + "*" + usableHeight);
                screenInfoTextViews[1].setText(String.valueOf(densityDpi));
            } else {
                // Below Android 11 the older getDefaultDisplay and getMetrics path is used,
                // reporting the pixel size and densityDpi from DisplayMetrics.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                final Display display = requireActivity().getWindowManager().getDefaultDisplay();
                display.getMetrics(displayMetrics);

                screenInfoTextViews[0].setText(displayMetrics.widthPixels + "*" + displayMetrics.heightPixels);
                screenInfoTextViews[1].setText(String.valueOf(displayMetrics.densityDpi));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }


    /* =========================================================
     * UI Helper Methods
     * ========================================================= */
    private void updateProgressBar(ProgressBar progressBar, TextView percentageText,
                                   int maxValue, int currentValue, int usagePercentage,
                                   int colorRes1, int colorRes2, int colorRes3, int colorRes4,
                                   int colorRes5, int threshold1, int threshold2, int threshold3, int threshold4) {
        try {
            // The max is set before the progress so that setProgress is clamped against the new
            // range and not against the old max.
            progressBar.setMax(maxValue);

            // Pick the color of the highest threshold reached
            int selectedColorRes;
            // The checks run from threshold1 downward and the first match wins, so callers must
            // pass the thresholds in descending order. A value below threshold4 gets colorRes5.
            if (usagePercentage >= threshold1) {
                selectedColorRes = colorRes1;
            } else if (usagePercentage >= threshold2) {
                selectedColorRes = colorRes2;
            } else if (usagePercentage >= threshold3) {
                selectedColorRes = colorRes3;
            } else if (usagePercentage >= threshold4) {
                selectedColorRes = colorRes4;
            } else {
                selectedColorRes = colorRes5;
            }

            // Get the actual color
            int color = androidx.core.content.ContextCompat.getColor(requireContext(), selectedColorRes);

            // Load the progress drawable
            LayerDrawable layerDrawable = (LayerDrawable)
                    ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_dynamic);

            if (layerDrawable != null) {
                // mutate() gives this drawable its own state, so setting a color on one bar does
                // not change other bars loaded from the same resource.
                layerDrawable = (LayerDrawable) layerDrawable.mutate();

                // Update progress layer color
                ClipDrawable progressClip = (ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress);
                // The color is applied only when the progress layer is a ClipDrawable wrapping a
                // GradientDrawable; otherwise the layer keeps its original color.
                if (progressClip != null && progressClip.getDrawable() instanceof GradientDrawable) {
                    GradientDrawable progressDrawable = (GradientDrawable) progressClip.getDrawable();
                    progressDrawable.setColor(color);
                }

                progressBar.setProgressDrawable(layerDrawable);
            }

            // The percentage label gets the same color as the bar, so the text and the fill always
            // match.
            percentageText.setTextColor(color);
            progressBar.setProgress(currentValue);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private String formatFileSize(long size) {
        try {
            // The formatted size follows the activity's locale. requireActivity throws when the
            // fragment is detached, and that case returns "NA" like any other failure.
            return Formatter.formatFileSize(requireActivity(), size);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return "NA";
        }
    }

    /**
     * Maps BatteryManager health codes to localized strings. Any code not listed, including
     * unknown, falls through to the unknown string.
     */
    private String getBatteryHealthString(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return mContext.getString(R.string.text_bat_stat_good);
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return mContext.getString(R.string.text_bat_stat_over_heat);
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return mContext.getString(R.string.text_bat_stat_over_volt);
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return mContext.getString(R.string.text_bat_stat_dead);
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return mContext.getString(R.string.text_bat_stat_failure);
            default:
                return mContext.getString(R.string.text_bat_stat_unknown);
        }
    }

    /**
     * Maps charge status codes in the same way, with any other code shown as unknown.
     */
    private String getBatteryStatusString(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return mContext.getString(R.string.text_bat_stat_charg);
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return mContext.getString(R.string.text_bat_stat_discharg);
            case BatteryManager.BATTERY_STATUS_FULL:
                return mContext.getString(R.string.text_bat_stat_full);
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return mContext.getString(R.string.text_bat_stat_not_charg);
            default:
                return mContext.getString(R.string.text_bat_stat_unknown);
        }
    }
    /**
     * Updates text content and visibility of an alert TextView based on value condition
     */
    private void updateAlertText(TextView alertTextView, int value, int threshold,
                                 boolean showWhenAbove, int alertTextRes, int alertColorRes) {
        // A null view is ignored, so a layout without an alert row still updates its bar.
        if (alertTextView == null) return;

        // Both comparisons are inclusive. A battery at exactly 20 shows the low alert, and RAM
        // usage at exactly 80 shows the high alert.
        boolean shouldShow = showWhenAbove ? (value >= threshold) : (value <= threshold);

        if (shouldShow) {
            int color = androidx.core.content.ContextCompat.getColor(requireContext(), alertColorRes);
            alertTextView.setText(getString(alertTextRes));
            alertTextView.setTextColor(color);
            // Sets the info icon as the start drawable before tinting it, so the icon is present
            // every time the alert is shown.
            alertTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_info_24px, 0, 0, 0);
            // Apply tint to the drawable
            if (alertTextView.getCompoundDrawablesRelative()[0] != null) {
                alertTextView.getCompoundDrawablesRelative()[0].setTint(color);
            }
            alertTextView.setVisibility(View.VISIBLE);
        } else {
            alertTextView.setVisibility(View.GONE);
        }
    }

    // === Read CPU info from /proc/cpuinfo ===
    private String readCpuInfo() {
        ProcessBuilder cmd;
        String result = "";

        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            cmd = new ProcessBuilder(args);

            // Runs cat as a child process and reads its standard output. Only IOException is
            // caught, in which case the empty result is returned.
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[4096];
            StringBuilder sb = new StringBuilder();
            int read;
            // Reads in 4096-byte chunks until end of stream (-1), decoding each chunk with the
            // platform default charset.
            while ((read = in.read(re)) != -1) {
                sb.append(new String(re, 0, read));
            }
            in.close();
            result = sb.toString();
        } catch (IOException ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
        return result;
    }
    // === All non-loopback IPv4 addresses, comma separated, or null if none ===
    public static String getNetAddressInfo() {
        // Static helper that walks every interface and address and keeps non-loopback addresses
        // whose text has no colon, which excludes IPv6. Two qualifying addresses A and B give "A,
        // B" in enumeration order. An empty result or a SocketException gives null.
        try {
            StringBuilder sb = new StringBuilder();
            int count = 0;
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress mInetAddress = enumIpAddr.nextElement();
                    if (!mInetAddress.isLoopbackAddress()) {
                        String ip = mInetAddress.getHostAddress();
                        if (ip != null && !ip.contains(":")) {
                            // The separator is written only before the second and later addresses,
                            // so the list never starts or ends with a comma.
                            if (count > 0) {
                                sb.append(", ");  // Separate multiple addresses
                            }
                            sb.append(ip);
                            count++;
                        }
                    }
                }
            }
            String result = sb.toString();
            return TextUtils.isEmpty(result) ? null : result;  // Null if empty
        } catch (SocketException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return null;
    }

    /**
     * Returns total memory, available memory and the low-memory threshold in bytes, in that order;
     * collectMemoryData reads indexes 0 and 1.
     */
    private long[] getSimpleRamInfo(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return new long[]{memInfo.totalMem, memInfo.availMem, memInfo.threshold};
    }


    /* =========================================================
     * Battery Receiver
     * ========================================================= */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Runs on the main thread after onStart registers it, so the views from initializeViews
        // already exist. It can fire before the asynchronous load finishes, because it writes
        // battery data and updates the battery views directly.
        @Override
        public void onReceive(Context context, Intent batteryStatus) {
            // Get battery level from BatteryManager for accuracy
            updateBatteryData(batteryStatus);
            updateBatteryUI();
        }
    };
    /**
     * The capacity property is read first. A negative result triggers the fallback to the intent
     * extras, computing level*100/scale, so a level of 45 with a scale of 50 gives 90. A scale of
     * 0 or less uses the level as is.
     */
    private void updateBatteryData(Intent batteryStatus) {
        try {
            // Get battery level
            BatteryManager bm = (BatteryManager)mContext.getSystemService(Context.BATTERY_SERVICE);
            int batLevel;
            batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            if (batLevel < 0) {
                // Fallback to intent extras
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                batLevel = (scale > 0) ? (level * 100 / scale) : level;
            }

            systemData.battLevelInt = batLevel;
            systemData.battLevel = batLevel + "%";

            // Update other battery info
            int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // The temperature extra is in tenths of a degree Celsius: 315 gives 31.5 ℃ and
            // 31.5*1.8+32 = 88.7 ℉. A missing extra defaults to 0, which is shown as 0 ℃ and 32 ℉.
            double temp_c = temperature / 10.0;
            double temp_f = (temp_c * 1.8) + 32;
            systemData.temperature = nf.format(temp_c) + "℃";
            systemData.temperatureF = nf.format(temp_f) + "℉";

            // The health and status extras default to the unknown codes when they are missing,
            // which the helpers map to the unknown string.
            int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH,
                    BatteryManager.BATTERY_HEALTH_UNKNOWN);
            systemData.battHealth = getBatteryHealthString(health);

            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            systemData.battStatus = getBatteryStatusString(status);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /* =========================================================
     * Helper Methods
     * ========================================================= */
    private void logLoadTime() {
        // Converts milliseconds to seconds with millisecond precision, so 1234 ms is logged as
        // 1.234.
        double executionTime = (System.currentTimeMillis() - startTime) / 1000.0;
        Logger.d(LOG_TAG1, LOG_TAG2, "LOADING TIME : " + executionTime);
    }

    /**
     * Required by View.OnClickListener; the body is empty, so clicks sent here do nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
