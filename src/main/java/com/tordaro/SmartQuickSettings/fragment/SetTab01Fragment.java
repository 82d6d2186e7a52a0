/*
 * Drives the first quick-settings tab, a screen of rows for Wi-Fi, mobile data, Bluetooth,
 * airplane mode, rotation, do-not-disturb, brightness, dark mode, ringer and vibrate. Each row
 * shows the current state and lets the user either flip it or open the matching system settings
 * screen. onCreateView returns a bare coloured FrameLayout and inflates the real layout one frame
 * later. Only then are the row holders bound, click listeners attached, the controllers built
 * through a main-thread Handler message and the ad banner set up. State refreshes start in
 * backgroundTask, whose io-thread callable posts MSG_UPDATE_UI back to that Handler, so all view
 * work runs on the main thread; the contentReady flag keeps onStart and onResume away from the
 * views until inflation has finished.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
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

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.activity.AlertDialogActivity;
import com.tordaro.SmartQuickSettings.classes.ControllerAirplane;
import com.tordaro.SmartQuickSettings.classes.ControllerBluetooth;
import com.tordaro.SmartQuickSettings.classes.ControllerRotation;
import com.tordaro.SmartQuickSettings.classes.ControllerWifi;
import com.tordaro.SmartQuickSettings.classes.DataConManager;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.IntentUtils;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

/**
 * WiFi, Mobile Data, Bluetooth, Airplane, Ringer, Vibrate, DND
 */
