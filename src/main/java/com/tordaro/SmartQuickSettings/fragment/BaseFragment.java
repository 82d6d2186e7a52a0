/*
 * Shared base for fragments that switch a status-bar notification and app shortcuts on and off.
 * The mode lives in the default preferences under PREFERENCE_STATUSBAR_INTEGRATION as a numeric
 * string: "0" means off, and any other value is passed to the notification helper as the mode.
 * onCreate must run before anything else, because it loads the preferences and registers the
 * permission launcher that the toggle path depends on. Each resume reapplies the saved mode, and a
 * menu click writes "2" or "0" and applies it at once. Subclasses assign notificationMenuItem so
 * the permission callback can mirror the outcome on the checkable item.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.classes.ShortcutController;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.TordaRoNotificationManager;

public abstract class BaseFragment extends Fragment {

    private static final String LOG_TAG1 = BaseFragment.class.getSimpleName();
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Assigned in onCreate; every other method reads or writes the status-bar key through it, so
     * none of them may run before onCreate.
     */
    protected SharedPreferences prefsDefault;
    /**
     * Set by subclasses and allowed to stay null, which the permission callback checks for. It is
     * cleared in onDestroy so the fragment no longer holds the item.
     */
    protected MenuItem notificationMenuItem;

    // 알림 권한 요청을 위한 ActivityResultLauncher
    private ActivityResultLauncher<String> requestPermissionLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "BaseFragment onCreate()");

        // SharedPreferences 초기화
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // 알림 권한 요청을 위한 launcher 등록
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // Runs when the system dialog closes, after handleNotificationMenuToggle has
                    // already left the item unchecked. A grant completes the deferred ON path
                    // here; a denial keeps the item OFF.
                    if (isGranted) {
                        // 권한이 승인되면 알림 활성화 로직 실행
                        Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission granted");
                        activateNotification();

                        // 메뉴 상태만 업데이트
                        if (notificationMenuItem != null) {
                            notificationMenuItem.setChecked(true);
                        }
                    } else {
                        // 권한이 거부되면 메뉴 상태를 OFF로 설정
                        Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission denied");
                        if (notificationMenuItem != null) {
                            notificationMenuItem.setChecked(false);
                        }
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "BaseFragment onDestroy()");
        notificationMenuItem = null;
        super.onDestroy();
    }

    /**
     *  onResume에서 자동으로 알림 복원
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "BaseFragment onResume()");

        // Fragment가 다시 보여질 때 저장된 설정에 따라 알림 복원
        restoreNotificationState();
    }

    /**
     * 저장된 설정에 따라 알림 상태 복원 (권한이 있을 때만)
     */
    public void restoreNotificationState() {
        try {
            // An unset key defaults to "2", so a fresh install restores the notification whenever
            // the permission exists. A non-numeric stored value makes parseInt throw, and that
            // exception is caught below and only logged.
            String statusBarIntegration = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
            int statusBar = Integer.parseInt(statusBarIntegration);

            // Any nonzero mode is forwarded unchanged, for example "2" becomes 2. Only 0 takes the
            // disable branch.
            if (statusBar != 0) {
                // 알림 권한 체크
                if (TordaRoNotificationManager.hasNotificationPermission(requireContext())) {
                    TordaRoNotificationManager.sendNotificationForNotiLink(requireContext(), statusBar);
                    ShortcutController.enable(requireContext());
                } else {
                    // No permission request is made here, so a resume never opens a dialog; the
                    // user has to turn the feature on through the menu toggle.
                    Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission not granted, skipping restore");
                }
            } else {
                ShortcutController.disable(requireContext());
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 알림 메뉴 클릭 처리
     */
    public void handleNotificationMenuToggle(MenuItem item) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleNotificationMenuToggle() clicked");

        // Checkable menu items are not flipped by the framework, so this reads the state from
        // before the click. Unchecked means the user is turning the feature on. If permission is
        // still pending, the item stays unchecked and the launcher callback checks it later.
        if (!item.isChecked()) {
            // OFF → ON 전환
            if (checkAndRequestNotificationPermission()) {
                activateNotification();
                item.setChecked(true);
            } else {
                // 권한 없으면 OFF 유지
                item.setChecked(false);
            }
        } else {
            // ON → OFF 전환
            deactivateNotification();
            item.setChecked(false);
        }
    }

    // ========== 알림 권한 관련 메소드들 ==========

    /**
     * 알림 권한 체크 및 요청
     */
    private boolean checkAndRequestNotificationPermission() {
        // Below API 33, POST_NOTIFICATIONS is not a runtime permission, so true is returned
        // without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                Logger.d(LOG_TAG1, LOG_TAG2, "Requesting notification permission");
                // launch is asynchronous, so false here means "not yet decided", not "denied".
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                return false; // 권한 요청 중
            }
        }
        return true; // 권한 있음
    }

    /**
     * 알림 활성화
     */
    private void activateNotification() {
        Logger.d(LOG_TAG1, LOG_TAG2, "activateNotification()");
        try {
            // 설정 저장
            SharedPreferences.Editor editorDefault = prefsDefault.edit();
            // "2" matches the default in restoreNotificationState, so the next resume reproduces
            // the same notification. Exceptions are only logged, and the caller still sets the
            // item's checked state.
            editorDefault.putString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
            editorDefault.apply();

            // 알림 발송 및 단축키 활성화
            TordaRoNotificationManager.sendNotificationForNotiLink(requireContext(), 2);
            ShortcutController.enable(requireContext());

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 알림 비활성화
     */
    private void deactivateNotification() {
        Logger.d(LOG_TAG1, LOG_TAG2, "deactivateNotification()");
        try {
            // 설정 저장
            SharedPreferences.Editor editorDefault = prefsDefault.edit();
            // Storing "0" makes later resumes take the disable branch of restoreNotificationState.
            editorDefault.putString("PREFERENCE_STATUSBAR_INTEGRATION", "0");
            editorDefault.apply();

            // 알림 제거 및 단축키 비활성화
            TordaRoNotificationManager.sendNotificationForNotiLink(requireContext(), 0);
            ShortcutController.disable(requireContext());

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
}
