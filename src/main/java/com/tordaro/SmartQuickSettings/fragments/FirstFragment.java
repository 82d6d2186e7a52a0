/*
 * Builds the quick-settings screen. It shows one row per device setting: Wi-Fi, mobile data,
 * Bluetooth, airplane mode, ringer, vibrate, rotation, location, brightness and sync.
 * onViewCreated wraps each row's views in a SettingViewHolder, routes their clicks to onClick and
 * posts MSG_INIT_CONTROLLERS to a main-looper handler, which creates the controllers. Each
 * onResume starts backgroundTask, whose io-thread callable posts MSG_UPDATE_UI back to that
 * handler. Because the init message was queued earlier, the controllers exist before
 * updateAllUIStates binds and refreshes the rows. A toggle tap tries to apply the tapped state and
 * then redraws the row through updateToggleState, or opens a system settings screen instead; each
 * toggle handler also schedules a delayed widget refresh.
 */
package com.tordaro.SmartQuickSettings.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.google.android.ump.UserMessagingPlatform;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.activities.AlertDialogActivity;
import com.tordaro.SmartQuickSettings.classes.ColorPickerDialog;
import com.tordaro.SmartQuickSettings.classes.ControllerAirplane;
import com.tordaro.SmartQuickSettings.classes.ControllerBluetooth;
import com.tordaro.SmartQuickSettings.classes.ControllerGps;
import com.tordaro.SmartQuickSettings.classes.ControllerRotation;
import com.tordaro.SmartQuickSettings.classes.ControllerSync;
import com.tordaro.SmartQuickSettings.classes.ControllerWifi;
import com.tordaro.SmartQuickSettings.classes.DataConManager;
import com.tordaro.SmartQuickSettings.utils.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.utils.CommonUtils;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.utils.IntentUtils;
import com.tordaro.SmartQuickSettings.utils.Logger;
import com.tordaro.SmartQuickSettings.utils.SmartAppsUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

