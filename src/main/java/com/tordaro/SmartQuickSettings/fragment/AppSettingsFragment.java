/*
 * Builds the app's settings screen. It lets the user pick a status bar integration mode, restore
 * defaults, open the system pages for write-settings and notification-policy access, switch the
 * app theme, and show a banner ad. onViewCreated looks up every view, wires clicks to onClick,
 * sets up the options menu and theme selector, and posts banner creation. onResume re-reads the
 * stored status bar mode, re-sends the status bar notification and sets both permission toggles
 * from what the system reports. Permission toggles never store anything themselves; tapping them
 * opens a settings page, and the next onResume shows the result.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.google.android.ump.UserMessagingPlatform;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.MyApplication;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.activity.RestoreDefaultsDialog;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;
import com.tordaro.SmartQuickSettings.util.TordaRoNotificationManager;
import com.tordaro.SmartQuickSettings.util.ThemeHelper;

/**
 * 앱 설정 화면 Fragment
 */
public class AppSettingsFragment extends Fragment implements View.OnClickListener {
    /** Log TAG 01 */
    private static final String LOG_TAG1 = "AppSettingsFragment";
    /** Log TAG 02 */
    private static final String LOG_TAG2 = "QuickSettings";
    /** 메뉴 아이템 아이디 : 앱 추천 */
    private static final int MENU_APP_SHARE = 300;
    /** 메뉴 아이템 아이디 : ADS PRIVACY OPTIONS */
    private static final int MENU_PRIVACY_OPTION = 1119;

    /**
     * Application context, assigned in onViewCreated and used only to obtain prefsDefault.
     */
    Context mContext = null;
    LinearLayout linear_statusbar_integration;
    LinearLayout linear_restore_defaults;
    LinearLayout linear_change_settings;
    LinearLayout linear_allow_dnd_settings;
    /**
     * Each permission RadioGroup is a display of system state that the update methods set; its
     * clicks route through onClick to a settings page rather than changing a setting directly.
     */
    RadioGroup toggleChangeSettings;
    RadioButton toggleChangeSettingsOff;
    RadioButton toggleChangeSettingsOn;
    RadioGroup toggleAllowDNDSettings;
    RadioButton toggleAllowDNDSettingsOff;
    RadioButton toggleAllowDNDSettingsOn;
    /** 쓰기 설정 권한 요청 코드 */
    final int WRITE_SETTINGS_PERMISSION_REQUEST_CODE = 220309;
    /**
     * Default shared preferences; null until onViewCreated runs, so no method that reads it may be
     * called earlier.
     */
    SharedPreferences prefsDefault;
    /**
     * Last value read for PREFERENCE_STATUSBAR_INTEGRATION, refreshed by the dialog and by
     * onResume.
     */
    String preferenceStatusbarIntegration;
    /** Google Mobile Ads SDK provides the User Messaging Platform (Google's IAB Certified consent management platform) as one solution to capture consent for users in GDPR impacted countries. */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /** 배너 광고 */
    private FrameLayout adContainerView = null;
    /** 배너 광고 관리자 */
    private AdmobBannerManager bannerAdManager = null;

    /**
     * Constructor
     */
    public AppSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Shows a single-choice dialog for the status bar mode, saves the chosen value, then refreshes
     * the notification and the screen.
     */
    private void showStatusBarIntegrationDialog() {
        preferenceStatusbarIntegration = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
        // Only a stored "0" preselects the second entry; any other value, including the default
        // "2", preselects the first, so a stored "2" gives index 0.
        int addIndex = preferenceStatusbarIntegration.equals("0") ? 1 : 0;

        // requireContext throws if the fragment is detached, so this must only run from a live
        // click.
        new AlertDialog.Builder(requireContext())
            .setTitle(R.string.text_status_bar)
            .setSingleChoiceItems(R.array.status_bar_variant_names,
                    addIndex, (dialog, i) -> {
                // The tapped index i is looked up in the values array, so
                // status_bar_variant_values must be in the same order as status_bar_variant_names
                // and at least as long, or the read goes out of bounds.
                String value = getResources().getStringArray(R.array.status_bar_variant_values)[i];
                // apply writes asynchronously, but the in-memory preferences already hold the new
                // value, so the reads that follow see it.
                SharedPreferences.Editor editor = prefsDefault.edit();
                editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", value);
                editor.apply();
                dialog.dismiss();

                // Re-posts the notification with the new mode, then calls onResume directly so the
                // cached value, both permission toggles and the screen-view log all run again
                // without a real lifecycle change.
                sendStatusBarNotification(prefsDefault);
                onResume();
            })
            .setNegativeButton(R.string.text_close, (dialog, which) -> {
                // 무시되는 구간
            })
            .create().show();
    }

