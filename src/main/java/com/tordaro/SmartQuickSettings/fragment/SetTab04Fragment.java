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
import com.tordaro.SmartQuickSettings.util.IntentUtils;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fourth settings tab. It lists ten system-settings shortcuts, each row opening an intent with
 * fallbacks, plus tab buttons, a toolbar menu and a banner ad.
 */
public class SetTab04Fragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG_TAG1 = "SetTab04Fragment";
    private static final String LOG_TAG2 = "QuickSettings";
    private static final int MENU_APP_SHARE = 300;
    private static final int MENU_SET_NOTIFICATION = 1006;
    private static final int MENU_APP_INFO = 7778;

    private Context mContext;
    private LinearLayout mainLayout;
    private FrameLayout adContainerView;
    private SharedPreferences prefsDefault;
    private final Map<Integer, SettingsAction> settingsActionMap = new HashMap<>();
    private AdmobBannerManager bannerAdManager;
    private SettingItemViewHolder privacyItem, securityItem, biometricItem, defaultAppsItem, wellbeingItem,
            storageItem, accountsItem, searchItem, aboutPhoneItem, developerItem;

    /**
     * SetTab01~04 프래그먼트의 하단 탭 버튼 클릭 처리
     */
    private final View.OnClickListener viewOnClickListener = view -> {
        // The tab buttons share this listener; it is separate from onClick, which handles only
        // settings rows.
        int id = view.getId();
        // 버튼 ID와 프래그먼트 클래스를 매핑하여 처리
        if (id == R.id.buttonMain01) {
            navigateToFragment(new SetTab01Fragment(), SetTab01Fragment.class.getSimpleName());
        } else if (id == R.id.buttonMain02) {
            navigateToFragment(new SetTab02Fragment(), SetTab02Fragment.class.getSimpleName());
        } else if (id == R.id.buttonMain03) {
            navigateToFragment(new SetTab03Fragment(), SetTab03Fragment.class.getSimpleName());
        } else if (id == R.id.buttonMain04) {
            // 현재 프래그먼트를 다시 로드
            navigateToFragment(new SetTab04Fragment(), SetTab04Fragment.class.getSimpleName());
        } else {
            // Reached only if this listener is attached to a view other than the four tab buttons.
            CommonUtils.showToastMsg(mContext, "Cannot find any event handling for this button clicked!");
        }
    };

    public SetTab04Fragment() {
        super();
    }

    /**
     * 프래그먼트가 생성될 때 호출됩니다.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        // Uses the application context so that prefs and toasts do not hold the activity, and it
        // stays valid after detach.
        mContext = requireContext().getApplicationContext();
    }

    /**
     * 프래그먼트의 UI를 생성하고 반환합니다.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_set_tab04, container, false);
    }

    /**
     * View가 생성된 후 호출됩니다.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        // 툴바 메뉴를 설정하고 메뉴 클릭 리스너를 설정
        setupMenu();
        // SharedPreferences 초기화
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);

        // 1. 화면의 모든 UI 컴포넌트 초기화
        initializeViews(view);
        // 2. 각 설정 항목에 대한 동작(Action) 초기화
        initializeSettingsActions();
        // 3. 모든 View에 클릭 리스너 연결
        setupClickListeners();
        // 4. AdMob 배너 광고 설정 및 로드
        setupAdMob();
    }

    /**
     * 화면의 모든 UI 컴포넌트(View)들을 찾아서 변수에 할당합니다.
     */
    private void initializeViews(View view) {
        mainLayout = view.findViewById(R.id.main_layout);
        Button buttonMain01 = view.findViewById(R.id.buttonMain01);
        Button buttonMain02 = view.findViewById(R.id.buttonMain02);
        Button buttonMain03 = view.findViewById(R.id.buttonMain03);
        Button buttonMain04 = view.findViewById(R.id.buttonMain04);
        buttonMain01.setOnClickListener(viewOnClickListener);
        buttonMain02.setOnClickListener(viewOnClickListener);
        buttonMain03.setOnClickListener(viewOnClickListener);
        buttonMain04.setOnClickListener(viewOnClickListener);

        privacyItem = new SettingItemViewHolder(view, R.id.linearPrivacySettings, R.id.imageLogoPrivacySettings, R.id.textTitlePrivacySettings, R.id.textDetailPrivacySettings, R.id.imageMorePrivacySettings);
        securityItem = new SettingItemViewHolder(view, R.id.linearSecuritySettings, R.id.imageLogoSecuritySettings, R.id.textTitleSecuritySettings, R.id.textDetailSecuritySettings, R.id.imageMoreSecuritySettings);
        biometricItem = new SettingItemViewHolder(view, R.id.linearBiometricSettings, R.id.imageLogoBiometricSettings, R.id.textTitleBiometricSettings, R.id.textDetailBiometricSettings, R.id.imageMoreBiometricSettings);
        defaultAppsItem = new SettingItemViewHolder(view, R.id.linearDefaultAppsSettings, R.id.imageLogoDefaultAppsSettings, R.id.textTitleDefaultAppsSettings, R.id.textDetailDefaultAppsSettings, R.id.imageMoreDefaultAppsSettings);
        wellbeingItem = new SettingItemViewHolder(view, R.id.linearWellbeingSettings, R.id.imageLogoWellbeingSettings, R.id.textTitleWellbeingSettings, R.id.textDetailWellbeingSettings, R.id.imageMoreWellbeingSettings);
        storageItem = new SettingItemViewHolder(view, R.id.linearStorageSettings, R.id.imageLogoStorageSettings, R.id.textTitleStorageSettings, R.id.textDetailStorageSettings, R.id.imageMoreStorageSettings);
        accountsItem = new SettingItemViewHolder(view, R.id.linearAccountsSettings, R.id.imageLogoAccountsSettings, R.id.textTitleAccountsSettings, R.id.textDetailAccountsSettings, R.id.imageMoreAccountsSettings);
        searchItem = new SettingItemViewHolder(view, R.id.linearSearchSettings, R.id.imageLogoSearchSettings, R.id.textTitleSearchSettings, R.id.textDetailSearchSettings, R.id.imageMoreSearchSettings);
        aboutPhoneItem = new SettingItemViewHolder(view, R.id.linearAboutPhoneSettings, R.id.imageLogoAboutPhoneSettings, R.id.textTitleAboutPhoneSettings, R.id.textDetailAboutPhoneSettings, R.id.imageMoreAboutPhoneSettings);
        developerItem = new SettingItemViewHolder(view, R.id.linearDeveloperSettings, R.id.imageLogoDeveloperSettings, R.id.textTitleDeveloperSettings, R.id.textDetailDeveloperSettings, R.id.imageMoreDeveloperSettings);
    }

    // 2. 동작 등록: 각 설정 클릭 시 실행될 동작을 템플릿처럼 정의
    private void initializeSettingsActions() {
        // 개인 정보
        addSettingAction(privacyItem, () -> openSettings(IntentUtils.INTENT_PRIVACY_SETTINGS));
        // 보안
        addSettingAction(securityItem, () -> openSettings(IntentUtils.INTENT_SECURITY_SETTINGS));
        // 생체 인식
        addSettingAction(biometricItem, () -> openMultipleSettings(IntentUtils.getBiometricSettingsSamsungIntent(), // 삼성 생체 인식 설정
                                                                IntentUtils.getBiometricSettingsSamsungFallbackIntent(),  // 삼성 생체 인식 설정 폴백
                                                                IntentUtils.getBiometricSettingsAospIntent(),             // 안드로이드 생체 인식 설정
                                                                IntentUtils.getBiometricSettingsIntent(),                 // 안드로이드 생체 인식 ACTION_SETTINGS 방식
                                                                IntentUtils.INTENT_SECURITY_SETTINGS));                   // 보안 설정
        // 기본 앱
        addSettingAction(defaultAppsItem, () -> openSettings(IntentUtils.INTENT_MANAGE_DEFAULT_APPS_SETTINGS));
        // 디지털 웰빙 및 자녀 보호 기능
        addSettingAction(wellbeingItem, () -> openMultipleSettings(IntentUtils.getDigitalWellbeingIntent(), // 디지털 웰빙
                                                                IntentUtils.getDigitalWellbeingSamsungIntent(), // 디지털 웰빙 삼성
                                                                IntentUtils.INTENT_USAGE_ACCESS_SETTINGS)); // 사용량 접근
        // 저장공간
        addSettingAction(storageItem, () -> openSettings(IntentUtils.INTENT_INTERNAL_STORAGE_SETTINGS));
        // 계정
        addSettingAction(accountsItem, () -> openSettings(IntentUtils.INTENT_ACCOUNTS_SYNC_SETTINGS));
        // 검색
        addSettingAction(searchItem, () -> openSettings(IntentUtils.INTENT_SEARCH_SETTINGS));
        // 휴대폰 정보
        addSettingAction(aboutPhoneItem, () -> openSettings(IntentUtils.INTENT_ABOUT_PHONE_SETTINGS));
        // 개발자 옵션
        addSettingAction(developerItem, () -> openMultipleSettings(IntentUtils.INTENT_APPLICATION_DEVELOPMENT_SETTINGS, IntentUtils.INTENT_DEVICE_INFO_FALLBACK));
    }

    private void setupAdMob() {
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // Deferred until the container has been attached and laid out. The manager is created once
        // per view and released in onDestroyView.
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    /**
     * 모든 설정 항목의 모든 View에 클릭 리스너를 설정합니다.
     * 실제 동작은 Action Map에서 찾아서 실행하므로, View의 Type별 클릭 리스너 설정은 필요 없습니다.
     * 아이템의 모든 구성 요소가 이 프래그먼트의 onClick으로 클릭 이벤트를 위임하도록 설정
     */
    private void setupClickListeners() {
        setupItemListeners(privacyItem);
        setupItemListeners(securityItem);
        setupItemListeners(biometricItem);
        setupItemListeners(defaultAppsItem);
        setupItemListeners(wellbeingItem);
        setupItemListeners(storageItem);
        setupItemListeners(accountsItem);
        setupItemListeners(searchItem);
        setupItemListeners(aboutPhoneItem);
        setupItemListeners(developerItem);
    }

    // 한 아이템 그룹의 모든 View에 리스너를 설정하는 헬퍼 메소드
    private void setupItemListeners(SettingItemViewHolder item) {
        // All five views delegate to onClick, which looks up the action by the clicked view's ID.
        item.container.setOnClickListener(this);
        item.logo.setOnClickListener(this);
        item.title.setOnClickListener(this);
        item.detail.setOnClickListener(this);
        item.more.setOnClickListener(this);
    }

    /**
     * 3. 클릭 처리: 통합된 단일 클릭 리스너
     * 어떤 View에서 클릭 이벤트가 들어오든 모두 이곳으로 모입니다.
     */
    @Override
    public void onClick(View view) {
        // 4. Map을 사용하여 클릭된 View의 ID에 맞는 Action을 찾아 실행
        SettingsAction action = settingsActionMap.get(view.getId());
        // IDs without a registered action, such as the tab buttons, which use their own listener,
        // are ignored. A failing action is logged and swallowed, so a click never crashes the
        // screen.
        if (action != null) {
            try {
                action.execute();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "onClick() failed: " + e.getMessage());
            }
        }
    }

    /**
     * Activity Toolbar Menu 설정
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears everything already in the menu, including items added earlier by the
                // activity or other providers, so only these three entries remain.
                menu.clear();
                // 1. Add the checkable Status Bar Shortcut menu item first.
                try {
                    // Added before the others with the same order value, so it is listed first.
                    MenuItem notificationItem = menu.add(0, MENU_SET_NOTIFICATION, 0, CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut)));
                    notificationItem.setCheckable(true);

                // 2. Add other menu items for context
                    menu.add(0, MENU_APP_INFO, 0, CommonUtils.stringFirstUpper(getString(R.string.text_quick_info)));
                    menu.add(0, MENU_APP_SHARE, 0, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));

                    // Only the exact value "2" checks the item; when the key is absent the default
                    // "2" applies, so a fresh install shows it checked. Any other stored value
                    // leaves it unchecked.
                    String statusIntegrationValue = getPrefsDefault(SetTab04Fragment.this).getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
                    boolean isNotificationEnabled = "2".equals(statusIntegrationValue);

                    // Returns the same item as notificationItem, looked up again by its ID.
                    MenuItem menuItem = menu.findItem(MENU_SET_NOTIFICATION);
                    menuItem.setChecked(isNotificationEnabled);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // Every handled item returns true, even when starting the activity fails and the
                // failure is only logged.
                if (itemId == MENU_APP_SHARE) {
                    SmartAppsUtils.linkAppShare(requireContext());
                    return true;
                } else if (itemId == MENU_SET_NOTIFICATION) {
                    handleNotificationMenuToggle(menuItem);
                    return true;
                } else if (itemId == MENU_APP_INFO) {
                    try {
                        Intent intent = new Intent(requireContext(), AlertDialogActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "AlertDialogActivity 실행 실패", e);
                    }
                    return true;
                }
                // Unhandled IDs return false so the activity or other providers can handle them.
                return false;
            }
        };

        // 메뉴를 뷰 생명 주기에 맞춰 Activity에 등록합니다.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * 지정된 프래그먼트로 화면을 교체
     */
    private void navigateToFragment(Fragment fragment, String tag) {
        try {
            // Not added to the back stack, so Back does not return to the previous tab. A commit
            // after state is saved throws, and that is only logged.
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment, tag)
                    .commit();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // --- Intent 실행 메소드 ---
    /**
     * 지정된 Intent들을 순서대로 시도합니다. 마지막 폴백으로 기본 설정 화면을 시도합니다.
     * @param intents 순서대로 시도할 Intent 목록
     */
    private void openMultipleSettings(Intent... intents) {
        try {
            // 최종 폴백으로 기본 설정 화면을 항상 포함합니다.
            Intent[] allIntents = new Intent[intents.length + 1];
            System.arraycopy(intents, 0, allIntents, 0, intents.length);
            allIntents[intents.length] = IntentUtils.INTENT_SETTINGS;

            // 안전하게 순차적으로 Intent 실행 시작 Activity
            CommonUtils.startActivitySafetyForStatement(requireContext(), allIntents);
        } catch (ActivityNotFoundException e) {
            // 모든 시도가 실패할 경우 예외 처리
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }

    /**
     * 지정된 Intent를 실행합니다. 실패 시 기본 설정 화면으로 이동합니다.
     * @param intent 실행할 Intent
     */
    private void openSettings(Intent intent) {
        try {
            // 첫 번째 시도와 기본 설정 화면을 폴백으로 실행
            CommonUtils.startActivitySafetyForStatement(requireContext(), intent, IntentUtils.INTENT_SETTINGS);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_SetTab04Fragment", "QS_SetTab04Fragment");

        // Title and navigation are updated only when the host is MainActivity; other hosts are
        // left untouched.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setActionBarTitleNum(3);
            ((MainActivity)getActivity()).setNavigationView(3);
        }

        // 광고 매니저에게 Resume 알림 (null 체크 필수)
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // 광고 매니저에게 Pause 알림 (null 체크 필수)
        if (bannerAdManager != null) {
            // Paused before super.onPause, mirroring resume, which runs after super.onResume.
            bannerAdManager.pause();
        }
        super.onPause();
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
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        // 광고 매니저에게 Destroy 알림 (null 체크 필수)
        if (bannerAdManager != null) {
            // Destroyed before super.onDestroy; after this the field still points to the destroyed
            // manager.
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    // 4. 동작 정의: 설정 클릭 시 실행될 동작을 함수형 인터페이스로 정의
    @FunctionalInterface
    public interface SettingsAction {
        void execute();
    }

    // 5. 동작 헬퍼: Map에 간편하게 Action을 추가하는 헬퍼 메소드
    private void addSettingAction(SettingItemViewHolder item, SettingsAction action) {
        // Each of the five views of an item maps to the same action, so a click anywhere on the
        // row behaves the same. Keys are view IDs: an ID shared with another item would be
        // overwritten by the later put. This must run after initializeViews, because it reads IDs
        // from the holders.
        settingsActionMap.put(item.container.getId(), action);
        settingsActionMap.put(item.logo.getId(), action);
        settingsActionMap.put(item.title.getId(), action);
        settingsActionMap.put(item.detail.getId(), action);
        settingsActionMap.put(item.more.getId(), action);
    }

    // 6. ViewHolder 클래스: 한 번의 호출로 아이템의 모든 View를 할당
    public static class SettingItemViewHolder {
        LinearLayout container;
        ImageView logo;
        TextView title;
        TextView detail;
        ImageView more;

        /**
         * All five IDs must exist in the inflated layout. A missing one leaves its field null, and
         * setupItemListeners or addSettingAction would then throw.
         */
        public SettingItemViewHolder(View rootView, int containerId, int logoId, int titleId, int detailId, int moreId) {
            container = rootView.findViewById(containerId);
            logo = rootView.findViewById(logoId);
            title = rootView.findViewById(titleId);
            detail = rootView.findViewById(detailId);
            more = rootView.findViewById(moreId);
        }
    }

    // 메뉴 콜백에서 기본 SharedPreferences에 접근하기 위한 헬퍼
    public static SharedPreferences getPrefsDefault(SetTab04Fragment fragment) {
        // Returns null until onViewCreated has assigned prefsDefault.
        return fragment.prefsDefault;
    }
}