public class SetTab01Fragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    // =============================================================================
    // CONSTANTS
    // =============================================================================
    private static final String LOG_TAG1 = "SetTab01Fragment";
    /**
     * Every Logger call in this class passes both tags, the class tag first and this group tag
     * second.
     */
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Item ids for the options menu built in setupMenu and matched in onMenuItemSelected; they
     * only need to differ from one another within this menu.
     */
    private static final int MENU_APP_SHARE = 300;
    private static final int MENU_SET_NOTIFICATION = 1006;
    private static final int MENU_APP_INFO = 7778;
    private static final int MENU_PRIVACY_OPTION = 1119;
    /**
     * Message codes handled by firstMyHandler: 1 builds the controllers and 2 refreshes every row;
     * the handler ignores any other value.
     */
    private static final int MSG_INIT_CONTROLLERS = 1;
    private static final int MSG_UPDATE_UI = 2;

    // =============================================================================
    // MEMBER VARIABLES
    // =============================================================================
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Application context taken in onCreate, so it outlives the fragment; it backs the
     * preferences, the bottom-bar toast and the widget refresh inside the delayed vibrate
     * runnable, where requireContext could throw after detach.
     */
    private Context mContext;
    /**
     * Default shared preferences, assigned in onViewCreated; onStart and the menu read it, so both
     * rely on onViewCreated having run first.
     */
    private SharedPreferences prefsDefault;

    // Controllers
    private ControllerBluetooth mControllerBluetooth;
    /**
     * All controllers are created together when MSG_INIT_CONTROLLERS is handled and stay null
     * until then; the callers that use them sit inside try/catch blocks that log any exception.
     */
    private ControllerWifi mControllerWifi;
    private ControllerRotation mControllerRotation;
    private ControllerAirplane mControllerAirplane;
    private DataConManager mDataConManager;
    private AudioManager mAudioManager;

    // State
    private boolean canSystemWritePermission;
    /**
     * Set true once the delayed inflation has added the layout and reset to false in
     * onDestroyView; onStart and onResume touch views, ads and the background task only while it
     * is true.
     */
    private boolean contentReady = false;

    // Ads
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Looked up lazily by setupAdMobIfNeeded and cleared in onDestroyView, so a recreated view's
     * container is found again.
     */
    private FrameLayout adContainerView;
    /**
     * Created at most once per view, one frame after setupAdMobIfNeeded posts; pause and resume
     * calls check for null because the lifecycle can reach them before that post has run.
     */
    private AdmobBannerManager bannerAdManager;

    // =============================================================================
    // UI VIEW HOLDERS
    // =============================================================================
    public static class SettingViewHolder {
        /**
         * Views of one setting row, found by id in the inflated layout; an id absent from the
         * layout leaves its field null.
         */
        LinearLayout container;
        ImageView logo;
        TextView title;
        RadioGroup toggle;
        RadioButton toggleOff;
        RadioButton toggleOn;
        TextView detail;
        ImageView more;
        /**
         * Set only by the ten-argument constructor; the ringer and vibrate rows use it for their
         * extra settings icon, and it stays null for every other row.
         */
        ImageView custom;

        /**
         * Binds the eight views common to every row; custom is left null.
         */
        public SettingViewHolder(View v, int containerId, int logoId, int titleId,
                                 int toggleId, int offId, int onId, int detailId, int moreId) {
            container = v.findViewById(containerId);
            logo = v.findViewById(logoId);
            title = v.findViewById(titleId);
            toggle = v.findViewById(toggleId);
            toggleOff = v.findViewById(offId);
            toggleOn = v.findViewById(onId);
            detail = v.findViewById(detailId);
            more = v.findViewById(moreId);
        }

        /**
         * Delegates to the eight-view constructor and then adds the custom icon; in this form
         * customId comes before moreId in the argument order.
         */
        public SettingViewHolder(View v, int containerId, int logoId, int titleId,
                                 int toggleId, int offId, int onId, int detailId, int customId, int moreId) {
            this(v, containerId, logoId, titleId, toggleId, offId, onId, detailId, moreId);
            custom = v.findViewById(customId);
        }
    }

    // UI Components
    private LinearLayout mainLayout;
    /**
     * One holder per row, all assigned in initializeViews after the delayed inflation, so they are
     * null until that runnable has run.
     */
    private SettingViewHolder wifiViews;
    private SettingViewHolder bluetoothViews;
    private SettingViewHolder rotationViews;
    private SettingViewHolder airplaneViews;
    private SettingViewHolder mobileDataViews;
    private SettingViewHolder ringerViews;
    private SettingViewHolder vibrateViews;
    private SettingViewHolder dndViews;
    private SettingViewHolder brightViews;
    private SettingViewHolder darkModeViews;

    /**
     * Main-looper handler that keeps controller setup and row refreshes on the UI thread;
     * MSG_UPDATE_UI is sent from the io thread in checkStatusSettings, so the refresh must travel
     * as a message rather than a direct call. onDestroyView removes pending messages so neither
     * runs against a torn-down view.
     */
    private final Handler firstMyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Logger.d(LOG_TAG1, LOG_TAG2, "mHandler handleMessage() : message.what = " + msg.what);
            switch (msg.what) {
                case MSG_INIT_CONTROLLERS:
                    // onContentInflated enqueues this message before any MSG_UPDATE_UI for the
                    // same view can be sent, and the looper handles messages in order, so the
                    // controllers exist before updateAllUIStates uses them.
                    initializeControllers();
                    break;
                case MSG_UPDATE_UI:
                    updateAllUIStates();
                    break;
            }
        }
    };

    // =============================================================================
    // LIFECYCLE METHODS
    // =============================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        // The application context is kept rather than the fragment's own context so that later
        // delayed work does not depend on the fragment still being attached.
        mContext = requireContext().getApplicationContext();
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()" + " ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        // 동의 요청을 반드시 먼저 수행하도록 설정 (콜백에서 동의 가능 여부 확인)
        googleMobileAdsConsentManager.gatherConsent(requireActivity(), consentError -> {
            // The callback runs whether or not gathering succeeded: an error is only logged, and
            // canRequestAds is checked afterwards in either case.
            if (consentError != null) {
                Logger.d(LOG_TAG1, LOG_TAG2, "gatherConsent()" + " ADS UMP SDK:동의 얻지 못함 - " + String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
            }
            if (googleMobileAdsConsentManager.canRequestAds()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "gatherConsent()" + " ADS UMP SDK:동의 얻음->" + googleMobileAdsConsentManager.canRequestAds());
            }
        });
    }

    /**
     * Returns at once with an empty, coloured frame so the tab has a background immediately; the
     * real content is added by the posted runnable, and contentReady stays false until that
     * runnable reaches it.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

        // 1) FrameLayout 컨테이너 생성 후 배경색 즉시 지정
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.clean_bg));

        // 2) 인플레이션을 한 프레임 뒤로 미룸
        root.post(() -> {
            // The posted runnable can run after the fragment has been detached; returning here
            // avoids inflating into a fragment whose later requireContext calls would throw.
            if (!isAdded()) return;
            try {
                // attachToRoot is false and addView is called explicitly, so the inflated view
                // itself is at hand to pass to onContentInflated.
                View contentView = inflater.inflate(R.layout.fragment_set_tab01, root, false);
                root.addView(contentView);
                // 3) 콘텐츠가 준비되면 초기화 및 백그라운드 작업 시작
                contentReady = true;
                // contentReady is already true when this runs, so an onResume arriving afterwards
                // treats the content as ready even if this call throws.
                onContentInflated(contentView);
            } catch (Exception e) {
                // An inflation failure leaves the tab as the bare coloured frame with contentReady
                // still false, so onStart and onResume skip their view work.
                Logger.e(LOG_TAG1, LOG_TAG2, "레이아웃 지연 인플레이션 실패", e);
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        // The menu is registered here, before the delayed inflation; its callbacks read
        // prefsDefault, which is assigned just below, but they only run once the view lifecycle
        // reaches RESUMED.
        setupMenu();

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    // =============================================================================
    // VIEW INITIALIZATION
    // =============================================================================
    private void onContentInflated(@NonNull View view) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onContentInflated()");
        // Views must be bound before listeners are attached, because setupClickListeners
        // dereferences every holder.
        initializeViews(view);
        setupClickListeners();
        // 4) 컨트롤러 초기화는 핸들러 메시지로 실행
        firstMyHandler.sendEmptyMessage(MSG_INIT_CONTROLLERS);
        // 5) 광고 초기화는 화면이 보인 뒤 지연 수행
        setupAdMobIfNeeded(view);

        // 6) 배경작업은 이미 resume 상태라면 즉시 시작
        if (isResumed()) {
            // If onResume already ran while inflation was pending, its contentReady check skipped
            // the background task and banner resume, so they are done here instead; otherwise the
            // coming onResume does them.
            try {
                backgroundTask();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            if (bannerAdManager != null) bannerAdManager.resume();
        }
    }

    /**
     * Binds every row by passing its layout ids to SettingViewHolder; ringer and vibrate use the
     * ten-argument form to also pick up their custom icon.
     */
    private void initializeViews(@NonNull View view) {
        mainLayout = view.findViewById(R.id.main_layout);

        // Initialize view holders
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

        dndViews = new SettingViewHolder(view, R.id.linearDnd, R.id.imageLogoDnd, R.id.textTitleDnd,
                R.id.toggleSettingDnd, R.id.toggleSettingDndOff, R.id.toggleSettingDndOn,
                R.id.textDetailDnd, R.id.imageMoreDnd);

        brightViews = new SettingViewHolder(view, R.id.linearBright, R.id.imageLogoBright, R.id.textTitleBright,
                R.id.toggleSettingBright, R.id.toggleSettingBrightOff, R.id.toggleSettingBrightOn,
                R.id.textDetailBright, R.id.imageMoreBright);

        darkModeViews = new SettingViewHolder(view, R.id.linearDarkMode, R.id.imageLogoDarkMode, R.id.textTitleDarkMode,
                R.id.toggleSettingDarkMode, R.id.toggleSettingDarkModeOff, R.id.toggleSettingDarkModeOn,
                R.id.textDetailDarkMode, R.id.imageMoreDarkMode);

        ringerViews = new SettingViewHolder(view, R.id.linearRinger, R.id.imageLogoRinger, R.id.textTitleRinger,
                R.id.toggleSettingRinger, R.id.toggleSettingRingerOff, R.id.toggleSettingRingerOn,
                R.id.textDetailRinger, R.id.imageCustomRinger, R.id.imageMoreRinger);

        vibrateViews = new SettingViewHolder(view, R.id.linearVibrate, R.id.imageLogoVibrate, R.id.textTitleVibrate,
                R.id.toggleSettingVibrate, R.id.toggleSettingVibrateOff, R.id.toggleSettingVibrateOn,
                R.id.textDetailVibrate, R.id.imageCustomVibrate, R.id.imageMoreVibrate);

        // Initialize bottom navigation
        Button buttonMain01 = view.findViewById(R.id.buttonMain01);
        Button buttonMain02 = view.findViewById(R.id.buttonMain02);
        Button buttonMain03 = view.findViewById(R.id.buttonMain03);
        Button buttonMain04 = view.findViewById(R.id.buttonMain04);

        // The four bottom buttons share viewOnClickListener, which switches tabs, rather than
        // onClick, which handles the setting rows.
        buttonMain01.setOnClickListener(viewOnClickListener);
        buttonMain02.setOnClickListener(viewOnClickListener);
        buttonMain03.setOnClickListener(viewOnClickListener);
        buttonMain04.setOnClickListener(viewOnClickListener);
    }

    /**
     * Sends each row's container, radio group, both radio buttons and more icon to onClick, which
     * decides by view id whether to toggle or to open settings.
     */
    private void setupClickListeners() {
        // WiFi controls
        setupViewHolderListeners(wifiViews);

        // Mobile Data controls
        setupViewHolderListeners(mobileDataViews);

        // Bluetooth controls
        setupViewHolderListeners(bluetoothViews);

        // Airplane controls
        setupViewHolderListeners(airplaneViews);

        // Ringer controls
        setupViewHolderListeners(ringerViews);
        // custom is null for holders built with the eight-argument constructor or when the id is
        // missing from the layout, hence the guard.
        if (ringerViews.custom != null) {
            ringerViews.custom.setOnClickListener(this);
        }

        // Vibrate controls
        setupViewHolderListeners(vibrateViews);
        if (vibrateViews.custom != null) {
            vibrateViews.custom.setOnClickListener(this);
        }

        // Rotation controls
        setupViewHolderListeners(rotationViews);

        // DnD controls
        setupViewHolderListeners(dndViews);

        // Bright controls
        setupViewHolderListeners(brightViews);

        // Dark mode controls
        setupViewHolderListeners(darkModeViews);
    }

    /**
     * Uses click listeners rather than onCheckedChanged; a RadioButton changes its checked state
     * before its click listener runs, so tapping On leaves toggleOn.isChecked() true by the time a
     * handler such as handleWifiToggle reads it.
     */
    private void setupViewHolderListeners(@NonNull SettingViewHolder holder) {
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
                // Clearing first means the items below are not added a second time when the menu
                // is rebuilt.
                menu.clear();
                try {
                    // The status-bar shortcut item is made checkable and kept in
                    // notificationMenuItem so its check mark can be set from the saved preference
                    // below.
                    notificationMenuItem = menu.add(0, MENU_SET_NOTIFICATION, 0,
                            CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut)));
                    notificationMenuItem.setCheckable(true);

                    menu.add(0, MENU_APP_INFO, 0, CommonUtils.stringFirstUpper(getString(R.string.text_quick_info)));
                    menu.add(0, MENU_APP_SHARE, 0, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
                    // UMP SDK: Show privacy options menu item only when required
                    if (getConsentManager(SetTab01Fragment.this).isPrivacyOptionsRequired()) {
                        menu.add(0, MENU_PRIVACY_OPTION, 0, CommonUtils.stringFirstUpper(getString(R.string.text_privacy_set)));
                    }
                    // "2" is both the default and the value that checks the item, so with no saved
                    // value the item shows checked, and any other stored value such as "1" shows
                    // it unchecked.
                    String statusBarMode = getPrefsDefault(SetTab01Fragment.this).getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
                    notificationMenuItem.setChecked("2".equals(statusBarMode));
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Each handled id returns true to consume the selection; any other id returns
                // false so other menu providers or the activity can handle it.
                int itemId = menuItem.getItemId();

                if (itemId == MENU_APP_SHARE) {
                    SmartAppsUtils.linkAppShare(requireContext());
                    return true;
                } else if (itemId == MENU_SET_NOTIFICATION) {
                    handleNotificationMenuToggle(menuItem);
                    return true;
                } else if (itemId == MENU_APP_INFO) {
                    startActivity(new Intent(requireContext(), AlertDialogActivity.class));
                    return true;
                } else if (itemId == MENU_PRIVACY_OPTION) {
                    showPrivacyOptionsFor(SetTab01Fragment.this);
                    return true;
                }

                return false;
            }
        };

        // Bound to the view lifecycle at RESUMED, so these items exist only while the view is
        // resumed and the provider is removed when the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    // =============================================================================
    // CONTROLLER INITIALIZATION
    // =============================================================================
    private void initializeControllers() {
        // If any constructor throws, the controllers after it in this sequence stay null and the
        // exception is only logged.
        try {
            mControllerBluetooth = new ControllerBluetooth(requireContext());
            mControllerWifi = new ControllerWifi(requireContext());
            mControllerRotation = new ControllerRotation(requireContext());
            mControllerAirplane = new ControllerAirplane(requireContext());
            mDataConManager = new DataConManager(requireContext());
            mAudioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Only these four rows are handed to controllers; mobile data, ringer, vibrate, DND,
     * brightness and dark mode are drawn by this class's own update methods.
     */
    private void initializeControllerViews() {
        // WiFi controller
        mControllerWifi.initToggleImage(wifiViews.logo);
        mControllerWifi.initToggleWidget(wifiViews.toggle);
        mControllerWifi.initToggleTextView(wifiViews.detail);

        // Bluetooth controller
        mControllerBluetooth.initToggleImage(bluetoothViews.logo);
        mControllerBluetooth.initToggleWidget(bluetoothViews.toggle);
        mControllerBluetooth.initToggleTextView(bluetoothViews.detail);

        // Rotation controller
        mControllerRotation.initToggleImage(rotationViews.logo);
        mControllerRotation.initToggleWidget(rotationViews.toggle);
        mControllerRotation.initToggleTextView(rotationViews.detail);

        // Airplane controller
        mControllerAirplane.initToggleImage(airplaneViews.logo);
        mControllerAirplane.initToggleWidget(airplaneViews.toggle);
        mControllerAirplane.initToggleTextView(airplaneViews.detail);
    }

    // =============================================================================
    // UI UPDATE METHODS
    // =============================================================================
    private void updateAllUIStates() {
        // Runs on the main thread, from MSG_UPDATE_UI or refreshAllUIStatesFor. One try wraps the
        // whole sequence, so an exception in an early step such as a null controller skips every
        // later row and the widget refresh; most of the per-row methods catch their own exceptions
        // so one of them failing does not stop the rest.
        try {
            initializeControllerViews();
            checkAllStateAndUpdateUI();

            // Resume controllers
            resumeControllers();

            // Update other UI elements
            updateMobileDataUI();
            // The mobile data row is drawn twice in this pass: checkAllStateAndUpdateUI sets its
            // icon and radio button, then updateMobileDataUI also sets the detail text and its
            // colour.
            updateRingerUI();
            updateVibrateUI();
            updateBrightnessUI();
            updateDndUI();
            updateDarkModeUI();

            RefreshHomeScreenWidget(requireContext());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Called without its own try, so a null controller here throws to updateAllUIStates and skips
     * the row updates after it.
     */
    private void resumeControllers() {
        mControllerBluetooth.doOnActivityResume();
        mControllerWifi.doOnActivityResume();
        mControllerRotation.doOnActivityResume();
        mControllerAirplane.doOnActivityResume();
    }

    private void updateMobileDataUI() {
        try {
            boolean isDataEnabled = mDataConManager.getMobileDataEnabled(requireContext());
            updateToggleState(mobileDataViews, isDataEnabled,
                    R.drawable.set_mobile_48px_on, R.drawable.set_mobile_48px_off,
                    R.string.text_dtl_mobiledata_on, R.string.text_dtl_mobiledata_off);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void updateRingerUI() {
        try {
            // The ringer counts as on only in RINGER_MODE_NORMAL; vibrate and silent modes both
            // show it off.
            boolean isRingerOn = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
            updateToggleState(ringerViews, isRingerOn,
                    R.drawable.set_sound_48px_on, R.drawable.set_sound_48px_off,
                    R.string.text_dtl_ringer_on, R.string.text_dtl_ringer_off);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void updateVibrateUI() {
        try {
            // Vibrate counts as on only in RINGER_MODE_VIBRATE, so in silent mode both the ringer
            // and vibrate rows show off.
            boolean isVibrateOn = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
            updateToggleState(vibrateViews, isVibrateOn,
                    R.drawable.set_vibration_48px_on, R.drawable.set_vibration_48px_off,
                    R.string.text_dtl_vibrate_on, R.string.text_dtl_vibrate_off);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void updateDndUI() {
        try {
            NotificationManager notificationManager = (NotificationManager)
                    requireContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Any filter other than INTERRUPTION_FILTER_ALL, such as priority only, alarms only or
            // none, counts as DND on.
            boolean isDndOn = (notificationManager.getCurrentInterruptionFilter() !=
                    NotificationManager.INTERRUPTION_FILTER_ALL);
            // DND uses one string pair for both states: the title string when on and the detail
            // string when off.
            updateToggleState(dndViews, isDndOn,
                    R.drawable.set_notifications_active_48px_on, R.drawable.set_notifications_active_48px_off,
                    R.string.text_tit_dnd, R.string.text_dtl_dnd);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void updateBrightnessUI() {
        try {
            // Both values are read from Settings.System; a missing entry throws
            // SettingNotFoundException before anything on the row changes.
            int brightnessMode = Settings.System.getInt(requireContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            int currentBrightness = Settings.System.getInt(requireContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            boolean isAutoMode = (brightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

            String brightnessMode_str = isAutoMode ? getString(R.string.text_dtl_bright_mode_a) :
                    getString(R.string.text_dtl_bright_mode_b);
            // The stored level is on a 0 to 255 scale and is shown as a rounded percentage: a
            // stored 128 gives 128 / 255 * 100 = 50.2, shown as "50%"; Locale.ENGLISH keeps the
            // digits ASCII.
            String status = String.format(Locale.ENGLISH, "%.0f%%", ((double) currentBrightness / 255) * 100);
            String detail = getString(R.string.text_dtl_bright_mode) + brightnessMode_str + ", " +
                    getString(R.string.text_dtl_bright_status) + status;

            brightViews.detail.setText(detail);

            if (isAutoMode) {
                brightViews.toggle.check(R.id.toggleSettingBrightOn);
                brightViews.logo.setImageResource(R.drawable.set_brightness_48px_auto);
            } else {
                brightViews.toggle.check(R.id.toggleSettingBrightOff);
                // In manual mode the icon is picked from the raw level: 200 and above is high, 100
                // to 199 mid and below 100 low, so the 128 written by handleBrightnessToggle shows
                // mid.
                if (currentBrightness >= 200) {
                    brightViews.logo.setImageResource(R.drawable.set_brightness_48px_high);
                } else if (currentBrightness >= 100) {
                    brightViews.logo.setImageResource(R.drawable.set_brightness_48px_mid);
                } else {
                    brightViews.logo.setImageResource(R.drawable.set_brightness_48px_low);
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            // Only a missing setting is caught here; any other exception propagates to the
            // caller's try block.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void updateDarkModeUI() {
        try {
            // Reads the night bits of the fragment's current configuration, so the row reflects
            // the theme these resources were created with rather than polling the system.
            boolean isDarkMode = (getResources().getConfiguration().uiMode &
                    android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                    android.content.res.Configuration.UI_MODE_NIGHT_YES;
            // Dark mode, like DND, uses the title string for on and the detail string for off.
            updateToggleState(darkModeViews, isDarkMode,
                    R.drawable.set_dark_mode_48px_on, R.drawable.set_dark_mode_48px_off,
                    R.string.text_tit_darkmode, R.string.text_dtl_darkmode);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Shared by every simple on/off row: the radio button is chosen through the holder's own ids,
     * so the same method fits any row, and the detail text is tinted with the on or off colour. It
     * only redraws the row and changes no system setting.
     */
    private void updateToggleState(@NonNull SettingViewHolder views, boolean isOn, int onIcon, int offIcon,
                                   int onText, int offText) {
        if (isOn) {
            views.toggle.check(views.toggleOn.getId());
            views.logo.setImageResource(onIcon);
            views.detail.setText(onText);
            views.detail.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorTextOn));
        } else {
            views.toggle.check(views.toggleOff.getId());
            views.logo.setImageResource(offIcon);
            views.detail.setText(offText);
            views.detail.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorTextOff));
        }
    }

    // =============================================================================
    // NAVIGATION AND EVENT HANDLERS
    // =============================================================================
    private final View.OnClickListener viewOnClickListener = v -> {
        // Tab 1 also builds a new SetTab01Fragment, so tapping the current tab replaces this
        // fragment with a fresh instance.
        int id = v.getId();

        if (id == R.id.buttonMain01) {
            navigateToFragment(new SetTab01Fragment(), "SetTab01Fragment");
        } else if (id == R.id.buttonMain02) {
            navigateToFragment(new SetTab02Fragment(), "SetTab02Fragment");
        } else if (id == R.id.buttonMain03) {
            navigateToFragment(new SetTab03Fragment(), "SetTab03Fragment");
        } else if (id == R.id.buttonMain04) {
            navigateToFragment(new SetTab04Fragment(), "SetTab04Fragment");
        } else {
            // Reached only if this listener is attached to a view other than the four bottom
            // buttons.
            CommonUtils.showToastMsg(mContext, "Cannot find any event handling for this button clicked!");
        }
    };

    /**
     * replace() removes whatever fragment is in fragment_container, so this fragment's
     * onDestroyView runs, and with no addToBackStack the back key does not return to the previous
     * tab.
     */
    private void navigateToFragment(@NonNull Fragment fragment, @NonNull String tag) {
        try {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, tag).commit();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * The one-argument form falls back to the general settings intent.
     */
    private void openSettings(@NonNull Intent intent) {
        openSettings(intent, IntentUtils.INTENT_SETTINGS);
    }

    private void openSettings(@NonNull Intent intent, @NonNull Intent fallbackIntent) {
        try {
            // If the call still throws ActivityNotFoundException, a toast is shown instead of the
            // exception reaching the click handler.
            CommonUtils.startActivitySafetyForStatement(requireContext(), intent, fallbackIntent);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }

    // =============================================================================
    // CLICK HANDLING
    // =============================================================================
    @Override
    public void onClick(View view) {
        // Routes by view id: the radio group and its two buttons act as the toggle, while the row
        // container and its more icon open the matching settings screen. The DND and dark mode
        // rows have no in-app toggle, so every part of those rows opens settings.
        int id = view.getId();

        if (id == R.id.toggleSettingWifi || id == R.id.toggleSettingWifiOff ||
                id == R.id.toggleSettingWifiOn) {
            handleWifiToggle();
        } else if (id == R.id.linearWifi || id == R.id.imageMoreWifi) {
            openSettings(IntentUtils.INTENT_WIFI_SETTINGS);
        } else if (id == R.id.toggleSettingMobileData || id == R.id.toggleSettingMobileDataOff ||
                id == R.id.toggleSettingMobileDataOn) {
            handleMobileDataToggle();
        } else if (id == R.id.linearMobileData || id == R.id.imageMoreMobileData) {
            openSettings(IntentUtils.INTENT_WIRELESS_SETTINGS);
        } else if (id == R.id.toggleSettingBluetooth || id == R.id.toggleSettingBluetoothOff ||
                id == R.id.toggleSettingBluetoothOn) {
            handleBluetoothToggle();
        } else if (id == R.id.linearBluetooth || id == R.id.imageMoreBluetooth) {
            openSettings(IntentUtils.INTENT_BLUETOOTH_SETTINGS);
        } else if (id == R.id.toggleSettingAirplane || id == R.id.toggleSettingAirplaneOff ||
                id == R.id.toggleSettingAirplaneOn) {
            handleAirplaneToggle();
        } else if (id == R.id.linearAirplane || id == R.id.imageMoreAirplane) {
            openSettings(IntentUtils.INTENT_AIRPLANE_MODE_SETTINGS);
        } else if (id == R.id.toggleSettingRinger || id == R.id.toggleSettingRingerOff ||
                id == R.id.toggleSettingRingerOn) {
            handleRingerToggle();
        } else if (id == R.id.linearRinger || id == R.id.imageMoreRinger) {
            openSettings(IntentUtils.INTENT_SOUND_SETTINGS);
        } else if (id == R.id.imageCustomRinger) {
            // The ringer's custom icon opens ringer settings, while the rest of the row opens the
            // general sound screen.
            openSettings(IntentUtils.INTENT_RINGER_SETTINGS);
        } else if (id == R.id.toggleSettingVibrate || id == R.id.toggleSettingVibrateOff ||
                id == R.id.toggleSettingVibrateOn) {
            handleVibrateToggle();
        } else if (id == R.id.linearVibrate || id == R.id.imageMoreVibrate) {
            openSettings(IntentUtils.INTENT_SOUND_SETTINGS);
        } else if (id == R.id.imageCustomVibrate) {
            openSettings(IntentUtils.INTENT_VIBRATE_SETTINGS);
        } else if (id == R.id.toggleSettingRotation || id == R.id.toggleSettingRotationOff ||
                id == R.id.toggleSettingRotationOn) {
            handleRotationToggle();
        } else if (id == R.id.linearRotation || id == R.id.imageMoreRotation) {
            openSettings(IntentUtils.INTENT_DISPLAY_SETTINGS);
        } else if (id == R.id.toggleSettingDnd || id == R.id.toggleSettingDndOff ||
                id == R.id.toggleSettingDndOn) {
            // DND cannot be switched from here, so a tap on its toggle opens the same zen mode
            // screen as the row itself.
            openSettings(IntentUtils.INTENT_ZEN_MODE_SETTINGS);
        } else if (id == R.id.linearDnd || id == R.id.imageMoreDnd) {
            openSettings(IntentUtils.INTENT_ZEN_MODE_SETTINGS);
        } else if (id == R.id.toggleSettingBright || id == R.id.toggleSettingBrightOff ||
                id == R.id.toggleSettingBrightOn) {
            handleBrightnessToggle();
        } else if (id == R.id.linearBright || id == R.id.imageMoreBright) {
            openSettings(IntentUtils.INTENT_BRIGHT_SETTINGS);
        } else if (id == R.id.toggleSettingDarkMode || id == R.id.toggleSettingDarkModeOff ||
                id == R.id.toggleSettingDarkModeOn) {
            openSettings(IntentUtils.INTENT_DARK_THEME_SETTINGS);
        } else if (id == R.id.linearDarkMode || id == R.id.imageMoreDarkMode) {
            openSettings(IntentUtils.INTENT_DARK_THEME_SETTINGS);
        }
    }

    // =============================================================================
    // TOGGLE HANDLERS
    // =============================================================================
    private void handleWifiToggle() {
        try {
            // From API 29 apps cannot switch Wi-Fi directly, so every toggle tap opens the Wi-Fi
            // settings screen instead.
            if (Build.VERSION.SDK_INT >= 29) {
                openSettings(IntentUtils.INTENT_WIFI_SETTINGS);
            } else {
                // A tap on one of the buttons has already checked it, so this is the requested
                // state; a tap on the group outside both buttons reads the unchanged state and
                // asks for it again.
                boolean isOn = wifiViews.toggleOn.isChecked();
                Logger.d(LOG_TAG1, LOG_TAG2, "WiFi toggle: " + (isOn ? "ON" : "OFF"));
                CommonUtils.showToastMsg(requireContext(),
                        getString(isOn ? R.string.text_turn_on_wifi : R.string.text_turn_off_wifi));

                // The row is redrawn only when the controller reports success; on failure the
                // settings screen opens and the row keeps whatever radio state the tap left.
                boolean success = isOn ? mControllerWifi.enableWifi() : mControllerWifi.disableWifi();
                if (success) {
                    updateToggleState(wifiViews, isOn, R.drawable.set_wifi_48px_on, R.drawable.set_wifi_48px_off,
                            R.string.text_dtl_wifi_on, R.string.text_dtl_wifi_off);
                } else {
                    openSettings(IntentUtils.INTENT_WIFI_SETTINGS);
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_WIFI_SETTINGS);
        }
        // Runs after both branches and after an exception, so the home-screen widgets refresh five
        // seconds later whatever the outcome.
        RefreshHomeScreenWidget(requireContext());
    }

    private void handleMobileDataToggle() {
        try {
            // The tapped button gives the requested state, just as in the Wi-Fi handler.
            boolean isOn = mobileDataViews.toggleOn.isChecked();
            Logger.d(LOG_TAG1, LOG_TAG2, "Mobile data toggle: " + (isOn ? "ON" : "OFF"));
            CommonUtils.showToastMsg(requireContext(),
                    getString(isOn ? R.string.text_turn_on_mobiledata : R.string.text_turn_off_mobiledata));

            // When switchMobileEnableState returns false, the user is sent to the wireless
            // settings screen and the row is left as tapped.
            if (mDataConManager.switchMobileEnableState(isOn)) {
                updateToggleState(mobileDataViews, isOn,
                        R.drawable.set_mobile_48px_on, R.drawable.set_mobile_48px_off,
                        R.string.text_dtl_mobiledata_on, R.string.text_dtl_mobiledata_off);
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
     * No direct switch: the tap only opens Bluetooth settings, and the radio button stays as the
     * user tapped it until the next full refresh.
     */
    private void handleBluetoothToggle() {
        Logger.d(LOG_TAG1, LOG_TAG2, "Bluetooth toggle clicked - redirecting to settings");
        openSettings(IntentUtils.INTENT_BLUETOOTH_SETTINGS);
        RefreshHomeScreenWidget(requireContext());
    }

    /**
     * Like Bluetooth, the tap only opens settings and the row is not redrawn here.
     */
    private void handleAirplaneToggle() {
        Logger.d(LOG_TAG1, LOG_TAG2, "Airplane mode toggle clicked - redirecting to settings");
        openSettings(IntentUtils.INTENT_AIRPLANE_MODE_SETTINGS);
        RefreshHomeScreenWidget(requireContext());
    }

    private void handleRingerToggle() {
        try {
            boolean isOn = ringerViews.toggleOn.isChecked();
            Logger.d(LOG_TAG1, LOG_TAG2, "Ringer toggle: " + (isOn ? "ON" : "OFF"));
            CommonUtils.showToastMsg(requireContext(),
                    getString(isOn ? R.string.text_turn_on_ringer : R.string.text_turn_off_ringer));

            // Turning the ringer off selects vibrate, not silent, so both rows are redrawn as
            // opposites: ringer on means vibrate off and ringer off means vibrate on.
            mAudioManager.setRingerMode(isOn ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_VIBRATE);

            updateToggleState(ringerViews, isOn, R.drawable.set_sound_48px_on, R.drawable.set_sound_48px_off,
                    R.string.text_dtl_ringer_on, R.string.text_dtl_ringer_off);
            updateToggleState(vibrateViews, !isOn, R.drawable.set_vibration_48px_on, R.drawable.set_vibration_48px_off,
                    R.string.text_dtl_vibrate_on, R.string.text_dtl_vibrate_off);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_SOUND_SETTINGS);
        }
        RefreshHomeScreenWidget(requireContext());
    }

    private void handleVibrateToggle() {
        try {
            boolean isOn = vibrateViews.toggleOn.isChecked();
            Logger.d(LOG_TAG1, LOG_TAG2, "Vibrate toggle: " + (isOn ? "ON" : "OFF"));
            CommonUtils.showToastMsg(requireContext(),
                    getString(isOn ? R.string.text_turn_on_vibrate : R.string.text_turn_off_vibrate));

            // Turning vibrate on is applied at once; turning it off waits 1000 ms before switching
            // back to the normal ringer.
            long delayMS = isOn ? 0 : 1000;

            // The delayed runnable can outlive the view, so its row updates and its settings
            // fallback are guarded by isAdded, and the widget refresh uses the application context
            // in mContext because requireContext would throw once the fragment is detached.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    // The opposite of the ringer handler: vibrate on selects RINGER_MODE_VIBRATE
                    // and vibrate off returns to RINGER_MODE_NORMAL, so the ringer row is drawn as
                    // the inverse of this one.
                    mAudioManager.setRingerMode(isOn ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);

                    if (isAdded()) {
                        updateToggleState(vibrateViews, isOn, R.drawable.set_vibration_48px_on, R.drawable.set_vibration_48px_off,
                                R.string.text_dtl_vibrate_on, R.string.text_dtl_vibrate_off);
                        updateToggleState(ringerViews, !isOn, R.drawable.set_sound_48px_on, R.drawable.set_sound_48px_off,
                                R.string.text_dtl_ringer_on, R.string.text_dtl_ringer_off);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                    if (isAdded()) openSettings(IntentUtils.INTENT_SOUND_SETTINGS);
                }
                RefreshHomeScreenWidget(mContext);
            }, delayMS);


        } catch (Exception e) {
            // This catch covers only the work before the post; failures inside the runnable are
            // caught there and open settings only while the fragment is added.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_SOUND_SETTINGS);
        }
    }

    private void handleRotationToggle() {
        try {
            // WRITE_SETTINGS 권한 확인
            if (!Settings.System.canWrite(requireContext())) {
                // Without WRITE_SETTINGS the rotation state cannot be written, so the app's
                // permission screen opens and the handler returns before reading the toggle.
                Logger.d(LOG_TAG1, LOG_TAG2, "Rotation toggle - WRITE_SETTINGS 권한 없음, 권한 요청 화면으로 이동");
                // 권한 요청 화면으로 이동
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(android.net.Uri.parse("package:" + requireContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // On this path the row is not redrawn and the widgets are not refreshed; the radio
                // button keeps the state the user tapped.
                return;
            }

            boolean isOn = rotationViews.toggleOn.isChecked();
            Logger.d(LOG_TAG1, LOG_TAG2, "Rotation toggle: " + (isOn ? "ON" : "OFF"));
            CommonUtils.showToastMsg(requireContext(),
                    getString(isOn ? R.string.text_turn_on_rotation : R.string.text_turn_off_rotation));

            // The row is first drawn from the requested state, then the controller updates its own
            // button from isPhoneRotationTurnedOn, the state read back after the write.
            if (mControllerRotation.setPhoneRotationState(isOn)) {
                updateToggleState(rotationViews, isOn, R.drawable.set_rotation_48px_on, R.drawable.set_rotation_48px_off,
                        R.string.text_dtl_rotation_on, R.string.text_dtl_rotation_off);
                mControllerRotation.updatePhoneRotationButtonState(mControllerRotation.isPhoneRotationTurnedOn());
            } else {
                // A false result from the controller sends the user to display settings with the
                // row left as tapped.
                openSettings(IntentUtils.INTENT_DISPLAY_SETTINGS);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_DISPLAY_SETTINGS);
        }
        RefreshHomeScreenWidget(requireContext());
    }

    private void handleBrightnessToggle() {
        try {
            // WRITE_SETTINGS 권한 확인
            if (!Settings.System.canWrite(requireContext())) {
                Logger.d(LOG_TAG1, LOG_TAG2, "Brightness toggle - WRITE_SETTINGS 권한 없음, 권한 요청 화면으로 이동");
                // 권한 요청 화면으로 이동
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }

            boolean isAutoMode = brightViews.toggleOn.isChecked();
            Logger.d(LOG_TAG1, LOG_TAG2, "Brightness toggle: " + (isAutoMode ? "AUTO" : "MANUAL"));

            // On selects automatic mode. Off selects manual mode, writes a level of 128 on the 0
            // to 255 scale, and sets this window's brightness to 0.5 so the activity shows the new
            // level straight away.
            if (isAutoMode) {
                Settings.System.putInt(requireContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                brightViews.logo.setImageResource(R.drawable.set_brightness_48px_auto);
            } else {
                Settings.System.putInt(requireContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(requireContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 128);
                WindowManager.LayoutParams layoutParams = requireActivity().getWindow().getAttributes();
                layoutParams.screenBrightness = 0.5f;
                requireActivity().getWindow().setAttributes(layoutParams);
                brightViews.logo.setImageResource(R.drawable.set_brightness_48px_mid);
            }
            // updateBrightnessUI then re-reads both settings and redraws the detail text and icon
            // from the stored values, replacing the icon set just above.
            updateBrightnessUI();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            openSettings(IntentUtils.INTENT_BRIGHT_SETTINGS);
        }
        RefreshHomeScreenWidget(requireContext());
    }

    // =============================================================================
    // BACKGROUND TASKS
    // =============================================================================
    private void backgroundTask() {
        // Called from onResume and from onContentInflated only while the content is ready, so each
        // resume starts one refresh.
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTask() starting");
            // The callable runs on an io thread but reads nothing itself: checkStatusSettings only
            // queues MSG_UPDATE_UI, so the actual state reads happen on the main thread in
            // updateAllUIStates.
            Disposable disposable = Observable.fromCallable(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTask() executing");
                return checkStatusSettings();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // On main thread: safe to update UI
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTask() completed");
                    }, error -> Logger.e(LOG_TAG1, LOG_TAG2, (Exception) error));
            // onDestroy clears this composite, which disposes any subscription still pending when
            // the fragment goes away.
            compositeDisposable.add(disposable);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Only refreshes the mobile data row's icon and radio button through
     * updateDataNetworkButtonUI.
     */
    private void checkAllStateAndUpdateUI() {
        Logger.d(LOG_TAG1, LOG_TAG2, "checkAllStateAndUpdateUI()");
        updateDataNetworkButtonUI();
    }

    /**
     * sendEmptyMessage may be called from any thread and the message is handled on the main
     * looper, which is why it works from the io thread of backgroundTask.
     */
    private String checkStatusSettings() {
        // This method should run in background thread
        Logger.d(LOG_TAG1, LOG_TAG2, "checkStatusSettings()");

        // Send message to update UI on main thread
        firstMyHandler.sendEmptyMessage(MSG_UPDATE_UI);

        return "Y";
    }

    // =============================================================================
    // UI UPDATE HELPERS
    // =============================================================================
    private void updateDataNetworkButtonUI() {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateDataNetworkButtonUI()");

        boolean isMobileDataEnabled = mDataConManager.getMobileDataEnabled(requireContext());

        // Unlike updateMobileDataUI, this sets only the icon and the checked button and leaves the
        // detail text and its colour untouched.
        mobileDataViews.logo.setImageResource(isMobileDataEnabled ?
                R.drawable.set_mobile_48px_on : R.drawable.set_mobile_48px_off);

        mobileDataViews.toggle.check(isMobileDataEnabled ?
                R.id.toggleSettingMobileDataOn : R.id.toggleSettingMobileDataOff);
    }

    /**
     * Each call schedules its own refresh 5000 ms later on the main looper, so several quick
     * toggles queue one refresh each; the runnable is not removed by onDestroyView and uses
     * whichever context was passed in.
     */
    public void RefreshHomeScreenWidget(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "RefreshHomeScreenWidget()");
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "RefreshHomeScreenWidget() 2");
            try {
                // Each widget update runs in one try, so a failure in an earlier one skips the
                // ones after it.
                CommonUtils.updateWidget01(context);
                CommonUtils.updateWidget02(context);
                CommonUtils.updateWidget03(context);
                CommonUtils.updateFavoritesWidget(context);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }, 5000);
    }

    // =============================================================================
    // LIFECYCLE OVERRIDES
    // =============================================================================
    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // The banner is paused before the controllers; if the controllers were never built, the
        // resulting exception is logged and super.onPause still runs.
        if (bannerAdManager != null) bannerAdManager.pause();
        try {
            mControllerBluetooth.doOnActivityPause();
            mControllerWifi.doOnActivityPause();
            mControllerAirplane.doOnActivityPause();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        // The info dialog opens when the do-not-open flag is "N" and the current time is past the
        // stored time; with nothing saved, the defaults "N" and 0 make it open on every start.
        String doNOT = prefsDefault.getString("PREFERENCE_APP_INFO_DO_NOT_OPEN", "N");
        long doNot_UntilDate = prefsDefault.getLong("PREFERENCE_APP_INFO_DO_NOT_OPEN_CHECK_DATE", 0L);
        long nowDate = System.currentTimeMillis();
        if ("N".equals(doNOT) && nowDate > doNot_UntilDate) {
            try {
                startActivity(new Intent(requireContext(), AlertDialogActivity.class));
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "AlertDialogActivity 실행 실패", e);
            }
        }

        // 콘텐츠 컨테이너가 준비되어 있다면 광고는 지연 초기화
        if (contentReady) {
            // On a restart with the view already inflated, ad setup runs again; setupAdMobIfNeeded
            // reuses the existing manager and only asks it to show the banner.
            View root = getView();
            if (root != null) setupAdMobIfNeeded(root);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_SetTab01Fragment", "QS_SetTab01Fragment");

        // The title and navigation update happens only when hosted by MainActivity; any other host
        // skips it.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitleNum(0);
            ((MainActivity) getActivity()).setNavigationView(0);
        }

        try {
            // The result is only logged here; the rotation and brightness handlers check the
            // permission again themselves before writing.
            canSystemWritePermission = android.provider.Settings.System.canWrite(requireContext());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "onResume() canSystemWritePermission:" + canSystemWritePermission);

        // 콘텐츠가 준비된 경우에만 백그라운드 작업 및 광고 resume 수행
        if (contentReady) {
            // Before the delayed inflation finishes this block is skipped, and onContentInflated
            // performs the same two steps once the content exists.
            try {
                backgroundTask();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            if (bannerAdManager != null) bannerAdManager.resume();
        }
    }

    @Override
    public void onDestroyView() {
        // 콜백/메시지 정리 및 참조 해제
        firstMyHandler.removeCallbacksAndMessages(null);
        // Resetting contentReady and the ad references makes a recreated view go through inflation
        // and ad setup from the start.
        contentReady = false;
        adContainerView = null;
        // The banner is bound to this view's container, so it is released with the view.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        if (bannerAdManager != null) bannerAdManager.destroy();
        // clear() disposes any running background subscription; the fragment's references to the
        // four controllers are dropped afterwards.
        compositeDisposable.clear();
        mControllerBluetooth = null;
        mControllerWifi = null;
        mControllerRotation = null;
        mControllerAirplane = null;
        super.onDestroy();
    }

    /**
     * Nothing in this class reacts to checked changes; every toggle is handled through onClick.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Handled by individual toggle logic
    }

    // Get SharedPreferences instance
    public static SharedPreferences getPrefsDefault(SetTab01Fragment fragment) {
        // The menu provider reads prefsDefault through this accessor, so it returns null before
        // onViewCreated has run.
        return fragment.prefsDefault;
    }

    /**
     * 동의 관리자 접근
     */
    public static GoogleMobileAdsConsentManager getConsentManager(SetTab01Fragment fragment) {
        // Returns the manager obtained in onCreate, which the menu asks whether the privacy
        // options entry is required.
        return fragment.googleMobileAdsConsentManager;
    }

    /**
     * 개인정보 보호 옵션 표시
     */
    public static void showPrivacyOptionsFor(SetTab01Fragment fragment) {
        // Used by the privacy options menu item to open the form for this fragment.
        fragment.showPrivacyOptionsForm();
    }

    /**
     * 모든 UI 상태 업데이트
     */
    public static void refreshAllUIStatesFor(SetTab01Fragment fragment) {
        // Runs updateAllUIStates directly, so it must be called on the main thread after the views
        // and controllers exist.
        fragment.updateAllUIStates();
    }

    /**
     * 컨트롤러들 초기화
     */
    public static void initControllersFor(SetTab01Fragment fragment) {
        // Builds new controllers on each call, replacing any existing ones.
        fragment.initializeControllers();
    }

    /**
     * UMP SDK 개인정보 보호 옵션 폼 표시
     */
    private void showPrivacyOptionsForm() {
        // requireActivity throws once the fragment is detached, which the outer catch logs; form
        // errors from the callback are logged only.
        try {
            UserMessagingPlatform.showPrivacyOptionsForm(requireActivity(), (FormError formError) -> {
                if (formError != null) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "Privacy options form error: " + formError.getMessage());
                }
            });
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Adaptive Banner 관리를 위한 AdmobBannerManager 초기화
     */
    private void setupAdMobIfNeeded(@NonNull View rootView) {
        // The container lookup is cached; if the layout has no ad container the method returns and
        // no banner is created.
        if (adContainerView == null) {
            adContainerView = rootView.findViewById(R.id.ad_view_container);
        }
        if (adContainerView == null) return;
        // 한 프레임 뒤 초기화
        adContainerView.post(() -> {
            // The post can run after detach, so it exits when the fragment is no longer added.
            if (!isAdded()) return;
            // The banner manager is created once per view and released with it. Later calls only
            // ask it to show the banner again.
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        SetTab01Fragment.this,  // Fragment 참조 (Activity 아님)
                        adContainerView,
                        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                );
            }
            // Reached every time setup runs, including each onStart once content is ready, so it
            // is called again on an existing manager.
            bannerAdManager.showBannerIfAllowed();
        });
    }
}
