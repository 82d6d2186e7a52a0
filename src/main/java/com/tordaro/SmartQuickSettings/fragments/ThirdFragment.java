/*
 * Shows a screen of ten shortcuts to system settings screens, three buttons that swap the fragment
 * shown in the activity's container, an options menu, a user-chosen background colour and a banner
 * ad. onCreate keeps the application context. onViewCreated then registers the menu, loads the
 * default preferences, binds each row's five views, maps every one of those view ids to the row's
 * action, and makes this fragment their click listener, so onClick only has to look the tapped
 * view's id up in the map. The colour is stored under PREFERENCE_BACKGROUND_COLOR. It is applied
 * on every resume and again after the colour picker returns, and the text colours are recomputed
 * each time so they stay readable. The banner manager is created once the view is laid out and
 * then follows the fragment's resume, pause and destroy.
 */
package com.tordaro.SmartQuickSettings.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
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
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.activities.AlertDialogActivity;
import com.tordaro.SmartQuickSettings.classes.ColorPickerDialog;
import com.tordaro.SmartQuickSettings.utils.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.utils.CommonUtils;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.utils.IntentUtils;
import com.tordaro.SmartQuickSettings.utils.Logger;
import com.tordaro.SmartQuickSettings.utils.SmartAppsUtils;

import java.util.HashMap;
import java.util.Map;