    /**
     * Reads the stored status bar mode as an int and hands it to the notification helper, which
     * posts or updates the status bar link notification.
     */
    private void sendStatusBarNotification(SharedPreferences preferences) {
        // Stored values must be integer strings, or parseInt throws NumberFormatException. A
        // missing key is read as "2", like the other reads of this key.
        int preferencesStatusBarIntegration = Integer.parseInt(preferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2"));
        TordaRoNotificationManager.sendNotificationForNotiLink(requireContext(), preferencesStatusBarIntegration);
    }

    /**
     * Static accessor the menu provider uses to reach the consent manager; it returns null if
     * called before onCreate has assigned it.
     */
    public static GoogleMobileAdsConsentManager getConsentManager(AppSettingsFragment appSettingsFragment) {
        return appSettingsFragment.googleMobileAdsConsentManager;
    }

    /**
     * Activity를 찾을 수 없는 경우 처리
     */
    private void handleActivityNotFound(@NonNull String featureName, @NonNull ActivityNotFoundException e) {
        // Only the feature name is formatted into the message; the exception itself is not logged
        // or shown.
        String message = getString(R.string.text_error_activity_not_found, featureName);
        showError(message);
    }

    /**
     * 일반적인 예외 처리
     */
    private void handleGeneralError(@NonNull String featureName, @NonNull Exception e) {
        // Same pattern as the activity-not-found path, but with the general error string.
        String message = getString(R.string.text_error_general, featureName);
        showError(message);
    }

    /**
     * Intent를 처리할 수 있는 Activity가 있는지 확인합니다.
     */
    private boolean isIntentAvailable(@NonNull Intent intent) {
        // Any failure while querying the package manager is treated as no handler, so callers take
        // their fallback branch instead of crashing.
        try {
            PackageManager packageManager = requireContext().getPackageManager();
            // From API 33 the code asks resolveActivity for a single match; older versions list
            // every activity matching MATCH_DEFAULT_ONLY and check that the list is not empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return intent.resolveActivity(packageManager) != null;
            } else {
                @SuppressWarnings("deprecation")
                java.util.List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                return !activities.isEmpty();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 테마 선택 라디오 그룹을 설정합니다.
     * 
     * 현재 설정된 테마를 표시하고, 사용자가 선택을 변경하면 즉시 테마를 적용합니다.
     * 테마 모드 값 : 0 = 라이트, 1 = 다크, 2 = 시스템 설정
     */
    private void setupThemeSelector() {
        // Reads the saved mode and checks the matching button before the listener is attached.
        // check fires OnCheckedChangeListener, so attaching first would save the theme and
        // recreate the activity on every view creation.
        RadioGroup radioGroupTheme = requireView().findViewById(R.id.toggleThemeMode);
        
        // 현재 테마 모드에 따라 초기 선택 상태 설정
        int currentTheme = ThemeHelper.getThemeMode(requireContext());
        // Any stored value other than 1 or 2 falls to default and shows Light; a stored 7, for
        // example, checks radioThemeLight.
        switch (currentTheme) {
            case 1:
                radioGroupTheme.check(R.id.radioThemeDark);
                break;
            case 2:
                radioGroupTheme.check(R.id.radioThemeSystem);
                break;
            default:
                radioGroupTheme.check(R.id.radioThemeLight);
                break;
        }
        
        // 라디오 그룹 리스너 등록
        radioGroupTheme.setOnCheckedChangeListener((group, checkedId) -> {
            // The old name is read before saveAndApplyTheme so the analytics event records the
            // mode being left, not the one just chosen.
            String oldThemeName = MyApplication.getThemeModeName(ThemeHelper.getThemeMode(requireContext()));
            
            // Maps the checked button back to a mode: Dark gives 1, System gives 2, and any other
            // id gives 0.
            int newMode;
            if (checkedId == R.id.radioThemeDark) {
                newMode = 1;
            } else if (checkedId == R.id.radioThemeSystem) {
                newMode = 2;
            } else {
                newMode = 0;
            }
            
            String newThemeName = MyApplication.getThemeModeName(newMode);
            
            // Firebase Analytics - 테마 변경 이벤트 추적
            FirebaseAnalyticsManager.getInstance(requireContext()).logThemeChange(oldThemeName, newThemeName);
            
            // 테마 저장 및 적용
            ThemeHelper.saveAndApplyTheme(requireContext(), newMode);
            
            // 액티비티 재생성하여 테마 즉시 반영
            requireActivity().recreate();
        });
    }

    /**
     * 앱 설정 페이지를 엽니다.
     * 
     * <p>WRITE_SETTINGS 권한을 부여하기 위해 앱 설정 화면으로 이동합니다.
     * 사용자가 "시스템 설정 변경 허용"을 ON으로 설정할 수 있도록 설정 페이지를 엽니다.
     */
    private void openAppDetailsSettings() {
        // Any exception here, including a failed fallback, ends in a long error toast instead of
        // propagating.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI scopes the details page to this app rather than showing the app
            // list.
            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
            
            if (isIntentAvailable(intent)) {
                startActivity(intent);
                // The guidance toast is shown only after startActivity returns normally, so a
                // throwing launch skips it and goes to the catch.
                showInfo(getString(R.string.text_info_app_settings_guide));
            } else {
                // 대안: 일반 설정 화면으로 이동
                Intent fallbackIntent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(fallbackIntent);
                showInfo(getString(R.string.text_info_settings_guide));
            }
        } catch (Exception e) {
            showError(getString(R.string.text_error_cannot_open_settings));
        }
    }

    /**
     * 알림 정책 접근 설정 페이지를 엽니다.
     */
    private void openNotificationPolicySettings() {
        // Fallback chain: notification policy access page, then this app's notification settings,
        // then general settings.
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            
            if (isIntentAvailable(intent)) {
                startActivity(intent);
            } else {
                // 대안: 앱 알림 설정으로 이동
                openNotificationSettings();
            }
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException is caught first so it shows an error and still tries the
            // notification settings page; any other exception only shows the general error.
            handleActivityNotFound(getString(R.string.text_feature_dnd_permission), e);
            openNotificationSettings(); // fallback
        } catch (Exception e) {
            handleGeneralError(getString(R.string.text_feature_dnd_permission), e);
        }
    }

    /**
     * 알림 설정 페이지를 엽니다.
     */
    private void openNotificationSettings() {
        try {
            Intent intent;
            // From API 26 the app's own notification settings page is opened by package extra;
            // older versions open the app details page by package URI instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
            }
            
            // If neither page resolves, general settings opens with a matching guide toast, so the
            // user always lands somewhere.
            if (isIntentAvailable(intent)) {
                startActivity(intent);
                showInfo(getString(R.string.text_info_notification_settings_guide));
            } else {
                // 대안: 일반 설정 화면으로 이동
                Intent fallbackIntent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(fallbackIntent);
                showInfo(getString(R.string.text_info_settings_guide));
            }
        } catch (Exception e) {
            showError(getString(R.string.text_error_cannot_open_settings));
        }
    }

