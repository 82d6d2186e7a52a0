/*
 * Builds a tab that lists ten system-settings entries and opens the matching system screen when
 * any part of an entry is tapped. onViewCreated runs the setup in order: it registers the options
 * menu, loads the default preferences, binds the row holders, maps every child view id of each row
 * to one action, and then makes this fragment the click listener. Each step depends on the one
 * before it. Four tab buttons swap the activity's fragment container to another tab. A banner ad
 * is built after layout and is paused, resumed and released along with the lifecycle.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.activity.AlertDialogActivity;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.IntentUtils;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;

import java.util.HashMap;
import java.util.Map;

public class SetTab03Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * A callback with no arguments, stored per view id in settingsActionMap and run by onClick.
     */
    @FunctionalInterface
    public interface SettingsAction {
        void execute();
    }

    private static final String LOG_TAG1 = "SetTab03Fragment";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * The menu ids only need to differ from each other, because onMenuItemSelected tells the items
     * apart by id alone.
     */
    private static final int MENU_SET_NOTIFICATION = 1006;
    private static final int MENU_APP_SHARE = 300;
    private static final int MENU_APP_INFO = 7778;

    /**
     * Groups the five views of one settings row. Each is found by id inside parentView, and
     * findViewById returns null for an id not in that layout, so later calls that read .getId() or
     * set listeners would throw.
     */
    public static class SettingItemViewHolder {
        LinearLayout container;
        ImageView logo;
        TextView title;
        TextView detail;
        ImageView more;

        /**
         * The five ids must all belong to the same row; the click mapping treats them as one
         * target.
         */
        public SettingItemViewHolder(View parentView, int containerId, int logoId, int titleId, int detailId, int moreId) {
            this.container = parentView.findViewById(containerId);
            this.logo = parentView.findViewById(logoId);
            this.title = parentView.findViewById(titleId);
            this.detail = parentView.findViewById(detailId);
            this.more = parentView.findViewById(moreId);
        }
    }

    private Context mContext;
    private SharedPreferences prefsDefault;

    private LinearLayout mainLayout;

    private SettingItemViewHolder gpsItem;
    private SettingItemViewHolder syncItem;
    private SettingItemViewHolder nfcItem;
    private SettingItemViewHolder vpnItem;
    private SettingItemViewHolder dataUsageItem;
    private SettingItemViewHolder accessibilityItem;
    private SettingItemViewHolder notificationItem;
    private SettingItemViewHolder homeItem;
    private SettingItemViewHolder nightLightItem;
    private SettingItemViewHolder batterySaverItem;

    /**
     * Keyed by view id, with all five views of a row mapping to the same action. HashMap.put
     * replaces an earlier value, so ids must be unique across rows or a later row silently takes
     * over a tap.
     */
    private final Map<Integer, SettingsAction> settingsActionMap = new HashMap<>();
    private AdmobBannerManager bannerAdManager;
    private FrameLayout adContainerView;

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Registers the same action under the container, logo, title, detail and arrow ids, so a tap
     * on any of them behaves the same.
     */
    private void addSettingAction(SettingItemViewHolder holder, SettingsAction action) {
        settingsActionMap.put(holder.container.getId(), action);
        settingsActionMap.put(holder.logo.getId(), action);
        settingsActionMap.put(holder.title.getId(), action);
        settingsActionMap.put(holder.detail.getId(), action);
        settingsActionMap.put(holder.more.getId(), action);
    }

    /**
     * Must run after initializeViews, because the holders are read here for their ids. Rows with
     * one screen use openSettings; the others list their preferred intent first and then a closer
     * fallback, before the general settings intent added inside openMultipleSettings.
     */
    private void initializeSettingsActions() {
        addSettingAction(gpsItem, () -> openSettings(IntentUtils.INTENT_LOCATION_SOURCE_SETTINGS));
        addSettingAction(syncItem, () -> openSettings(IntentUtils.INTENT_SYNC_SETTINGS));
        addSettingAction(nfcItem, () -> openSettings(IntentUtils.INTENT_NFC_SETTINGS));
        addSettingAction(vpnItem, () -> openSettings(IntentUtils.INTENT_VPN_SETTINGS));
        addSettingAction(dataUsageItem, () -> openMultipleSettings(IntentUtils.getDataUsageSettingsIntent(), IntentUtils.INTENT_WIRELESS_SETTINGS_FALLBACK));
        addSettingAction(accessibilityItem, () -> openSettings(IntentUtils.INTENT_ACCESSIBILITY_SETTINGS));
        addSettingAction(notificationItem, () -> openMultipleSettings(IntentUtils.getAllAppsNotificationSettingsIntent(), IntentUtils.getNotificationAssistantSettingsIntent()));
        addSettingAction(homeItem, () -> openSettings(IntentUtils.INTENT_HOME_SETTINGS));
        addSettingAction(nightLightItem, () -> openMultipleSettings(IntentUtils.INTENT_NIGHT_DISPLAY_SETTINGS, IntentUtils.INTENT_DISPLAY_SETTINGS));
        addSettingAction(batterySaverItem, () -> openMultipleSettings(IntentUtils.INTENT_BATTERY_SAVER_SETTINGS, IntentUtils.INTENT_POWER_USAGE_SUMMARY));
    }

    /**
     * Handles the four tab buttons. Tapping the third replaces the container with a fresh instance
     * of this same fragment. Any other id reaching this listener only shows a toast.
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
     * Binds the tab buttons and the ten row holders from the inflated layout. mainLayout is stored
     * but not read elsewhere in this class.
     */
    private void initializeViews(View parentView) {
        this.mainLayout = parentView.findViewById(R.id.main_layout);

        Button buttonMain01 = parentView.findViewById(R.id.buttonMain01);
        Button buttonMain02 = parentView.findViewById(R.id.buttonMain02);
        Button buttonMain03 = parentView.findViewById(R.id.buttonMain03);
        Button buttonMain04 = parentView.findViewById(R.id.buttonMain04);

        buttonMain01.setOnClickListener(viewOnClickListener);
        buttonMain02.setOnClickListener(viewOnClickListener);
        buttonMain03.setOnClickListener(viewOnClickListener);
        buttonMain04.setOnClickListener(viewOnClickListener);

        gpsItem = new SettingItemViewHolder(parentView, R.id.linearGpsSettings, R.id.imageLogoGpsSettings, R.id.textTitleGpsSettings, R.id.textDetailGpsSettings, R.id.imageMoreGpsSettings);
        syncItem = new SettingItemViewHolder(parentView, R.id.linearSyncSettings, R.id.imageLogoSyncSettings, R.id.textTitleSyncSettings, R.id.textDetailSyncSettings, R.id.imageMoreSyncSettings);
        nfcItem = new SettingItemViewHolder(parentView, R.id.linearNfcSettings, R.id.imageLogoNfcSettings, R.id.textTitleNfcSettings, R.id.textDetailNfcSettings, R.id.imageMoreNfcSettings);
        vpnItem = new SettingItemViewHolder(parentView, R.id.linearVpnSettings, R.id.imageLogoVpnSettings, R.id.textTitleVpnSettings, R.id.textDetailVpnSettings, R.id.imageMoreVpnSettings);
        dataUsageItem = new SettingItemViewHolder(parentView, R.id.linearDataUsageSettings, R.id.imageLogoDataUsageSettings, R.id.textTitleDataUsageSettings, R.id.textDetailDataUsageSettings, R.id.imageMoreDataUsageSettings);
        accessibilityItem = new SettingItemViewHolder(parentView, R.id.linearAccessibility, R.id.imageLogoAccessibility, R.id.textTitleAccessibility, R.id.textDetailAccessibility, R.id.imageMoreAccessibility);
        notificationItem = new SettingItemViewHolder(parentView, R.id.linearNotificationSettings, R.id.imageLogoNotificationSettings, R.id.textTitleNotificationSettings, R.id.textDetailNotificationSettings, R.id.imageMoreNotificationSettings);
        homeItem = new SettingItemViewHolder(parentView, R.id.linearHomeSettings, R.id.imageLogoHomeSettings, R.id.textTitleHomeSettings, R.id.textDetailHomeSettings, R.id.imageMoreHomeSettings);
        nightLightItem = new SettingItemViewHolder(parentView, R.id.linearNightLightSettings, R.id.imageLogoNightLightSettings, R.id.textTitleNightLightSettings, R.id.textDetailNightLightSettings, R.id.imageMoreNightLightSettings);
        batterySaverItem = new SettingItemViewHolder(parentView, R.id.linearBatterySaverSettings, R.id.imageLogoBatterySaverSettings, R.id.textTitleBatterySaverSettings, R.id.textDetailBatterySaverSettings, R.id.imageMoreBatterySaverSettings);
    }

    /**
     * Swaps the activity's fragment_container for the given tab under the given tag.
     * requireActivity throws when the fragment is detached, and that exception, like any from the
     * transaction, is only logged, so nothing navigates.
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
     * Returns null until onViewCreated assigns prefsDefault.
     */
    public static SharedPreferences getPrefsDefault(SetTab03Fragment fragment) {
        return fragment.prefsDefault;
    }

    /**
     * Passes the intents in their given order, followed by the general settings intent. For
     * example, two intents become a three-slot array [first, second, INTENT_SETTINGS]. An
     * ActivityNotFoundException that escapes the helper is turned into a toast.
     */
    private void openMultipleSettings(Intent... intents) {
        try {
            Intent[] allIntents = new Intent[intents.length + 1];
            System.arraycopy(intents, 0, allIntents, 0, intents.length);
            allIntents[intents.length] = IntentUtils.INTENT_SETTINGS;
            CommonUtils.startActivitySafetyForStatement(requireContext(), allIntents);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }

    /**
     * The single-intent form: the given screen is passed with the general settings intent after
     * it.
     */
    private void openSettings(Intent settingsIntent) {
        try {
            CommonUtils.startActivitySafetyForStatement(requireContext(), settingsIntent, IntentUtils.INTENT_SETTINGS);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }


    /**
     * post() defers the work until the container is attached. The manager is created once per
     * view, released with it, and reused for later posts.
     */
    private void setupAdMob() {
        // requireView throws unless the view exists, so this can only run from onViewCreated or
        // later.
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        adContainerView.post(() -> {
            // onDestroyView resets the manager to null, so a recreated view gets a new manager
            // bound to its own container instead of the old one.
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        this,
                        adContainerView,
                        "ca-app-pub-0000000000000000/0000000000"
                );
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    /**
     * Makes this fragment the listener for all five views of each of the ten rows, 50 views in
     * all. The actions those taps look up must already be in settingsActionMap.
     */
    private void setupClickListeners() {
        setupItemListeners(gpsItem);
        setupItemListeners(syncItem);
        setupItemListeners(nfcItem);
        setupItemListeners(vpnItem);
        setupItemListeners(dataUsageItem);
        setupItemListeners(accessibilityItem);
        setupItemListeners(notificationItem);
        setupItemListeners(homeItem);
        setupItemListeners(nightLightItem);
        setupItemListeners(batterySaverItem);
    }

    private void setupItemListeners(SettingItemViewHolder item) {
        item.container.setOnClickListener(this);
        item.logo.setOnClickListener(this);
        item.title.setOnClickListener(this);
        item.detail.setOnClickListener(this);
        item.more.setOnClickListener(this);
    }

    private void setupMenu() {
        // MenuProvider 생성
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears whatever the menu already holds, so rebuilding it does not stack
                // duplicate items.
                menu.clear();
                try {
                    // 'Status/Task Bar Shortcut" 체크 메뉴항목 생성
                    // > 체크를 Default로 설정한다.
                    final String prefStatusBarIntegration = "PREFERENCE_STATUSBAR_INTEGRATION";
                    // A checkable item whose check state is set further down from the stored
                    // preference; the toggle itself is handled in handleNotificationMenuToggle.
                    menu.add(0, MENU_SET_NOTIFICATION, 0, CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut))).setCheckable(true);
                    // Quick Info 메뉴 생성
                    menu.add(0, MENU_APP_INFO, 0, CommonUtils.stringFirstUpper(getString(R.string.text_quick_info)));
                    // 공유 메뉴 생성
                    menu.add(0, MENU_APP_SHARE, 0, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
                    // The provider is only added while the view is RESUMED, which comes after
                    // onViewCreated assigns prefsDefault, so it is not null here. A missing key
                    // yields "2", so the item starts checked. A stored non-String value would
                    // throw ClassCastException, which is caught and logged below.
                    String prefStatusBarIntegrationValue = getPrefsDefault(SetTab03Fragment.this).getString(prefStatusBarIntegration, "2");
                    menu.findItem(MENU_SET_NOTIFICATION).setChecked("2".equals(prefStatusBarIntegrationValue));
                } catch (final Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // Each recognised id is handled and consumed by returning true.
                int itemId = item.getItemId();
                
                // 공유 메뉴 처리
                if (itemId == MENU_APP_SHARE) {
                    SmartAppsUtils.linkAppShare(requireContext());
                    return true;
                }
                
                // Status Bar Integration 토글 처리
                if (itemId == MENU_SET_NOTIFICATION) {
                    handleNotificationMenuToggle(item);
                    return true;
                }
                
                // App Info 메뉴 처리
                if (itemId == MENU_APP_INFO) {
                    try {
                        // Opens AlertDialogActivity for the quick-info item. A failed launch is
                        // logged, and the item still counts as handled.
                        startActivity(new Intent(requireContext(), AlertDialogActivity.class));
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "AlertDialogActivity 실행 실패", e);
                    }
                    return true;
                }
                
                // Unrecognised ids return false, so other menu handlers can still process them.
                return false;
            }
        };

        // Fragment에 MenuProvider 추가
        // Lifecycle.State.RESUMED: Fragment가 화면에 표시될 때만 메뉴 사용 가능
        requireActivity().addMenuProvider(
            menuProvider,
            getViewLifecycleOwner(),
            Lifecycle.State.RESUMED
        );
    }

    /**
     * Runs the action mapped to the tapped view's id. Ids with no mapping are ignored. An
     * exception from an action is logged by its message only and does not reach the framework.
     */
    @Override
    public void onClick(final View v) {
        SettingsAction action = settingsActionMap.get(v.getId());
        if (action != null) {
            try {
                action.execute();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "onClick() 설정 실행 실패: " + e.getMessage());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        // The application context is kept so it stays valid after the fragment detaches; it is
        // used for the preferences and for tab-button toasts.
        mContext = requireContext().getApplicationContext();

        // UMP SDK
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());

        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_set_tab03, container, false);
    }

    @Override
    public void onDestroyView() {
        // The banner is bound to this view's container, so it is released with the view.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // If onDestroyView already ran, bannerAdManager is null and this step does nothing;
        // otherwise the banner is released here.
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // Pauses the banner before the fragment's own pause; the manager only exists once the
        // posted setup in setupAdMob has run.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every return to this tab, so the screen view is logged each time the fragment
        // resumes.
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_SetTab03Fragment", "QS_SetTab03Fragment");

        // Index 2 marks this tab in the activity's title and navigation view; under any other host
        // activity this step is skipped.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitleNum(2);
            ((MainActivity) getActivity()).setNavigationView(2);
        }

        // Resumes a banner paused in onPause. On the first resume the posted setup may not have
        // run yet, so the manager can still be null.
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    /**
     * The setup calls below depend on their order: holders before actions, actions before
     * listeners, and the view must exist before setupAdMob.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        setupMenu();

        // Default PreferenceManager
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);

        // View 초기화
        initializeViews(view);

        // Settings actions - 아래 순서대로 작성
        initializeSettingsActions();

        // 클릭 리스너 설정 - 헤더, 로고, 텍스트, 더보기 버튼
        setupClickListeners();

        // AdMob 설정
        setupAdMob();
    }

}