public class FirstFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String LOG_TAG1 = "FirstFragment";
    private static final String LOG_TAG2 = "QuickSettings";
    
    // Menu item IDs
    private static final int MENU_CHANGE_BG_COLOR = 2;
    /**
     * Item IDs added in onCreateMenu and matched again in onMenuItemSelected; the two places must
     * use the same constants, and the values only need to be distinct from each other.
     */
    private static final int MENU_SET_NOTIFICATION = 1006;
    private static final int MENU_APP_INFO = 7778;
    private static final int MENU_APP_SHARE = 300;
    private static final int MENU_PRIVACY_OPTION = 1119;
    private static final int MENU_ALL_SETTINGS = 8889;

    // Message constants
    private static final int MSG_INIT_CONTROLLERS = 1;
    /**
     * Codes handled by firstMyHandler: MSG_INIT_CONTROLLERS builds the controllers and
     * MSG_UPDATE_UI refreshes every row, so the second must never be handled before the first has
     * run.
     */
    private static final int MSG_UPDATE_UI = 2;

    // Data connection manager
    private DataConManager mDataConManager;
    /**
     * Assigned in initializeControllers together with mDataConManager, then read by the ringer and
     * vibrate update and toggle methods.
     */
    private AudioManager mAudioManager;

    // Class members
    private Context mContext;
    /**
     * Cached copy of PREFERENCE_BACKGROUND_COLOR, reloaded in onResume and in changeTextColor and
     * passed to the color picker as its starting color.
     */
    private int preferenceBackgroundColor;

    // Google Mobile Ads
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Created lazily inside the post block in onStart and reused across later starts; it stays
     * null until then, which is why onResume, onPause and onDestroy check it first.
     */
    private AdmobBannerManager bannerAdManager;

    // AdMob Banner Ad
    private FrameLayout adContainerView;

    // Rx Java
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    // Preferences
    private SharedPreferences prefsDefault;

    // Permission
    private boolean canSystemWritePermission;

    // UI Components - one view holder per setting row
    private LinearLayout mainLayout;
    
    /**
     * Filled in initializeViews; every later method dereferences these holders directly, so they
     * must be built before any click, menu or handler work touches them.
     */
    private SettingViewHolder wifiViews;
    private SettingViewHolder mobileDataViews;
    private SettingViewHolder bluetoothViews;
    private SettingViewHolder airplaneViews;
    private SettingViewHolder ringerViews;
    private SettingViewHolder vibrateViews;
    private SettingViewHolder rotationViews;
    private SettingViewHolder gpsViews;
    private SettingViewHolder brightViews;
    private SettingViewHolder syncViews;

    // Controller Classes
    private ControllerAirplane mControllerAirplane;
    /**
     * Created when the first handler message runs and set to null in onDestroy; if one constructor
     * throws, that field and those after it stay null, and callers rely on their surrounding try
     * blocks to log the failure.
     */
    private ControllerBluetooth mControllerBluetooth;
    private ControllerGps mControllerGps;
    private ControllerRotation mControllerRotation;
    private ControllerSync mControllerSync;
    private ControllerWifi mControllerWifi;

    // Handler for UI updates
    private final Handler firstMyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.d(LOG_TAG1, LOG_TAG2, "mHandler handleMessage() : message.what = " + msg.what);
            // Any other message code falls through the switch and is ignored.
            switch (msg.what) {
                case MSG_INIT_CONTROLLERS:
                    initializeControllers();
                    break;
                case MSG_UPDATE_UI:
                    updateAllUIStates();
                    break;
            }
        }
    };

    // View Click Listener for Toolbar Buttons
    private final View.OnClickListener viewOnClickListener = view -> {
        // Each toolbar button replaces the fragment container with a fresh instance, so pressing
        // the first button on this screen also recreates FirstFragment and loses its current view
        // state.
        int viewId = view.getId();
        
        if (viewId == R.id.buttonMain01) {
            navigateToFragment(new FirstFragment(), "FirstFragment");
        } else if (viewId == R.id.buttonMain02) {
            navigateToFragment(new SecondFragment(), "SecondFragment");
        } else if (viewId == R.id.buttonMain03) {
            navigateToFragment(new ThirdFragment(), "ThirdFragment");
        } else {
            // Reached only if this listener is attached to a view other than the three toolbar
            // buttons wired in initializeViews.
            CommonUtils.showToastMsg(mContext, "Cannot find any event handling for this button clicked!");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        // The application context is kept rather than the activity, so this field can be used for
        // preferences and toasts without holding a reference to the activity.
        mContext = requireContext().getApplicationContext();

        // Initialize AdMob
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        
        // The consent callback only logs: an error is logged with its code and message, and
        // canRequestAds is checked afterwards in every case, so a consent failure does not stop
        // the screen from loading; ads themselves are requested later through bannerAdManager in
        // onStart.
        googleMobileAdsConsentManager.gatherConsent(requireActivity(), consentError -> {
            if (consentError != null) {
                Logger.d(LOG_TAG1, LOG_TAG2, "gatherConsent() ADS UMP SDK:동의 얻지 못함 - " + String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
            }
            
            if (googleMobileAdsConsentManager.canRequestAds()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "gatherConsent() ADS UMP SDK:동의 얻음->" + googleMobileAdsConsentManager.canRequestAds());
            }
        });
    }

    /**
     Inflate the layout for this fragment
     This is called immediately after {@link #onCreate(Bundle)}.
     onCreateView() 메소드는 사용자 인터페이스와 관련된 작업을 수행하는 곳이다.
     자신이따로 정의한 레이아웃을 반환하면 된다.
     이때 반드시 매개변수로 제공되는 LayoutInflater 객체를 이용해서
     레이아웃을 검색해야 한다.
     프래그먼트 사용자 인터페이스인 View 객체를 반환하고,
     UI 와 관련 없는 Fragment 의 경우 null 을 리턴한다.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_first, container, false);
    }

    /**
     Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     onViewCreated() 는 OnCreateView() 에 의해 반환된 뷰가
     생성된 직후에 호출되는 콜백 메소드다.
     첫번째 매개변수로 방금 막 생성된 뷰가 전달되므로 생성된 뷰를
     참조할 수 있다.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        // Initialize menu
        setupMenu();

        // Must be set before the menu is created and before onStart and onResume run, since all of
        // them read prefsDefault without a null check.
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Initialize views
        initializeViews(view);
        setupClickListeners();

        // Start controller initialization
        firstMyHandler.sendEmptyMessage(MSG_INIT_CONTROLLERS);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        
        // Show notice popup if needed
        String doNotOpen = prefsDefault.getString("PREFERENCE_APP_INFO_DO_NOT_OPEN", "N");
        long doNotOpenCheckDate = prefsDefault.getLong("PREFERENCE_APP_INFO_DO_NOT_OPEN_CHECK_DATE", 0);
        long todayDate = System.currentTimeMillis();
        
        if ("N".equals(doNotOpen) && todayDate > doNotOpenCheckDate) {
            Intent alertIntent = new Intent(requireContext(), AlertDialogActivity.class);
            startActivity(alertIntent);
        }

        // Load ads after view is ready
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(this, adContainerView, 
                        "ca-app-pub-0000000000000000/0000000000"
                        );
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        
        // Firebase analytics
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_FirstFragment", "QS_FirstFragment");

        // Update navigation
        ((MainActivity) requireContext()).setActionBarTitleNum(0);
        ((MainActivity) requireContext()).setNavigationView(0);

        // Check permissions
        try {
            // The result is only logged here; if canWrite throws, the field keeps its previous
            // value, which is false on the first resume.
            canSystemWritePermission = Settings.System.canWrite(requireContext());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume() canSystemWritePermission:" + canSystemWritePermission);

        // Apply background color
        preferenceBackgroundColor = prefsDefault.getInt("PREFERENCE_BACKGROUND_COLOR", Color.WHITE);
        // Any failure while painting the background or titles is logged, so the rest of onResume
        // (the state refresh and the ad resume) still runs.
        try {
            mainLayout.setBackgroundColor(preferenceBackgroundColor);
            changeTextColor();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        //UI 상태를 체크하고 업데이트한다.
        try {
			// Starts the asynchronous path that ends in updateAllUIStates on the main thread, so
			// every row is re-read each time the screen comes back to the foreground.
			backgroundTask();
		} catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
		}

        // Resume ad if available
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        
        // Pause banner ad
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        
        // Pause controllers
        try {
            // Pause callbacks go to the Bluetooth, Wi-Fi and airplane controllers here; all six
            // controllers receive the matching resume call in resumeControllers.
            mControllerBluetooth.doOnActivityPause();
            mControllerWifi.doOnActivityPause();
            mControllerAirplane.doOnActivityPause();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        
        // Destroy banner ad
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
        
        // Clear resources
        compositeDisposable.clear();
        
        // Dropping the controller references after destruction lets them be collected together
        // with the views they were bound to.
        mControllerBluetooth = null;
        mControllerWifi = null;
        mControllerGps = null;
        mControllerRotation = null;
        mControllerAirplane = null;
        mControllerSync = null;
        
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     Toggle controls change the setting, row and "more" controls open the matching system settings screen
     @param v view object
     */
    @Override
    public void onClick(View v) {
        // Dispatch rule: a tap on a row's RadioGroup or on either of its radio buttons goes to
        // that row's toggle handler, while a tap on the row container or its more icon opens the
        // related system screen. Location and sync have no toggle handler, so every one of their
        // views opens settings. The ringer and vibrate custom icons open their own dedicated
        // screens.
        int viewId = v.getId();

        if (viewId == R.id.toggleSettingWifi || viewId == R.id.toggleSettingWifiOn || viewId == R.id.toggleSettingWifiOff) {
            handleWifiToggle();
        } else if (viewId == R.id.linearWifi || viewId == R.id.imageMoreWifi) {
            openSettings(IntentUtils.INTENT_WIFI_SETTINGS);
        } else if (viewId == R.id.toggleSettingMobileData || viewId == R.id.toggleSettingMobileDataOn || viewId == R.id.toggleSettingMobileDataOff) {
            handleMobileDataToggle();
        } else if (viewId == R.id.linearMobileData || viewId == R.id.imageMoreMobileData) {
            openSettings(IntentUtils.INTENT_WIRELESS_SETTINGS);
        } else if (viewId == R.id.toggleSettingBluetooth || viewId == R.id.toggleSettingBluetoothOn || viewId == R.id.toggleSettingBluetoothOff) {
            handleBluetoothToggle();
        } else if (viewId == R.id.linearBluetooth || viewId == R.id.imageMoreBluetooth) {
            openSettings(IntentUtils.INTENT_BLUETOOTH_SETTINGS);
        } else if (viewId == R.id.toggleSettingAirplane || viewId == R.id.toggleSettingAirplaneOn || viewId == R.id.toggleSettingAirplaneOff) {
            handleAirplaneToggle();
        } else if (viewId == R.id.linearAirplane || viewId == R.id.imageMoreAirplane) {
            openSettings(IntentUtils.INTENT_AIRPLANE_MODE_SETTINGS);
        } else if (viewId == R.id.toggleSettingRinger || viewId == R.id.toggleSettingRingerOn || viewId == R.id.toggleSettingRingerOff) {
            handleRingerToggle();
        } else if (viewId == R.id.linearRinger || viewId == R.id.imageMoreRinger) {
            openSettings(IntentUtils.INTENT_SOUND_SETTINGS);
        } else if (viewId == R.id.imageCustomRinger) {
            openSettings(IntentUtils.INTENT_RINGER_SETTINGS);
        } else if (viewId == R.id.toggleSettingVibrate || viewId == R.id.toggleSettingVibrateOn || viewId == R.id.toggleSettingVibrateOff) {
            handleVibrateToggle();
        } else if (viewId == R.id.linearVibrate || viewId == R.id.imageMoreVibrate) {
            openSettings(IntentUtils.INTENT_SOUND_SETTINGS);
        } else if (viewId == R.id.imageCustomVibrate) {
            openSettings(IntentUtils.INTENT_VIBRATE_SETTINGS);
        } else if (viewId == R.id.toggleSettingRotation || viewId == R.id.toggleSettingRotationOn || viewId == R.id.toggleSettingRotationOff) {
            handleRotationToggle();
        } else if (viewId == R.id.linearRotation || viewId == R.id.imageMoreRotation) {
            openSettings(IntentUtils.INTENT_DISPLAY_SETTINGS);
        } else if (viewId == R.id.linearGps || viewId == R.id.toggleSettingGps || viewId == R.id.toggleSettingGpsOn || viewId == R.id.toggleSettingGpsOff || viewId == R.id.imageMoreGps) {
            openSettings(IntentUtils.INTENT_LOCATION_SOURCE_SETTINGS);
        } else if (viewId == R.id.toggleSettingBright || viewId == R.id.toggleSettingBrightOn || viewId == R.id.toggleSettingBrightOff) {
            handleBrightnessToggle();
        } else if (viewId == R.id.linearBright || viewId == R.id.imageMoreBright) {
            openSettings(IntentUtils.INTENT_BRIGHT_SETTINGS);
        } else if (viewId == R.id.linearSync || viewId == R.id.toggleSettingSync || viewId == R.id.toggleSettingSyncOn || viewId == R.id.toggleSettingSyncOff || viewId == R.id.imageMoreSync) {
            openSettings(IntentUtils.INTENT_SYNC_SETTINGS);
        }
    }

    /**
     * replace is committed without addToBackStack, so Back does not return to the previous
     * fragment; exceptions from the transaction, such as committing after state was saved, are
     * logged instead of thrown.
     */
    private void navigateToFragment(Fragment fragment, String tag) {
        try {
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment, tag)
                    .commit();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Each call posts its own delayed runnable on the main looper, so several quick toggles queue
     * several refreshes that each update all four widgets. A failing widget update stops the ones
     * after it in that run but is only logged.
     */
    public void RefreshHomeScreenWidget(Context context){
        Logger.d(LOG_TAG1, LOG_TAG2, "RefreshHomeScreenWidget()");
        // wait 5 sec before refreshing the widgets
        Handler myHandler = new Handler(Looper.getMainLooper());
        myHandler.postDelayed(() -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "RefreshHomeScreenWidget() 2");

            // update Home-Screen Widget and other widgets
            try {
                CommonUtils.updateWidget01(context);
                CommonUtils.updateWidget02(context);
                CommonUtils.updateWidget03(context);
                CommonUtils.updateFavoritesWidget(context);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }, 5000L);
    }

    /**
     * fromCallable runs checkStatusSettings on an io thread, and the result is delivered on the
     * main thread, where it is only logged. The real UI work happens when the handler processes
     * the message the callable sends. The disposable is stored so onDestroy can cancel it.
     */
    private void backgroundTask() {
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTask() starting");

            compositeDisposable.add(
                    Observable.fromCallable(() -> {
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTask() executing");
                                return checkStatusSettings();
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    result -> Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTask() completed"),
                                    error -> Logger.e(LOG_TAG1, LOG_TAG2, (Exception) error)
                            )
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Runs on the io thread and does no UI work itself; it only hands the update over to the
     * main-thread handler. The constant "Y" is returned because an RxJava 3 fromCallable must
     * produce a non-null value, and a null would surface as an error in the subscriber.
     */
    private String checkStatusSettings() {
        Logger.d(LOG_TAG1, LOG_TAG2, "checkStatusSettings()");

        firstMyHandler.sendEmptyMessage(MSG_UPDATE_UI);

        return "Y";
    }
    private void initializeViews(View view) {
        // mainLayout receives the chosen background color in onResume and after the color picker
        // closes.
        mainLayout = view.findViewById(R.id.main_layout);
        
        // Initialize all setting rows with their components
        wifiViews = new SettingViewHolder(view, R.id.linearWifi, R.id.imageLogoWifi, R.id.textTitleWifi,
                R.id.toggleSettingWifi, R.id.toggleSettingWifiOff, R.id.toggleSettingWifiOn,
                R.id.textDetailWifi, R.id.imageMoreWifi);
        
        mobileDataViews = new SettingViewHolder(view, R.id.linearMobileData, R.id.imageLogoMobileData, R.id.textTitleMobileData,
                R.id.toggleSettingMobileData, R.id.toggleSettingMobileDataOff, R.id.toggleSettingMobileDataOn,
                R.id.textDetailMobileData, R.id.imageMoreMobileData);
        
        bluetoothViews = new SettingViewHolder(view, R.id.linearBluetooth, R.id.imageLogoBluetooth, R.id.textTitleBluetooth,
                R.id.toggleSettingBluetooth, R.id.toggleSettingBluetoothOff, R.id.toggleSettingBluetoothOn,
                R.id.textDetailBluetooth, R.id.imageMoreBluetooth);
        
        airplaneViews = new SettingViewHolder(view, R.id.linearAirplane, R.id.imageLogoAirplane, R.id.textTitleAirplane,
                R.id.toggleSettingAirplane, R.id.toggleSettingAirplaneOff, R.id.toggleSettingAirplaneOn,
                R.id.textDetailAirplane, R.id.imageMoreAirplane);
        
        rotationViews = new SettingViewHolder(view, R.id.linearRotation, R.id.imageLogoRotation, R.id.textTitleRotation,
                R.id.toggleSettingRotation, R.id.toggleSettingRotationOff, R.id.toggleSettingRotationOn,
                R.id.textDetailRotation, R.id.imageMoreRotation);
        
        gpsViews = new SettingViewHolder(view, R.id.linearGps, R.id.imageLogoGps, R.id.textTitleGps,
                R.id.toggleSettingGps, R.id.toggleSettingGpsOff, R.id.toggleSettingGpsOn,
                R.id.textDetailGps, R.id.imageMoreGps);
        
        brightViews = new SettingViewHolder(view, R.id.linearBright, R.id.imageLogoBright, R.id.textTitleBright,
                R.id.toggleSettingBright, R.id.toggleSettingBrightOff, R.id.toggleSettingBrightOn,
                R.id.textDetailBright, R.id.imageMoreBright);
        
        syncViews = new SettingViewHolder(view, R.id.linearSync, R.id.imageLogoSync, R.id.textTitleSync,
                R.id.toggleSettingSync, R.id.toggleSettingSyncOff, R.id.toggleSettingSyncOn,
                R.id.textDetailSync, R.id.imageMoreSync);
        
        // Ringer and vibrate use the ten-argument constructor, whose extra custom icon ID comes
        // before the more-icon ID, unlike the eight-argument form.
        ringerViews = new SettingViewHolder(view, R.id.linearRinger, R.id.imageLogoRinger, R.id.textTitleRinger,
                R.id.toggleSettingRinger, R.id.toggleSettingRingerOff, R.id.toggleSettingRingerOn,
                R.id.textDetailRinger, R.id.imageCustomRinger, R.id.imageMoreRinger);
        
        vibrateViews = new SettingViewHolder(view, R.id.linearVibrate, R.id.imageLogoVibrate, R.id.textTitleVibrate,
                R.id.toggleSettingVibrate, R.id.toggleSettingVibrateOff, R.id.toggleSettingVibrateOn,
                R.id.textDetailVibrate, R.id.imageCustomVibrate, R.id.imageMoreVibrate);
        
        // Initialize toolbar buttons
        Button button01 = view.findViewById(R.id.buttonMain01);
        Button button02 = view.findViewById(R.id.buttonMain02);
        Button button03 = view.findViewById(R.id.buttonMain03);
        
        button01.setOnClickListener(viewOnClickListener);
        button02.setOnClickListener(viewOnClickListener);
        button03.setOnClickListener(viewOnClickListener);
    }

    /**
     * All objects are built with the activity context from requireContext, not mContext. One try
     * wraps them all, so if any constructor throws, the fields after it remain null and the later
     * calls in updateAllUIStates fail inside its own try.
     */
    private void initializeControllers() {
        try {
            mControllerBluetooth = new ControllerBluetooth(requireContext());
            mControllerWifi = new ControllerWifi(requireContext());
            mControllerGps = new ControllerGps(requireContext());
            mControllerRotation = new ControllerRotation(requireContext());
            mControllerAirplane = new ControllerAirplane(requireContext());
            mControllerSync = new ControllerSync(requireContext());
            mDataConManager = new DataConManager(requireContext());
            mAudioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
    
    /**
     * Each holder needs its container, toggle, both radio buttons and more icon present;
     * findViewById returns null for an ID absent from the layout, and setupViewHolderListeners
     * would then throw.
     */
    private void setupClickListeners() {
        setupViewHolderListeners(wifiViews);
        setupViewHolderListeners(mobileDataViews);
        setupViewHolderListeners(bluetoothViews);
        setupViewHolderListeners(airplaneViews);
        
        // Ringer row has an additional custom button
        setupViewHolderListeners(ringerViews);
        // The custom icon is wired only when the lookup found it, so a layout without it leaves
        // the rest of the row working.
        if (ringerViews.custom != null) {
            ringerViews.custom.setOnClickListener(this);
        }
        
        // Vibrate row has an additional custom button
        setupViewHolderListeners(vibrateViews);
        if (vibrateViews.custom != null) {
            vibrateViews.custom.setOnClickListener(this);
        }
        
        setupViewHolderListeners(rotationViews);
        setupViewHolderListeners(gpsViews);
        setupViewHolderListeners(brightViews);
        setupViewHolderListeners(syncViews);
    }
    
    /**
     * Listens on both the RadioGroup and its buttons; a radio button tap reaches onClick with the
     * button's own ID, which onClick maps to the same toggle handler as the group ID.
     */
    private void setupViewHolderListeners(SettingViewHolder holder) {
        holder.container.setOnClickListener(this);
        holder.toggle.setOnClickListener(this);
        holder.toggleOff.setOnClickListener(this);
        holder.toggleOn.setOnClickListener(this);
        holder.more.setOnClickListener(this);
    }
    
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first means that when the menu is rebuilt, the items below are not
                // added a second time.
                menu.clear();
                try {
                    // Only this item asks to sit in the action bar as an icon when there is room;
                    // the rest use default placement.
                    MenuItem item020 = menu.add(Menu.NONE, MENU_ALL_SETTINGS, 0, getString(R.string.main_menu_16));
                    item020.setIcon(R.drawable.ic_list_alt_24px);
                    item020.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                    menu.add(Menu.NONE, MENU_CHANGE_BG_COLOR, 0, CommonUtils.stringFirstUpper(getString(R.string.text_change_app_bg)));

                    notificationMenuItem = menu.add(Menu.NONE, MENU_SET_NOTIFICATION, 0, CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut)));
                    notificationMenuItem.setCheckable(true);

                    menu.add(Menu.NONE, MENU_APP_INFO, 0, CommonUtils.stringFirstUpper(getString(R.string.text_quick_info)));
                    menu.add(Menu.NONE, MENU_APP_SHARE, 0, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));

                    // About privacy options menu item
                    if(googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                        menu.add(Menu.NONE, MENU_PRIVACY_OPTION, 0, CommonUtils.stringFirstUpper(getString(R.string.text_privacy_set)));
                    }

                    // The item is checked when the stored value is "2", which is also the default,
                    // so it appears checked before the preference was ever written.
                    String statusbarIntegration = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
                    notificationMenuItem.setChecked("2".equals(statusbarIntegration));
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == MENU_ALL_SETTINGS) {
                    navigateToFragment(new AllSettingsListFragment(), "AllSettingsListFragment");
                    return true;
                } else if (id == MENU_APP_SHARE) {
                    SmartAppsUtils.linkAppShare(requireContext());
                    return true;
                } else if (id == MENU_CHANGE_BG_COLOR) {
                    changeBackgroundColor();
                    return true;
                } else if (id == MENU_SET_NOTIFICATION) {
                    handleNotificationMenuToggle(menuItem);
                    return true;
                } else if (id == MENU_APP_INFO) {
                    startActivity(new Intent(requireContext(), AlertDialogActivity.class));
                    return true;
                } else if (id == MENU_PRIVACY_OPTION) {
                    showPrivacyOptionsForm();
                    return true;
                }
                // Returning false for unknown IDs lets the activity or other menu providers handle
                // that item.
                return false;
            }
        };

        // With RESUMED, the items are shown only while this fragment's view is resumed, and the
        // provider is removed automatically when the view lifecycle ends.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }
    
    /**
     * The picker opens at the current color. Cancel changes nothing; OK saves the color, updates
     * the cached field, repaints mainLayout and recomputes the title colors. Only
     * CursorIndexOutOfBoundsException is caught here.
     */
    private void changeBackgroundColor() {
        try {
            new ColorPickerDialog(requireContext(), preferenceBackgroundColor,
                new ColorPickerDialog.OnColorPickerListener() {
                    @Override
                    public void onCancel(ColorPickerDialog dialog) {}

                    @Override
                    public void onOk(ColorPickerDialog dialog, int color) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "ColorPickerDialog selected color: " + color);
                        
                        // Save preference
                        SharedPreferences.Editor editor = prefsDefault.edit();
                        editor.putInt("PREFERENCE_BACKGROUND_COLOR", color);
                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once, so the read in changeTextColor that follows already
                        // sees the new color.
                        editor.apply();
                        
                        preferenceBackgroundColor = color;
                        
                        // Change background color
                        mainLayout.setBackgroundColor(color);
                        changeTextColor();
                    }
                }).show();
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
    
    /**
     * Reloads the color from preferences rather than trusting the field. When the helper
     * classifies it as "WHITE", titles turn black; any other result turns them white. Only the row
     * titles change here, since the detail colors are set by updateToggleState.
     */
    private void changeTextColor() {
        preferenceBackgroundColor = prefsDefault.getInt("PREFERENCE_BACKGROUND_COLOR", Color.WHITE);
        String rgbYorN = CommonUtils.RGBToColor(preferenceBackgroundColor);
        
        int textColor = "WHITE".equals(rgbYorN) ? Color.BLACK : Color.WHITE;
        
        // Update all text colors
        wifiViews.title.setTextColor(textColor);
        mobileDataViews.title.setTextColor(textColor);
        bluetoothViews.title.setTextColor(textColor);
        airplaneViews.title.setTextColor(textColor);
        ringerViews.title.setTextColor(textColor);
        vibrateViews.title.setTextColor(textColor);
        rotationViews.title.setTextColor(textColor);
        gpsViews.title.setTextColor(textColor);
        brightViews.title.setTextColor(textColor);
        syncViews.title.setTextColor(textColor);
    }
    
    private void showPrivacyOptionsForm() {
        try {
            UserMessagingPlatform.showPrivacyOptionsForm(
                requireActivity(),
                formError -> {
                    if (formError != null) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "Privacy options form error: " + formError.getMessage());
                    }
                });
        } catch (Exception e) { Logger.e(LOG_TAG1, LOG_TAG2, e); }
    }
    
    /**
     * The order matters: controller views are bound first, then the rows kept by this fragment
     * (mobile data, ringer, vibrate and brightness) are refreshed. An exception at any step skips
     * the steps after it, including the widget refresh, and is only logged.
     */
    private void updateAllUIStates() {
        try {
            // Initialize ControllerWidget buttons
            initializeControllerViews();
            
            checkAllStateAndUpdateUI();
            resumeControllers();
            updateMobileDataUI();
            updateRingerUI();
            updateVibrateUI();
            updateBrightnessUI();
            
            // Refresh home screen widget
            RefreshHomeScreenWidget(requireContext());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
    
    /**
     * Each controller receives one-element arrays holding its row's logo, RadioGroup and detail
     * text; mobile data, ringer, vibrate and brightness are not bound here because this fragment
     * draws those rows itself.
     */
    private void initializeControllerViews() {
        mControllerWifi.initToggleImage(new ImageView[]{wifiViews.logo});
        mControllerWifi.initToggleWidget(new RadioGroup[]{wifiViews.toggle});
        mControllerWifi.initToggleTextView(new TextView[]{wifiViews.detail});
        mControllerBluetooth.initToggleImage(new ImageView[]{bluetoothViews.logo});
        mControllerBluetooth.initToggleWidget(new RadioGroup[]{bluetoothViews.toggle});
        mControllerBluetooth.initToggleTextView(new TextView[]{bluetoothViews.detail});
        mControllerGps.initToggleImage(new ImageView[]{gpsViews.logo});
        mControllerGps.initToggleWidget(new RadioGroup[]{gpsViews.toggle});
        mControllerGps.initToggleTextView(new TextView[]{gpsViews.detail});
        mControllerRotation.initToggleImage(new ImageView[]{rotationViews.logo});
        mControllerRotation.initToggleWidget(new RadioGroup[]{rotationViews.toggle});
        mControllerRotation.initToggleTextView(new TextView[]{rotationViews.detail});
        mControllerAirplane.initToggleImage(new ImageView[]{airplaneViews.logo});
        mControllerAirplane.initToggleWidget(new RadioGroup[]{airplaneViews.toggle});
        mControllerAirplane.initToggleTextView(new TextView[]{airplaneViews.detail});
        mControllerSync.initToggleImage(new ImageView[]{syncViews.logo});
        mControllerSync.initToggleWidget(new RadioGroup[]{syncViews.toggle});
        mControllerSync.initToggleTextView(new TextView[]{syncViews.detail});
    }
    
    /**
     * Currently only the mobile data row is checked at this step.
     */
    private void checkAllStateAndUpdateUI() {
        Logger.d(LOG_TAG1, LOG_TAG2, "checkAllStateAndUpdateUI()");
        updateDataNetworkButtonUI();
    }
    
    private void resumeControllers() {
        mControllerBluetooth.doOnActivityResume();
        mControllerWifi.doOnActivityResume();
        mControllerGps.doOnActivityResume();
        mControllerRotation.doOnActivityResume();
        mControllerAirplane.doOnActivityResume();
        mControllerSync.doOnActivityResume();
    }
    
    /**
     * Sets only the logo and the checked button; the detail text and its color are filled
     * afterwards by updateMobileDataUI in the same update pass.
     */
    private void updateDataNetworkButtonUI() {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateDataNetworkButtonUI()");
        boolean isMobileConnected = mDataConManager.getMobileDataEnabled(requireContext());
        
        mobileDataViews.logo.setImageResource(isMobileConnected ? R.drawable.set_mobile_48px_on : R.drawable.set_mobile_48px_off);
        mobileDataViews.toggle.check(isMobileConnected ? R.id.toggleSettingMobileDataOn : R.id.toggleSettingMobileDataOff);
    }

    /**
     * On Android 10 and later the toggle state is not read at all and the Wi-Fi settings screen
     * opens. Earlier versions read the requested state from the radio button, because a tapped
     * radio button is already checked by the time onClick runs.
     */
    private void handleWifiToggle() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ 버전에서는 설정창을 열고 사용자가 직접 변경하도록 함
                openSettings(IntentUtils.INTENT_WIFI_SETTINGS);
            } else {
                // Android 9 이하에서는 WiFi 제어 로직 사용
                boolean isEnabled = wifiViews.toggleOn.isChecked();
                Logger.d(LOG_TAG1, LOG_TAG2, "WiFi toggle: " + (isEnabled ? "ON" : "OFF"));
                CommonUtils.showToastMsg(requireContext(), getString(isEnabled ? R.string.text_turn_on_wifi : R.string.text_turn_off_wifi));

                // Calls enableWifi or disableWifi depending on the requested state; a false result
                // leaves the row as tapped and opens Wi-Fi settings so the user can make the
                // change there.
                if (isEnabled ? mControllerWifi.enableWifi() : mControllerWifi.disableWifi()) {
                    updateToggleState(wifiViews, isEnabled, R.drawable.set_wifi_48px_on, R.drawable.set_wifi_48px_off,
                            R.string.text_dtl_wifi_on, R.string.text_dtl_wifi_off);
                } else {
                    openSettings(IntentUtils.INTENT_WIFI_SETTINGS);
                }
            }
        } catch (Exception e) {
            // Any exception also falls back to the Wi-Fi settings screen, so a tap always ends
            // either with the setting applied or with a settings screen open.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_WIFI_SETTINGS);
        }

        // Update widget
        RefreshHomeScreenWidget(requireContext());
    }

    /**
     * Bluetooth is never switched from here; every tap opens its settings screen.
     */
    private void handleBluetoothToggle() {
        // 블루투스는 설정창을 열고 사용자가 직접 변경하도록 함
        Logger.d(LOG_TAG1, LOG_TAG2, "Bluetooth toggle clicked - redirecting to settings");
        openSettings(IntentUtils.INTENT_BLUETOOTH_SETTINGS);

        // Update widget
        RefreshHomeScreenWidget(requireContext());
    }

    /**
     * Same pattern as Wi-Fi without the version check: the requested state comes from the On
     * button, a true result from the controller redraws the row, and a false result or an
     * exception opens the airplane mode settings.
     */
    private void handleAirplaneToggle() {
        try {
            boolean isEnabled = airplaneViews.toggleOn.isChecked();
            Logger.d(LOG_TAG1, LOG_TAG2, "Airplane mode toggle: " + (isEnabled ? "ON" : "OFF"));
            CommonUtils.showToastMsg(requireContext(), getString(isEnabled ? R.string.text_turn_on_airplane : R.string.text_turn_off_bluetooth));

            if (isEnabled ? mControllerAirplane.enableAirplane() : mControllerAirplane.disableAirplane()) {
                updateToggleState(airplaneViews, isEnabled, R.drawable.set_flight_48px_on, R.drawable.set_flight_48px_off, R.string.text_dtl_airplane_on, R.string.text_dtl_airplane_off);
            } else {
                openSettings(IntentUtils.INTENT_AIRPLANE_MODE_SETTINGS);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_AIRPLANE_MODE_SETTINGS);
        }

        RefreshHomeScreenWidget(requireContext());
    }

    /**
     * After a successful change, the row is redrawn for the requested state and the controller
     * also updates its own bound button from the re-read rotation state.
     */
    private void handleRotationToggle() {
        try {
            boolean isEnabled = rotationViews.toggleOn.isChecked();
            Logger.d(LOG_TAG1, LOG_TAG2, "Rotation toggle: " + (isEnabled ? "ON" : "OFF"));
            CommonUtils.showToastMsg(requireContext(), getString(isEnabled ? R.string.text_turn_on_rotation : R.string.text_turn_off_rotation));

            if (mControllerRotation.setPhoneRotationState(isEnabled)) {
                updateToggleState(rotationViews, isEnabled, R.drawable.set_rotation_48px_on, R.drawable.set_rotation_48px_off, R.string.text_dtl_rotation_on, R.string.text_dtl_rotation_off);
                mControllerRotation.updatePhoneRotationButtonState(mControllerRotation.isPhoneRotationTurnedOn());
            } else {
                openSettings(IntentUtils.INTENT_DISPLAY_SETTINGS);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_DISPLAY_SETTINGS);
        }

        RefreshHomeScreenWidget(requireContext());
    }

    /**
     * Reads the current mobile data state and draws the whole row, including the detail text that
     * updateDataNetworkButtonUI leaves unchanged.
     */
    private void updateMobileDataUI() {
        try {
            boolean isConnected = mDataConManager.getMobileDataEnabled(requireContext());
            updateToggleState(mobileDataViews, isConnected,
                    R.drawable.set_mobile_48px_on, R.drawable.set_mobile_48px_off,
                    R.string.text_dtl_mobiledata_on, R.string.text_dtl_mobiledata_off);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
    
    /**
     * switchMobileEnableState returning false, or throwing, sends the user to the wireless
     * settings screen instead of redrawing the row.
     */
    private void handleMobileDataToggle() {
        try {
            boolean isEnabled = mobileDataViews.toggleOn.isChecked();
            Logger.d(LOG_TAG1, LOG_TAG2, "Mobile data toggle: " + (isEnabled ? "ON" : "OFF"));
            CommonUtils.showToastMsg(requireContext(), getString(isEnabled ? R.string.text_turn_on_mobiledata : R.string.text_turn_off_mobiledata));
            
            if (mDataConManager.switchMobileEnableState(isEnabled)) {
                updateToggleState(mobileDataViews, isEnabled, R.drawable.set_mobile_48px_on, R.drawable.set_mobile_48px_off, R.string.text_dtl_mobiledata_on, R.string.text_dtl_mobiledata_off);
            } else {
                openSettings(IntentUtils.INTENT_WIRELESS_SETTINGS);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_WIRELESS_SETTINGS);
        }

        RefreshHomeScreenWidget(requireContext());
    }
    
    /**
     * The ringer counts as on only in RINGER_MODE_NORMAL; silent and vibrate both draw it as off.
     */
    private void updateRingerUI() {
        try {
            boolean isRingerOn = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
            updateToggleState(ringerViews, isRingerOn,
                    R.drawable.set_sound_48px_on, R.drawable.set_sound_48px_off,
                    R.string.text_dtl_ringer_on, R.string.text_dtl_ringer_off);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
    
    /**
     * Turning the ringer off selects vibrate mode, never silent, and the two rows are always drawn
     * as opposites. Example: tapping Off sets RINGER_MODE_VIBRATE, draws ringer off and vibrate
     * on.
     */
    private void handleRingerToggle() {
        try {
            boolean isEnabled = ringerViews.toggleOn.isChecked();
            Logger.d(LOG_TAG1, LOG_TAG2, "Ringer toggle: " + (isEnabled ? "ON" : "OFF"));
            CommonUtils.showToastMsg(requireContext(), getString(isEnabled ? R.string.text_turn_on_ringer : R.string.text_turn_off_ringer));

            // If setting the mode throws, the catch opens sound settings and neither row is
            // redrawn.
            mAudioManager.setRingerMode(isEnabled ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_VIBRATE);

            updateToggleState(ringerViews, isEnabled,
                    R.drawable.set_sound_48px_on, R.drawable.set_sound_48px_off,
                    R.string.text_dtl_ringer_on, R.string.text_dtl_ringer_off);
            updateToggleState(vibrateViews, !isEnabled,
                    R.drawable.set_vibration_48px_on, R.drawable.set_vibration_48px_off,
                    R.string.text_dtl_vibrate_on, R.string.text_dtl_vibrate_off);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_SOUND_SETTINGS);
        }

        RefreshHomeScreenWidget(requireContext());
    }

    /**
     * Vibrate counts as on only in RINGER_MODE_VIBRATE, so in silent mode both the ringer and
     * vibrate rows are drawn as off.
     */
    private void updateVibrateUI() {
        try {
            boolean isVibrateOn = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
            updateToggleState(vibrateViews, isVibrateOn, R.drawable.set_vibration_48px_on, R.drawable.set_vibration_48px_off, R.string.text_dtl_vibrate_on, R.string.text_dtl_vibrate_off);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Mirror of handleRingerToggle: vibrate on selects RINGER_MODE_VIBRATE, and vibrate off
     * selects RINGER_MODE_NORMAL after a one-second pause on the calling thread; the ringer row is
     * then drawn as the opposite of vibrate.
     */
    private void handleVibrateToggle() {
        try {
            boolean isEnabled = vibrateViews.toggleOn.isChecked();
            Logger.d(LOG_TAG1, LOG_TAG2, "Vibrate toggle: " + (isEnabled ? "ON" : "OFF"));
            CommonUtils.showToastMsg(requireContext(), getString(isEnabled ? R.string.text_turn_on_vibrate : R.string.text_turn_off_vibrate));
            
            if (!isEnabled) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
            
            mAudioManager.setRingerMode(isEnabled ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
            
            updateToggleState(vibrateViews, isEnabled, R.drawable.set_vibration_48px_on, R.drawable.set_vibration_48px_off, R.string.text_dtl_vibrate_on, R.string.text_dtl_vibrate_off);
            updateToggleState(ringerViews, !isEnabled, R.drawable.set_sound_48px_on, R.drawable.set_sound_48px_off, R.string.text_dtl_ringer_on, R.string.text_dtl_ringer_off);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_SOUND_SETTINGS);
        }
        
        RefreshHomeScreenWidget(requireContext());
    }
    
    /**
     * Selects the On or Off radio button by its ID and swaps the logo, detail text and detail
     * color together. check changes the checked button without calling the click listeners, so
     * redrawing a row does not start onClick again.
     */
    private void updateToggleState(SettingViewHolder holder, boolean isOn,
                                   int onDrawable, int offDrawable, int onText, int offText) {
        if (isOn) {
            holder.toggle.check(holder.toggleOn.getId());
            holder.logo.setImageResource(onDrawable);
            holder.detail.setText(onText);
            holder.detail.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorTextOn));
        } else {
            holder.toggle.check(holder.toggleOff.getId());
            holder.logo.setImageResource(offDrawable);
            holder.detail.setText(offText);
            holder.detail.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorTextOff));
        }
    }
    
    /**
     * The general settings screen is the fallback intent whenever only the specific screen is
     * given.
     */
    private void openSettings(Intent primaryIntent) {
        openSettings(primaryIntent, IntentUtils.INTENT_SETTINGS);
    }
    /**
     * Both intents go to the helper; if an ActivityNotFoundException still escapes it, a toast
     * reports it instead of crashing.
     */
    private void openSettings(Intent primaryIntent, Intent fallbackIntent) {
        try {
            CommonUtils.startActivitySafetyForStatement(requireContext(), primaryIntent, fallbackIntent);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }

    /**
     * Reads the mode and the 0–255 brightness level and turns the level into a whole percentage
     * with English digits: 128 becomes 50.196 and shows "50%", 200 shows "78%". If either setting
     * is missing, SettingNotFoundException is logged and the row keeps its previous look.
     */
    private void updateBrightnessUI() {
        try {
            int autoBrightnessMode = Settings.System.getInt(
                    requireContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE
            );
            int currentBrightness = Settings.System.getInt(
                    requireContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS
            );

            // Any mode other than manual is treated as automatic.
            boolean isAutoBrightness = (autoBrightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            String brightnessMode = isAutoBrightness ? getString(R.string.text_dtl_bright_mode_a) : getString(R.string.text_dtl_bright_mode_b);
            String brightnessLevel = String.format(Locale.ENGLISH, "%.0f%%", (currentBrightness / 255.0 * 100));

            String detailText = getString(R.string.text_dtl_bright_mode) + brightnessMode + ", " + getString(R.string.text_dtl_bright_status) + brightnessLevel;
            brightViews.detail.setText(detailText);

            if (isAutoBrightness) {
                brightViews.toggle.check(R.id.toggleSettingBrightOn);
                brightViews.logo.setImageResource(R.drawable.set_brightness_48px_auto);
            } else {
                brightViews.toggle.check(R.id.toggleSettingBrightOff);
                // The manual-mode icon is chosen by level: 200 and above is high, 100 to 199 is
                // mid, and below 100 is low, so the 128 written by handleBrightnessToggle shows
                // the mid icon.
                if (currentBrightness >= 200) {
                    brightViews.logo.setImageResource(R.drawable.set_brightness_48px_high);
                } else if (currentBrightness >= 100) {
                    brightViews.logo.setImageResource(R.drawable.set_brightness_48px_mid);
                } else {
                    brightViews.logo.setImageResource(R.drawable.set_brightness_48px_low);
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Switching to automatic only writes the mode. Switching to manual writes the mode, sets the
     * system level to 128 and overrides this window's brightness to half. Writing system settings
     * needs write-settings permission; without it, putInt throws, and the catch opens the
     * brightness settings screen instead.
     */
    private void handleBrightnessToggle() {
        try {
            boolean isEnabled = brightViews.toggleOn.isChecked();
            Logger.d(LOG_TAG1, LOG_TAG2, "Brightness toggle: " + (isEnabled ? "AUTO" : "MANUAL"));

            if (isEnabled) {
                // Auto brightness mode
                Settings.System.putInt(requireContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                brightViews.logo.setImageResource(R.drawable.set_brightness_48px_auto);
            } else {
                // Manual brightness mode
                Settings.System.putInt(requireContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(requireContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
                
                WindowManager.LayoutParams layoutParams = requireActivity().getWindow().getAttributes();
                // screenBrightness ranges from 0 to 1 and affects only this activity's window, so
                // the screen changes at once on top of the system value written above.
                layoutParams.screenBrightness = 0.5f;
                requireActivity().getWindow().setAttributes(layoutParams);
                
                brightViews.logo.setImageResource(R.drawable.set_brightness_48px_mid);
            }
            // Re-reading afterwards makes the detail text match what was written, for example
            // "50%" and the mid icon after a switch to manual.
            updateBrightnessUI();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_BRIGHT_SETTINGS);
        }

        RefreshHomeScreenWidget(requireContext());
    }

    // Holds the views of one setting row
    public static class SettingViewHolder {
        LinearLayout container;
        ImageView logo;
        TextView title;
        RadioGroup toggle;
        RadioButton toggleOff;
        RadioButton toggleOn;
        TextView detail;
        ImageView more;
        ImageView custom;

        public SettingViewHolder(View view, int containerId, int logoId, int titleId, int toggleId,
                                 int toggleOffId, int toggleOnId, int detailId, int moreId) {
            container = view.findViewById(containerId);
            logo = view.findViewById(logoId);
            title = view.findViewById(titleId);
            toggle = view.findViewById(toggleId);
            toggleOff = view.findViewById(toggleOffId);
            toggleOn = view.findViewById(toggleOnId);
            detail = view.findViewById(detailId);
            more = view.findViewById(moreId);
        }

        /**
         * Delegates to the eight-argument constructor and then looks up the extra custom icon;
         * note that customId comes before moreId in this parameter list.
         */
        public SettingViewHolder(View view, int containerId, int logoId, int titleId, int toggleId,
                                 int toggleOffId, int toggleOnId, int detailId, int customId, int moreId) {
            this(view, containerId, logoId, titleId, toggleId, toggleOffId, toggleOnId, detailId, moreId);
            custom = view.findViewById(customId);
        }
    }
}