public class ThirdFragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG_TAG1 = "ThirdFragment";
    private static final String LOG_TAG2 = "QuickSettings";

    // Main Menu 상수
    private static final int MENU_ALL_SETTINGS = 8889;
    /**
     * The menu item ids only need to differ from one another, because onMenuItemSelected tells the
     * items apart by these numbers alone.
     */
    private static final int MENU_APP_SHARE = 300; //Main Menu 추천 앱 공유하기
    private static final int MENU_CHANGE_BG_COLOR = 2; // 앱 배경 색 변경
    private static final int MENU_SET_NOTIFICATION = 1006; // 상태바 퀵정보 아이콘 사용하기 메뉴
    private static final int MENU_APP_INFO = 7778; //빠른 알림

    /**
     * The ten row holders are filled in initializeViews and then read by addSettingAction,
     * setupItemListeners and changeTextColor, so those three can only run after it.
     */
    private SettingItemViewHolder accessibilityItem;
    private SettingItemViewHolder vpnItem;
    private SettingItemViewHolder privacyItem;
    private SettingItemViewHolder securityItem;
    private SettingItemViewHolder dataUsageItem;
    private SettingItemViewHolder nfcItem;
    private SettingItemViewHolder homeItem;
    private SettingItemViewHolder searchItem;
    private SettingItemViewHolder notificationItem;
    private SettingItemViewHolder developerItem;
    /**
     * Holds the application context set in onCreate, which onViewCreated needs in order to load
     * the default preferences.
     */
    private Context mContext;
    private SharedPreferences prefsDefault;
    private LinearLayout mainLayout;
    /**
     * Caches the stored colour so the picker can open on the current value; onResume, onOk and
     * changeTextColor each overwrite it.
     */
    private int preferenceBackgroundColor; // 백그라운드 컬러

    //GDPR
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /* 광고 */
    private AdmobBannerManager bannerAdManager;
    private FrameLayout adContainerView;

    // 설정 항목 액션을 위한 인터페이스
    @FunctionalInterface
    public interface SettingsAction {
        void execute();
    }

    // 설정 항목 컨테이너 클래스
    public static class SettingItemViewHolder {
        /**
         * Any of these five fields is null if its id is missing from the inflated layout, and
         * setupItemListeners would then fail on it.
         */
        LinearLayout container;
        ImageView logo;
        TextView title;
        TextView detail;
        ImageView more;

        public SettingItemViewHolder(View parent, int containerId, int logoId, int titleId, int detailId, int moreId) {
            this.container = parent.findViewById(containerId);
            this.logo = parent.findViewById(logoId);
            this.title = parent.findViewById(titleId);
            this.detail = parent.findViewById(detailId);
            this.more = parent.findViewById(moreId);
        }
    }

    // 설정 항목과 액션을 매핑하는 맵
    private final Map<Integer, SettingsAction> settingsActionMap = new HashMap<>();

    /**
     * Runs on every return to this screen, so a colour saved elsewhere is picked up here; both
     * casts assume the host activity is MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1,LOG_TAG2,"onResume()");

        //Firebase
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_ThirdFragment", "QS_ThirdFragment");

        ((MainActivity) requireContext()).setActionBarTitleNum(2);
        ((MainActivity) requireContext()).setNavigationView(2);

        // The default is white when no colour has been saved, and changeTextColor handles white
        // with the themed text colours.
        preferenceBackgroundColor = prefsDefault.getInt("PREFERENCE_BACKGROUND_COLOR", Color.WHITE);
        try {
            mainLayout.setBackgroundColor(preferenceBackgroundColor);

            /*
            배경 색에 따라 글자 색을 변경하는 기능
             */
            changeTextColor();
        } catch (Exception e) {
            Logger.e(LOG_TAG1,LOG_TAG2,e);
        }

        /* 광고 */
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onPause()");

        /* 광고 */
        if (bannerAdManager != null) {
            // The banner is paused before super.onPause, mirroring onResume, where it resumes only
            // after super.onResume has run.
            bannerAdManager.pause();
        }

        super.onPause();
    }

    /**
     * Order matters: the preferences must be loaded before any row view is touched, and
     * initializeViews must run before actions and listeners are attached to its holders.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1,LOG_TAG2,"onViewCreated()");

        /*
        메뉴
         */
        setupMenu();

        // SharedPreference
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);

        // 버튼 및 각 설정 항목 초기화
        initializeViews(view);

        // 각 설정 항목에 대한 액션 생성 및 등록
        initializeSettingsActions();

        // 모든 클릭 리스너 설정
        setupClickListeners();

        /* 광고 */
        setupAdMob();
    }

    /*
    메뉴 등록
     */
    private void setupMenu() {
        // onCreateMenu reads prefsDefault, which is set only after setupMenu returns; this works
        // because the items are built once the fragment reaches RESUMED.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears whatever the menu already holds, so rebuilding it does not add duplicate
                // items.
                menu.clear();
                try {
                    MenuItem item = menu.add(Menu.NONE, MENU_ALL_SETTINGS, Menu.NONE, getString(R.string.main_menu_16));
                    item.setIcon(R.drawable.ic_list_alt_24px);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                    menu.add(Menu.NONE, MENU_CHANGE_BG_COLOR, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_change_app_bg)));
                    menu.add(Menu.NONE, MENU_SET_NOTIFICATION, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut))).setCheckable(true);
                    menu.add(Menu.NONE, MENU_APP_INFO, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_quick_info)));
                    menu.add(Menu.NONE, MENU_APP_SHARE, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));

                    //Default Value
                    String selection = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
                    // The item is checked only when the stored value is exactly "2". Because "2"
                    // is also the default, the item shows checked until another value is saved.
                    menu.findItem(MENU_SET_NOTIFICATION).setChecked("2".equals(selection));
                } catch (Exception e) {
                    Logger.e(LOG_TAG1,LOG_TAG2,e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // Returning true marks the item as handled; the final false leaves unknown ids to
                // other menu handlers.
                if (itemId == MENU_ALL_SETTINGS) { //전체설정
                    navigateToFragment(new AllSettingsListFragment(), "AllSettingsListFragment");
                    return true;
                } else if (itemId == MENU_APP_SHARE) { // 추천 앱 공유하기
                    SmartAppsUtils.linkAppShare(requireContext());
                    return true;
                } else if (itemId == MENU_CHANGE_BG_COLOR) { //배경색 변경하기
                    changeBackgroundColor();
                    return true;
                } else if (itemId == MENU_SET_NOTIFICATION) { //상태바 퀵정보 아이콘 사용하기
                    handleNotificationMenuToggle(menuItem);
                    return true;
                } else if (itemId == MENU_APP_INFO) { //빠른 알림
                    Intent pi = new Intent(requireContext(), AlertDialogActivity.class);
                    startActivity(pi);
                    return true;
                }
                return false;
            }
        };

        // Tied to the view's lifecycle and the RESUMED state, the items appear only while the view
        // is resumed and are removed automatically when the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /*
    화면의 버튼과 설정 항목 뷰 초기화
     */
    private void initializeViews(View view) {
        //  배경 색 변경 layout
        mainLayout = view.findViewById(R.id.main_layout);

        //첫번째 버튼
        Button mainFirstButton = view.findViewById(R.id.buttonMain01);
        //두번째 버튼
        Button mainSecondButton = view.findViewById(R.id.buttonMain02);
        //세번째 버튼
        Button mainThirdButton = view.findViewById(R.id.buttonMain03);

        //모든 리스너 공통의 View.OnClickListener 객체 등록
        mainFirstButton.setOnClickListener(viewOnClickListener);
        mainSecondButton.setOnClickListener(viewOnClickListener);
        mainThirdButton.setOnClickListener(viewOnClickListener);

        // 각 설정 항목 초기화
        accessibilityItem = new SettingItemViewHolder(view, R.id.linearAccessibility, R.id.imageLogoAccessibility, R.id.textTitleAccessibility, R.id.textDetailAccessibility, R.id.imageMoreAccessibility);
        // Each holder takes one row's container, logo, title, detail and more-arrow ids, in that
        // argument order.
        vpnItem = new SettingItemViewHolder(view, R.id.linearVpnSettings, R.id.imageLogoVpnSettings, R.id.textTitleVpnSettings, R.id.textDetailVpnSettings, R.id.imageMoreVpnSettings);
        privacyItem = new SettingItemViewHolder(view, R.id.linearPrivacySettings, R.id.imageLogoPrivacySettings, R.id.textTitlePrivacySettings, R.id.textDetailPrivacySettings, R.id.imageMorePrivacySettings);
        securityItem = new SettingItemViewHolder(view, R.id.linearSecuritySettings, R.id.imageLogoSecuritySettings, R.id.textTitleSecuritySettings, R.id.textDetailSecuritySettings, R.id.imageMoreSecuritySettings);
        dataUsageItem = new SettingItemViewHolder(view, R.id.linearDataUsageSettings, R.id.imageLogoDataUsageSettings, R.id.textTitleDataUsageSettings, R.id.textDetailDataUsageSettings, R.id.imageMoreDataUsageSettings);
        nfcItem = new SettingItemViewHolder(view, R.id.linearNfcSettings, R.id.imageLogoNfcSettings, R.id.textTitleNfcSettings, R.id.textDetailNfcSettings, R.id.imageMoreNfcSettings);
        homeItem = new SettingItemViewHolder(view, R.id.linearHomeSettings, R.id.imageLogoHomeSettings, R.id.textTitleHomeSettings, R.id.textDetailHomeSettings, R.id.imageMoreHomeSettings);
        searchItem = new SettingItemViewHolder(view, R.id.linearSearchSettings, R.id.imageLogoSearchSettings, R.id.textTitleSearchSettings, R.id.textDetailSearchSettings, R.id.imageMoreSearchSettings);
        notificationItem = new SettingItemViewHolder(view, R.id.linearNotificationSettings, R.id.imageLogoNotificationSettings, R.id.textTitleNotificationSettings, R.id.textDetailNotificationSettings, R.id.imageMoreNotificationSettings);
        developerItem = new SettingItemViewHolder(view, R.id.linearDeveloperSettings, R.id.imageLogoDeveloperSettings, R.id.textTitleDeveloperSettings, R.id.textDetailDeveloperSettings, R.id.imageMoreDeveloperSettings);
    }

    /* 광고 */
    private void setupAdMob() {
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // Runs through the container's message queue, so the banner is set up after the current
        // layout pass rather than during onViewCreated.
        adContainerView.post(() -> {
            // If the view is rebuilt while this fragment instance survives, the existing manager
            // is reused, because onDestroy has not yet released it.
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    // 공통의 View.OnClickListener 객체를 생성하고,
    //모든 버튼 리스너에서 재사용함으로써 코드를 보다 간결하게 유지
    private final View.OnClickListener viewOnClickListener = v -> {
        // Shared by the three main buttons, which it tells apart by view id; any other id only
        // shows a toast.
        int id = v.getId();
        if (id == R.id.buttonMain01) {
            navigateToFragment(new FirstFragment(), "FirstFragment");
        } else if (id == R.id.buttonMain02) {
            navigateToFragment(new SecondFragment(), "SecondFragment");
        } else if (id == R.id.buttonMain03) {
            // Even on this screen, the third button builds a fresh ThirdFragment and replaces the
            // current one with it.
            navigateToFragment(new ThirdFragment(), "ThirdFragment");
        } else {
            CommonUtils.showToastMsg(mContext, "Cannot find any event handling for this button clicked!");
        }
    };

    /**
     * 기본 프래그먼트 생성
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before any view exists; the application context stored here stays valid for the
        // preferences and toasts after the activity is gone.
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreate()");

        //getApplicationContext -> Context
        mContext = requireContext().getApplicationContext();
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        // isGDPR is only logged here; nothing else in this class reads the consent manager.
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreateView()");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_third, container, false);
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onDestroy()");
        /* 광고 */
        if (bannerAdManager != null) {
            // The banner is released in onDestroy rather than onDestroyView, matching the reuse of
            // the manager across view recreation in setupAdMob.
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    /*
    프래그먼트 전환
     */
    private void navigateToFragment(Fragment fragment, String tag) {
        try {
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes the fragment currently in fragment_container. No back-stack entry is
            // added, so Back does not return to this screen.
            transaction.replace(R.id.fragment_container, fragment, tag);
            transaction.commit();
        } catch (Exception e) {
            Logger.e(LOG_TAG1,LOG_TAG2,e);
        }
    }

    //모든 클릭 리스너 설정
    private void setupClickListeners() {
        // Each of the ten rows gets the same listener on all five of its views, so a tap anywhere
        // on a row reaches onClick.
        setupItemListeners(accessibilityItem);
        setupItemListeners(vpnItem);
        setupItemListeners(privacyItem);
        setupItemListeners(securityItem);
        setupItemListeners(dataUsageItem);
        setupItemListeners(nfcItem);
        setupItemListeners(homeItem);
        setupItemListeners(searchItem);
        setupItemListeners(notificationItem);
        setupItemListeners(developerItem);
    }

    // 각 설정 항목의 컨테이너에서 클릭 리스너 설정
    private void setupItemListeners(SettingItemViewHolder item) {
        // Registers this fragment itself, whose onClick finds the action by view id.
        item.container.setOnClickListener(this);
        item.logo.setOnClickListener(this);
        item.title.setOnClickListener(this);
        item.detail.setOnClickListener(this);
        item.more.setOnClickListener(this);
    }

    //각 설정 항목을 클릭했을 때 무슨 일이 일어날 것인지 정의하는 액션 추가하는 코드
    private void addSettingAction(SettingItemViewHolder item, SettingsAction action) {
        // All five ids point to one action. If a second row shared an id, its later put would
        // replace the first row's action for that id.
        settingsActionMap.put(item.container.getId(), action);
        settingsActionMap.put(item.logo.getId(), action);
        settingsActionMap.put(item.title.getId(), action);
        settingsActionMap.put(item.detail.getId(), action);
        settingsActionMap.put(item.more.getId(), action);
    }


    private void initializeSettingsActions() {
        addSettingAction(accessibilityItem, () -> openSettings(IntentUtils.INTENT_ACCESSIBILITY_SETTINGS));
        addSettingAction(vpnItem, () -> openSettings(IntentUtils.INTENT_VPN_SETTINGS));
        addSettingAction(privacyItem, () -> openSettings(IntentUtils.INTENT_PRIVACY_SETTINGS));
        addSettingAction(securityItem, () -> openSettings(IntentUtils.INTENT_SECURITY_SETTINGS));
        // Intents built by method calls are created when the lambda runs, that is at each click,
        // not when the map is filled.
        addSettingAction(dataUsageItem, () -> openSettings(IntentUtils.getDataUsageSettingsIntent()));
        addSettingAction(nfcItem, () -> openSettings(IntentUtils.INTENT_NFC_SETTINGS));
        addSettingAction(homeItem, () -> openSettings(IntentUtils.INTENT_HOME_SETTINGS));
        addSettingAction(searchItem, () -> openSettings(IntentUtils.INTENT_SEARCH_SETTINGS));
        // The notification row passes two intents, and openMultipleSettings adds the general
        // settings screen after them.
        addSettingAction(notificationItem, () -> openMultipleSettings(IntentUtils.getAllAppsNotificationSettingsIntent(), IntentUtils.getNotificationAssistantSettingsIntent()));
        addSettingAction(developerItem, () -> openSettings(IntentUtils.INTENT_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    /**
     * 하나의 화면 상세설정 열기 (전체 설정 화면을 대안으로 함께 전달)
     *
     * @param settingSubIntent 열고자 하는 상세설정 Intent
     */
    private void openSettings(Intent settingSubIntent) {
        try {
            // Start the activity
            CommonUtils.startActivitySafetyForStatement(requireContext(), settingSubIntent, IntentUtils.INTENT_SETTINGS);
        } catch (ActivityNotFoundException e) {
            // Show a toast message if the activity is not found
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }

    /**
     * 여러 상세설정 Intent 와 전체 설정 Intent 를 함께 전달해서 화면 열기
     *
     * @param settingSubIntents 열고자 하는 상세설정 Intent 목록
     */
    private void openMultipleSettings(Intent... settingSubIntents) {
        try {
            // 새로운 배열에 설정 Intent를 추가합니다.
            Intent[] intents = new Intent[settingSubIntents.length + 1];
            // Copies the callers' intents, keeping their order, into an array one slot longer. For
            // example, two intents give an array of length 3, and index 2 is left for the general
            // settings intent.
            System.arraycopy(settingSubIntents, 0, intents, 0, settingSubIntents.length);
            intents[settingSubIntents.length] = IntentUtils.INTENT_SETTINGS;

            // 배열로 전달하기
            CommonUtils.startActivitySafetyForStatement(requireContext(), intents);
        } catch (ActivityNotFoundException e) {
            // Show a toast message if the activity is not found
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }

    @Override
    public void onClick(View v) {
        // An unmapped id yields null, and the click is then ignored.
        SettingsAction action = settingsActionMap.get(v.getId());
        if (action != null) {
            action.execute();
        }
    }

    /**
     * 앱 배경 색 변경하기
     */
    private void changeBackgroundColor() {
        try {
            // The picker opens on the current colour; cancelling changes nothing.
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(requireContext(), preferenceBackgroundColor, new ColorPickerDialog.OnColorPickerListener() {
                @Override
                public void onOk(ColorPickerDialog dialog, int color) {
                    Logger.d(LOG_TAG1,LOG_TAG2,"ColorPickerDialog selected color: " + color);

                    //save values in preferences
                    SharedPreferences.Editor edit = prefsDefault.edit();
                    edit.putInt("PREFERENCE_BACKGROUND_COLOR", color);
                    // apply writes the value to disk in the background but updates the in-memory
                    // preferences at once, so the rereads in changeTextColor and onResume already
                    // see the new colour.
                    edit.apply();

                    preferenceBackgroundColor = color;
                    // Paints the new colour straight away instead of waiting for the next
                    // onResume.
                    mainLayout.setBackgroundColor(preferenceBackgroundColor);

                    //배경 컬러에 따라 글자 색을 변경
                    changeTextColor();
                }

                @Override
                public void onCancel(ColorPickerDialog dialog) {
                    // nothing to do
                }
            });

            // Only CursorIndexOutOfBoundsException is caught here; any other exception from
            // building or showing the dialog reaches the caller.
            colorPickerDialog.show();
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1,LOG_TAG2,e);
        }
    }

    /**
     * 글자 색을 선택한 배경색의 반대되는 색으로 변경
     * Change the text color to contrast with the background color
     */
    private void changeTextColor() {
        // Retrieve the current background color from preferences
        preferenceBackgroundColor = prefsDefault.getInt("PREFERENCE_BACKGROUND_COLOR", Color.WHITE);
        // Turns the int colour into a name; only the result "WHITE" is treated specially below.
        String backgroundColorString = CommonUtils.RGBToColor(preferenceBackgroundColor);

        // Default text colors (for non-white backgrounds)
        // -7829368 0xFF888888
        int textColor = Color.WHITE;
        // These are used for every colour except white: white titles and grey details, chosen for
        // darker backgrounds.
        int detailTextColor = Color.GRAY;

        // Change text color based on the background color
        if ("WHITE".equals(backgroundColorString)) { // Explicitly handle WHITE
            // On a white background the themed title and detail colours from resources are used
            // instead.
            textColor = ContextCompat.getColor(requireContext(), R.color.colorTextTitle);
            detailTextColor = ContextCompat.getColor(requireContext(), R.color.colorTextDetail);
        }

        // Array of all SettingItemViewHolder instances for easier iteration
        SettingItemViewHolder[] allViews = {
                accessibilityItem, vpnItem, privacyItem, securityItem, dataUsageItem, nfcItem, homeItem, searchItem, notificationItem, developerItem
        };

        // Apply color changes to all TextViews
        for (SettingItemViewHolder viewHolder : allViews) {
            // Only the title and detail text of the ten rows change; the buttons and icons keep
            // their colours.
            viewHolder.title.setTextColor(textColor);
            viewHolder.detail.setTextColor(detailTextColor);
        }
    }
}