    /**
     * 설정 변경 권한 페이지를 엽니다.
     */
    private void openWriteSettingsPage() {
        // Opens the per-app Modify system settings page. If it does not resolve or throws
        // ActivityNotFoundException, the app details page is the fallback.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
            
            if (isIntentAvailable(intent)) {
                startActivity(intent);
            } else {
                // 대안: 앱 상세 설정으로 이동
                openAppDetailsSettings();
            }
        } catch (ActivityNotFoundException e) {
            handleActivityNotFound(getString(R.string.text_feature_write_settings), e);
            openAppDetailsSettings(); // fallback
        } catch (Exception e) {
            handleGeneralError(getString(R.string.text_feature_write_settings), e);
        }
    }

    /**
     * Adds the share item and, when consent rules require it, an ads privacy item to the host
     * activity's options menu.
     */
    private void setupMenu() {
        // The provider is an anonymous inner class, so AppSettingsFragment.this is needed to pass
        // the fragment to the static consent accessor.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears whatever the menu already holds, so each rebuild shows only this screen's
                // items.
                menu.clear();
                menu.add(Menu.NONE, MENU_APP_SHARE, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));

                // A failure asking the consent manager is logged and the privacy item is left out;
                // the share item is already added either way.
                try {
                    if (getConsentManager(AppSettingsFragment.this).isPrivacyOptionsRequired()) {
                        menu.add(Menu.NONE, MENU_PRIVACY_OPTION, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_privacy_set)));
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            // Share returns true. The privacy branch opens the form and then, like any other id,
            // returns false, leaving the event unconsumed.
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int menuItemId = menuItem.getItemId();
                if (menuItemId == MENU_APP_SHARE) {
                    try {
                        SmartAppsUtils.linkAppShare(requireContext());
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                    return true;
                } else if (menuItemId == MENU_PRIVACY_OPTION) {
                    try {
                        // Handle changes to user consent.
                        UserMessagingPlatform.showPrivacyOptionsForm(
                                requireActivity(),
                                formError -> {
                                    if (formError != null) {
                                        Logger.d(LOG_TAG1, LOG_TAG2, "ADS UserMessagingPlatform.showPrivacyOptionsForm() - formError.getMessage() :" + formError.getMessage());
                                    }
                                });
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }

                return false;
            }
        };

        // Tied to the view lifecycle at RESUMED, so the items appear only while the view is
        // resumed and are removed when it drops below that state or is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * 에러 메시지를 사용자에게 표시합니다.
     */
    private void showError(String message) {
        // getContext can be null once the fragment is detached, for example when a callback
        // arrives late; then the message is dropped instead of throwing.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 정보 메시지를 사용자에게 표시합니다.
     */
    private void showInfo(String message) {
        // Same detach guard as showError, but with a short duration for guidance messages.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if(viewId == R.id.linear_statusbar_integration) {
            showStatusBarIntegrationDialog();

        // 초기화
        } else if(viewId == R.id.linear_restore_defaults) {
            try {
                // Explicit intent to the restore dialog activity; the kind extra tells that
                // activity which action to show.
                Intent intent = new Intent(requireContext(), RestoreDefaultsDialog.class);
                intent.putExtra("kind", "restore_defaults");
                
                // If the explicit target does not resolve, only an error toast is shown and no
                // fallback page is tried.
                if (isIntentAvailable(intent)) {
                    startActivity(intent);
                } else {
                    showError(getString(R.string.text_error_restore_unavailable));
                }
            } catch (ActivityNotFoundException e) {
                handleActivityNotFound(getString(R.string.text_feature_restore_defaults), e);
            } catch (Exception e) {
                handleGeneralError(getString(R.string.text_feature_restore_defaults), e);
            }

        // 시스템 설정 페이지 열기
        } else if((viewId == R.id.linear_change_settings)
                || (viewId == R.id.toggleChangeSettings) || (viewId == R.id.toggleChangeSettingsOff) || (viewId == R.id.toggleChangeSettingsOn)) {
            openWriteSettingsPage();

        // 알림 정책 액세스 설정 페이지 열기
        } else if((viewId == R.id.linear_allow_dnd_settings)
                || (viewId == R.id.toggleAllowDNDSettings) || (viewId == R.id.toggleAllowDNDSettingsOff) || (viewId == R.id.toggleAllowDNDSettingsOn)) {
            openNotificationPolicySettings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);

        // The consent manager is obtained from the hosting activity and kept for the menu
        // provider; the log lines that follow only report its current state.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());

        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }

    /**
     * Only inflates the layout; all lookups and listeners wait for onViewCreated, where the view
     * exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_app_settings, container, false);
    }

    /**
     * The banner is released with its view in onDestroyView. Any manager still held is destroyed
     * here.
     */
    @Override
    public void onDestroy() {
        // By this point onDestroyView has usually already destroyed and cleared the manager, so
        // the null check skips a second destroy.
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // AdView의 모든 백그라운드 스레드를 적절히 정리한다.
        if (bannerAdManager != null)
            bannerAdManager.destroy();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The banner is tied to this view, so it is destroyed and the field cleared before the
        // view goes away; a recreated view then builds a fresh manager.
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(getClass().getSimpleName(), "onDetach()");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // Pauses the banner before the fragment leaves the foreground; onResume resumes it.
        if (bannerAdManager != null)
            bannerAdManager.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        // Runs each time the screen returns, including after the user comes back from a system
        // settings page.
        super.onResume();

        // Firebase Analytics - 화면 조회 이벤트 추적
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_AppSettingsFragment", "QS_AppSettingsFragment");

        // Absent key defaults to "2", matching showStatusBarIntegrationDialog.
        preferenceStatusbarIntegration = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");

        // The numbers passed to the host's title and navigation setters are used only when the
        // host is MainActivity; any other host is left as is.
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitleNum(6);
            ((MainActivity) getActivity()).setNavigationView(10);
        }

        // Re-posts the status bar notification on every resume, so it matches the stored mode even
        // if it was changed elsewhere.
        sendStatusBarNotification(prefsDefault);

        // 쓰기 설정 권한 여부
        boolean canWriteSettings;
        // A failed permission query is logged and counted as no permission, so the toggle shows
        // Off.
        try {
            canWriteSettings = Settings.System.canWrite(requireContext());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);

            canWriteSettings = false;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - permission:" + canWriteSettings);
        updateChangeSettigsButtonState(canWriteSettings);

        // 알림 접근 권한 여부
        NotificationManager notificationManager = (NotificationManager) requireContext().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean granted = false;
        try {
            granted = notificationManager.isNotificationPolicyAccessGranted();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - allow:" + granted);
        updateAllowDNDSettigsButtonState(granted);

        // The manager is still null on the first resume, because banner creation is posted in
        // onViewCreated and runs later.
        if (bannerAdManager != null)
            bannerAdManager.resume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(getClass().getSimpleName(), "onSaveInstanceState()");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);

        // setupMenu uses getViewLifecycleOwner, which is only available once the view exists, so
        // it is called here and not in onCreate.
        setupMenu();

        mContext = requireContext().getApplicationContext();
        // prefsDefault is assigned here and must exist before onResume and showStatusBarIntegrationDialog dereference
        // it. The application context keeps it independent of this fragment's lifetime.
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Every row, group and button is looked up and given this fragment as click listener; a
        // missing id in the layout throws a NullPointerException on setOnClickListener.
        linear_statusbar_integration = requireView().findViewById(R.id.linear_statusbar_integration);
        linear_statusbar_integration.setOnClickListener(this);

        linear_restore_defaults = requireView().findViewById(R.id.linear_restore_defaults);
        linear_restore_defaults.setOnClickListener(this);

        linear_change_settings = requireView().findViewById(R.id.linear_change_settings);
        linear_change_settings.setOnClickListener(this);
        toggleChangeSettings = requireView().findViewById(R.id.toggleChangeSettings);
        toggleChangeSettingsOff = requireView().findViewById(R.id.toggleChangeSettingsOff);
        toggleChangeSettingsOn = requireView().findViewById(R.id.toggleChangeSettingsOn);
        toggleChangeSettings.setOnClickListener(this);
        toggleChangeSettingsOff.setOnClickListener(this);
        toggleChangeSettingsOn.setOnClickListener(this);

        linear_allow_dnd_settings = requireView().findViewById(R.id.linear_allow_dnd_settings);
        linear_allow_dnd_settings.setOnClickListener(this);
        toggleAllowDNDSettings = requireView().findViewById(R.id.toggleAllowDNDSettings);
        toggleAllowDNDSettingsOff = requireView().findViewById(R.id.toggleAllowDNDSettingsOff);
        toggleAllowDNDSettingsOn = requireView().findViewById(R.id.toggleAllowDNDSettingsOn);
        toggleAllowDNDSettings.setOnClickListener(this);
        toggleAllowDNDSettingsOff.setOnClickListener(this);
        toggleAllowDNDSettingsOn.setOnClickListener(this);

        // 테마 선택 설정
        setupThemeSelector();

        // The container comes from the inflated layout and is handed to the banner manager
        // together with the fragment.
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // Posting defers banner creation until the container has been attached and laid out. Each
        // new view constructs its own manager, because onDestroyView clears the old one.
        adContainerView.post(() -> {
            // The null check keeps one manager per view; because onDestroyView clears the field, a
            // new view always creates a new one.
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(AppSettingsFragment.this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
            }
            // Whether a banner is actually requested is decided inside showBannerIfAllowed.
            bannerAdManager.showBannerIfAllowed();
        });
    }

    /**
     * Checks the On or Off button of the DND group from the given flag. The group has only click
     * listeners, not checked-change listeners, so this programmatic check does not open any
     * settings page.
     */
    public void updateAllowDNDSettigsButtonState(boolean allow) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateAllowDNDSettigsButtonState():" + allow);

        if (allow)
            toggleAllowDNDSettings.check(R.id.toggleAllowDNDSettingsOn);
        else
            toggleAllowDNDSettings.check(R.id.toggleAllowDNDSettingsOff);
    }

    /**
     * Same as the DND version but for the write-settings group: true checks On, false checks Off,
     * without triggering onClick.
     */
    public void updateChangeSettigsButtonState(boolean allow) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateChangeSettigsButtonState():" + allow);

        if (allow)
            toggleChangeSettings.check(R.id.toggleChangeSettingsOn);
        else
            toggleChangeSettings.check(R.id.toggleChangeSettingsOff);
    }
}
