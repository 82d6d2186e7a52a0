/*
 * Applies a saved profile of device toggles (Wi-Fi, Bluetooth, auto-rotation, master sync, Do Not
 * Disturb, ringer mode, screen brightness), and can also snapshot those settings and restore them
 * later. executeProfile checks its input and logs permission state on the caller's thread, then
 * starts a worker thread. That thread sends each action through executeAction to a per-toggle
 * helper, waits 300 ms between actions, and records each failure as a warning instead of stopping.
 * The result goes to an ExecutionCallback. captureCurrentState builds a JSON object whose keys
 * match the toggle type strings, and restoreFromSnapshot replays it through the same helpers in a
 * fixed order. getMissingPermissions lets a caller ask for the special-access grants a profile
 * needs before running it.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.activity.DummyBrightnessActivity;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileActionEntity;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileEntity;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileWithActions;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneTap 프로필 실행 엔진
 *
 * - 프로필의 각 액션을 기존 컨트롤러를 통해 순차 실행
 * - 백그라운드 스레드에서 실행
 * - 개별 기능 실패 시 경고 수집 후 나머지 계속 실행 (롤백 없음)
 */
public class OneTapProfileExecutor {

    /**
     * Both tags are passed as a pair to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "OneTapProfileExecutor";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Receives the outcome of executeProfile and restoreFromSnapshot. Calls made after the worker
     * thread starts arrive on that thread, not the UI thread. A null profile or an empty snapshot
     * is rejected synchronously on the caller's thread instead. The restore path and the
     * null-profile path pass an empty string as the name.
     */
    public interface ExecutionCallback {
        /**
         * Called when every non-skipped action finished without throwing, including the case of a
         * profile with no actions at all.
         */
        void onSuccess(String profileName);
        /**
         * Each entry has the form "TYPE: message". For example, an automatically triggered Wi-Fi
         * action on API 29 gives "WIFI: Wi-Fi requires manual toggle (API 29+)".
         */
        void onPartialSuccess(String profileName, List<String> errors);
        /**
         * Reserved for failures that stop the whole run: a null profile, an empty or unparsable
         * snapshot, or an exception thrown outside the per-action handlers.
         */
        void onError(String profileName, String error);
    }

    /**
     * 현재 시스템 상태를 JSON 문자열로 캡처 (복원용 스냅샷)
     */
    @SuppressLint("MissingPermission")
    public static String captureCurrentState(Context context) {
        // Each setting is read in its own try block. If one setting cannot be read, only its key
        // is left out of the JSON. restoreFromSnapshot checks has() for every key, so a missing
        // key is simply not restored.
        JSONObject state = new JSONObject();
        try {
            // Wi-Fi
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // Stored as 1 or 0. A missing WifiManager is recorded as 0, so a restore would try
                // to turn Wi-Fi off.
                state.put("WIFI", (wm != null && wm.isWifiEnabled()) ? 1 : 0);
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "captureCurrentState: Wi-Fi \uc77d\uae30 \uc2e4\ud328: " + e.getMessage());
            }

            // Bluetooth
            try {
                BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
                // Only STATE_ON counts as 1. Intermediate states such as turning on or turning off
                // are recorded as 0.
                state.put("BLUETOOTH", (ba != null && ba.getState() == BluetoothAdapter.STATE_ON) ? 1 : 0);
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "captureCurrentState: Bluetooth \uc77d\uae30 \uc2e4\ud328: " + e.getMessage());
            }

            // Rotation
            try {
                // Defaults to 0 when the setting is absent. The raw value is stored, and restore
                // treats only 1 as on.
                int rotation = Settings.System.getInt(
                        context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
                state.put("ROTATION", rotation);
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "captureCurrentState: Rotation \uc77d\uae30 \uc2e4\ud328: " + e.getMessage());
            }

            // Sync
            try {
                // Reads the process-wide master sync flag. No Context is needed for this.
                state.put("SYNC", ContentResolver.getMasterSyncAutomatically() ? 1 : 0);
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "captureCurrentState: Sync \uc77d\uae30 \uc2e4\ud328: " + e.getMessage());
            }

            // DND
            try {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // If the NotificationManager is null, no DND key is written at all, rather than a
                // default value.
                if (nm != null) {
                    // Stores the raw interruption filter constant. Restore passes this number
                    // straight back to setInterruptionFilter, so PRIORITY or ALARMS modes come
                    // back exactly, not just as on/off.
                    state.put("DND", nm.getCurrentInterruptionFilter());
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "captureCurrentState: DND \uc77d\uae30 \uc2e4\ud328: " + e.getMessage());
            }

            // Brightness
            try {
                // Falls back to 128 when the setting is absent. Restore clamps whatever value it
                // finds into 0–255.
                int brightness = Settings.System.getInt(
                        context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 128);
                state.put("BRIGHTNESS", brightness);
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "captureCurrentState: Brightness \uc77d\uae30 \uc2e4\ud328: " + e.getMessage());
            }

            // Brightness Mode
            try {
                int brightnessMode = Settings.System.getInt(
                        context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
                // Saved separately because executeBrightness always forces manual mode. Restore
                // applies this value after the brightness write to put automatic mode back.
                state.put("BRIGHTNESS_MODE", brightnessMode);
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "captureCurrentState: BrightnessMode \uc77d\uae30 \uc2e4\ud328: " + e.getMessage());
            }

            // Sound Mode
            try {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    // Stores the AudioManager ringer constant. SILENT, VIBRATE and NORMAL are 0, 1
                    // and 2, which are the same codes executeSoundMode accepts. That is why
                    // restore can pass this number through unchanged.
                    state.put("SOUND_MODE", am.getRingerMode());
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "captureCurrentState: SoundMode \uc77d\uae30 \uc2e4\ud328: " + e.getMessage());
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "captureCurrentState: JSON \uc0dd\uc131 \uc2e4\ud328: " + e.getMessage());
        }
        // If every read failed, the result is "{}". That string is not empty, so
        // restoreFromSnapshot would parse it, apply nothing and report success.
        String result = state.toString();
        Logger.d(LOG_TAG1, LOG_TAG2, "captureCurrentState: " + result);
        return result;
    }

    /**
     * 프로필 내 각 액션을 실행
     * - 개별 실패 시 경고 수집 → 끝까지 실행
     * - targetState == -1 이면 해당 기능 건너뜀
     *
     * @param context 액티비티 컨텍스트
     * @param profileWithActions 프로필 + 액션 목록
     * @param callback 실행 결과 콜백 (백그라운드 스레드에서 호출됨)
     */
    @SuppressLint("MissingPermission")
    public static void executeProfile(Context context,
                                       OneTapProfileWithActions profileWithActions,
                                       ExecutionCallback callback) {
        // Delegates with isAutoTriggered = false. On newer APIs, Wi-Fi and Bluetooth actions
        // therefore open system settings screens instead of failing.
        executeProfile(context, profileWithActions, callback, false);
    }

    /**
     * @param isAutoTriggered true면 자동 트리거 중 (Wi-Fi API 29+ / BT API 33+ 는 화면을 열지 않고 실패 처리)
     */
    @SuppressLint("MissingPermission")
    public static void executeProfile(Context context,
                                       OneTapProfileWithActions profileWithActions,
                                       ExecutionCallback callback,
                                       boolean isAutoTriggered) {
        Logger.d(LOG_TAG1, LOG_TAG2,
                "========== executeProfile() \uc2dc\uc791 (isAutoTriggered=" + isAutoTriggered + ") ==========");

        // Checked before any thread is started. In this case onError runs synchronously on the
        // caller's thread, with an empty profile name.
        if (profileWithActions == null || profileWithActions.profile == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "executeProfile() \uc2e4\ud328: profileWithActions \ub610\ub294 profile\uc774 null");
            if (callback != null) {
                callback.onError("", "\ud504\ub85c\ud544\uc774 null\uc785\ub2c8\ub2e4");
            }
            return;
        }

        // The profile reference is captured here and used inside the lambda for the callback
        // names.
        OneTapProfileEntity profile = profileWithActions.profile;
        Logger.d(LOG_TAG1, LOG_TAG2,
                "\ud504\ub85c\ud544 \uc815\ubcf4: id=" + profile.id + ", name=" + profile.name +
                ", isPreset=" + profile.isPreset + ", isEnabled=" + profile.isEnabled);

        // 프로필 실행 전 권한 현황 로그
        logPermissionStatus(context);

        // A fresh unmanaged thread is started for each call, and the method returns at once. Two
        // calls made close together run their actions concurrently and can interleave their
        // changes to the same settings.
        new Thread(() -> {
            List<String> errors = new ArrayList<>();

            try {
                // The action list is read inside the worker thread, so it is accessed after
                // executeProfile has already returned.
                List<OneTapProfileActionEntity> actions = profileWithActions.actions;
                // A null or empty action list counts as success, and no actions are run.
                if (actions == null || actions.isEmpty()) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "\ud504\ub85c\ud544 \uc561\uc158\uc774 \ube44\uc5b4\uc788\uc74c \u2192 \uc989\uc2dc \uc131\uacf5 \ubc18\ud658");
                    if (callback != null) {
                        callback.onSuccess(profile.name);
                    }
                    return;
                }

                Logger.d(LOG_TAG1, LOG_TAG2, "\uc2e4\ud589\ud560 \uc561\uc158 \uc218: " + actions.size());

                // Actions run in the list's own order. sortOrder is only logged here, so any
                // ordering by it must already be done by whoever builds the list.
                for (int i = 0; i < actions.size(); i++) {
                    OneTapProfileActionEntity action = actions.get(i);
                    Logger.d(LOG_TAG1, LOG_TAG2,
                            "--- \uc561\uc158[" + i + "] toggleType=" + action.toggleType +
                            ", targetState=" + action.targetState +
                            ", sortOrder=" + action.sortOrder);

                    // A targetState of -1 skips the action. Because continue jumps past the delay
                    // below, a skipped action adds no 300 ms wait of its own.
                    if (action.targetState == -1) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "  \u2192 SKIP (\uac74\ub108\ub700)");
                        continue;
                    }

                    // Each action has its own try block, so one failing toggle is recorded and the
                    // remaining actions still run. Nothing already applied is undone.
                    try {
                        executeAction(context, action, isAutoTriggered);
                        Logger.d(LOG_TAG1, LOG_TAG2, "  \u2192 \uc131\uacf5");
                    } catch (Exception e) {
                        // If the exception has no message, this produces text like "SYNC: null".
                        String errorMsg = action.toggleType + ": " + e.getMessage();
                        errors.add(errorMsg);
                        Logger.e(LOG_TAG1, LOG_TAG2, "  \u2192 \uc2e4\ud328: " + errorMsg);
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }

                    // 마지막 액션이 아니면 다음 액션 전에 300ms 대기
                    if (i < actions.size() - 1) {
                        // Waits only between actions, keyed on the index. If the last action is
                        // skipped, the wait before it still happens.
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag. After that, each later Thread.sleep
                            // throws immediately, so the remaining actions run without delays but
                            // are not abandoned.
                            Thread.currentThread().interrupt();
                        }
                    }
                }

                Logger.d(LOG_TAG1, LOG_TAG2,
                        "========== \ud504\ub85c\ud544 \uc2e4\ud589 \uc644\ub8cc: \uacbd\uace0 " + errors.size() + "\uac74 ==========");

                // With no errors the result is onSuccess. One or more collected warnings give
                // onPartialSuccess with the full list.
                if (callback != null) {
                    if (errors.isEmpty()) {
                        callback.onSuccess(profile.name);
                    } else {
                        callback.onPartialSuccess(profile.name, errors);
                    }
                }

            } catch (Exception e) {
                // Reached only for exceptions outside the per-action try, for example from the
                // list itself. Any warnings collected so far are dropped in favour of a single
                // onError.
                Logger.e(LOG_TAG1, LOG_TAG2, "========== \ud504\ub85c\ud544 \uc2e4\ud589 \uce58\uba85\uc801 \uc624\ub958 ==========");
                Logger.e(LOG_TAG1, LOG_TAG2, "\uc624\ub958: " + e.getMessage());
                Logger.e(LOG_TAG1, LOG_TAG2, e);

                if (callback != null) {
                    callback.onError(profile.name, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 개별 액션 실행 (타입별 컨트롤러 호출)
     */
    @SuppressLint("MissingPermission")
    private static void executeAction(Context context, OneTapProfileActionEntity action, boolean isAutoTriggered) throws Exception {
        // Only targetState 1 means on. Every other value, such as 0 or 2, means off. SOUND_MODE
        // and BRIGHTNESS ignore this flag and receive the raw targetState, so a BRIGHTNESS target
        // of 200 gives targetEnabled false, which is never used.
        boolean targetEnabled = (action.targetState == 1);

        Logger.d(LOG_TAG1, LOG_TAG2,
                "  executeAction: type=" + action.toggleType +
                ", targetOn=" + targetEnabled + ", rawState=" + action.targetState +
                ", isAutoTriggered=" + isAutoTriggered);

        // A Java switch on a null String throws NullPointerException. In executeProfile that
        // exception is caught per action and recorded as a warning.
        switch (action.toggleType) {
            case "DND":
                executeDnd(context, targetEnabled);
                break;
            case "SOUND_MODE":
                executeSoundMode(context, action.targetState);
                break;
            case "WIFI":
                executeWifi(context, targetEnabled, isAutoTriggered);
                break;
            case "BLUETOOTH":
                executeBluetooth(context, targetEnabled, isAutoTriggered);
                break;
            case "ROTATION":
                executeRotation(context, targetEnabled);
                break;
            case "SYNC":
                executeSync(context, targetEnabled);
                break;
            case "BRIGHTNESS":
                executeBrightness(context, action.targetState);
                break;
            default:
                Logger.e(LOG_TAG1, LOG_TAG2, "  \uc54c \uc218 \uc5c6\ub294 \ud1a0\uae00 \ud0c0\uc785: " + action.toggleType);
                // An unrecognised type is thrown, not ignored. It therefore shows up as a warning
                // and turns the run into onPartialSuccess.
                throw new Exception("Unknown toggle type: " + action.toggleType);
        }
    }

    /**
     * DND 실행
     */
    private static void executeDnd(Context context, boolean enable) throws Exception {
        Logger.d(LOG_TAG1, LOG_TAG2, "  [DND] \uc2dc\uc791: enable=" + enable);

        // A fresh system service is fetched on each call, so nothing is cached between actions.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "  [DND] NotificationManager\uac00 null");
            throw new Exception("NotificationManager not available");
        }

        // Notification policy access is checked before the filter is changed. A missing grant is
        // then reported as a clear exception rather than a later SecurityException from the
        // platform.
        boolean hasPolicy = nm.isNotificationPolicyAccessGranted();
        Logger.d(LOG_TAG1, LOG_TAG2, "  [DND] isNotificationPolicyAccessGranted: " + hasPolicy);

        if (!hasPolicy) {
            Logger.e(LOG_TAG1, LOG_TAG2, "  [DND] \uad8c\ud55c \ubbf8\ud5c8\uc6a9 \u2192 Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS \ub85c \uc548\ub0b4 \ud544\uc694");
            throw new Exception("DND permission not granted - \ubc29\ud574 \uae08\uc9c0 \ubaa8\ub4dc \uc811\uadfc \uad8c\ud55c \ud544\uc694");
        }

        // 현재 상태 로깅
        int currentFilter = nm.getCurrentInterruptionFilter();
        Logger.d(LOG_TAG1, LOG_TAG2,
                "  [DND] \ud604\uc7ac InterruptionFilter: " + interruptionFilterToString(currentFilter) +
                " \u2192 \ubaa9\ud45c: " + (enable ? "NONE(\ucc28\ub2e8)" : "ALL(\ud5c8\uc6a9)"));

        // On maps to INTERRUPTION_FILTER_NONE (block everything) and off maps to
        // INTERRUPTION_FILTER_ALL. The PRIORITY and ALARMS filters are never set by a profile
        // action; only a snapshot restore can set them.
        if (enable) {
            nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        } else {
            nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        }

        // 변경 후 확인
        int newFilter = nm.getCurrentInterruptionFilter();
        // The filter is read back for the log only. It is not compared with the target, so a
        // request the platform ignores still counts as success.
        Logger.d(LOG_TAG1, LOG_TAG2,
                "  [DND] \ubcc0\uacbd \ud6c4 InterruptionFilter: " + interruptionFilterToString(newFilter));
    }

    /**
     * 소리 모드 실행
     *
     * @param context 컨텍스트
     * @param mode 소리 모드 (0: 무음, 1: 진동, 2: 소리)
     * @throws Exception 상태 변경 실패 시
     */
    private static void executeSoundMode(Context context, int mode) throws Exception {
        Logger.d(LOG_TAG1, LOG_TAG2, "  [SOUND] \uc2dc\uc791: \ubaa9\ud45c \ubaa8\ub4dc=" + mode +
                " (" + soundModeToString(mode) + ")");

        // A null AudioManager is raised as a warning instead of being skipped.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "  [SOUND] AudioManager\uac00 null");
            throw new Exception("AudioManager not available");
        }

        // 현재 상태 로깅
        int currentMode = am.getRingerMode();
        Logger.d(LOG_TAG1, LOG_TAG2,
                "  [SOUND] \ud604\uc7ac RingerMode: " + ringerModeToString(currentMode));

        // DND 권한 체크 (SILENT 모드일 때 필요)
        if (mode == 0) {
            // Only silent mode (0) needs Do Not Disturb policy access here. Vibrate and normal go
            // straight to setRingerMode. getMissingPermissions follows the same rule.
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean hasDndPolicy = (nm != null && nm.isNotificationPolicyAccessGranted());

            Logger.d(LOG_TAG1, LOG_TAG2,
                    "  [SOUND] \ubb34\uc74c \uc124\uc815 \u2192 DND \uad8c\ud55c \uccb4\ud06c: " + hasDndPolicy);

            if (!hasDndPolicy) {
                Logger.e(LOG_TAG1, LOG_TAG2,
                        "  [SOUND] DND \uad8c\ud55c \ubbf8\ud5c8\uc6a9 \u2192 \ubb34\uc74c \ubaa8\ub4dc \uc124\uc815 \ubd88\uac00");
                throw new Exception("DND permission required for silent mode");
            }
        }

        // A SecurityException from the platform is rewrapped as a plain Exception so that its
        // message lands in the warning list.
        try {
            switch (mode) {
                case 0: // SILENT (무음)
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    break;
                case 1: // VIBRATE (진동)
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    break;
                case 2: // NORMAL (소리)
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;
                // Any code outside 0–2, for example 3, is rejected before the ringer is touched.
                default:
                    Logger.e(LOG_TAG1, LOG_TAG2, "  [SOUND] \uc54c \uc218 \uc5c6\ub294 \uc18c\ub9ac \ubaa8\ub4dc: " + mode);
                    throw new Exception("Unknown sound mode: " + mode);
            }
        } catch (SecurityException e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "  [SOUND] SecurityException: " + e.getMessage());
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            throw new Exception("\uc18c\ub9ac \ubaa8\ub4dc \ubcc0\uacbd \uad8c\ud55c \uc624\ub958 (DND \uad8c\ud55c \ud544\uc694): " + e.getMessage());
        }

        // 변경 후 확인
        int newMode = am.getRingerMode();
        // Read back for the log only. No check compares it with the requested mode.
        Logger.d(LOG_TAG1, LOG_TAG2,
                "  [SOUND] \ubcc0\uacbd \ud6c4 RingerMode: " + ringerModeToString(newMode));
    }

    /**
     * Wi-Fi 실행
     * API별 분기 - API 29+ 시 패널 열기, 이하 직접 제어
     */
    private static void executeWifi(Context context, boolean enable, boolean isAutoTriggered) throws Exception {
        Logger.d(LOG_TAG1, LOG_TAG2, "  [WIFI] \uc2dc\uc791: enable=" + enable + 
                ", API=" + Build.VERSION.SDK_INT +
                ", isAutoTriggered=" + isAutoTriggered);

        // On API 29 and above, this only opens the system Wi-Fi panel and returns. The requested
        // on/off state is not applied by code; the user has to change it in the panel. Opening the
        // panel counts as success.
        if (Build.VERSION.SDK_INT >= 29) {
            // An automatic trigger has no user present to work the panel, so the action fails
            // instead of opening it.
            if (isAutoTriggered) {
                Logger.d(LOG_TAG1, LOG_TAG2, "  [WIFI] API 29+ \uc790\ub3d9 \ud2b8\ub9ac\uac70 \u2192 \ud328\ub110 \uc5f4\uae30 \ubd88\uac00, \uc218\ub3d9 \uc804\ud658 \ud544\uc694");
                throw new Exception("Wi-Fi requires manual toggle (API 29+)");
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "  [WIFI] API 29+ \u2192 Settings.Panel.ACTION_WIFI \ud328\ub110 \uc5f4\uae30");
            try {
                Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
                // FLAG_ACTIVITY_NEW_TASK is needed because the Context may not be an Activity.
                // This also applies when the call comes from the restore thread.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Logger.d(LOG_TAG1, LOG_TAG2, "  [WIFI] Wi-Fi \ud328\ub110 \uc5f4\uae30 \uc131\uacf5 (\uc0ac\uc6a9\uc790\uac00 \uc9c1\uc811 \uc804\ud658)");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "  [WIFI] Wi-Fi \ud328\ub110 \uc5f4\uae30 \uc2e4\ud328: " + e.getMessage());
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                throw new Exception("Wi-Fi settings panel could not be opened: " + e.getMessage());
            }
            return;
        }

        // Below API 29, the normal CHANGE_WIFI_STATE permission must be granted before the
        // controller is used.
        int permBool = ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_STATE);
        Logger.d(LOG_TAG1, LOG_TAG2, "  [WIFI] CHANGE_WIFI_STATE: " +
                (permBool == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));

        if (permBool != PackageManager.PERMISSION_GRANTED) {
            throw new Exception("CHANGE_WIFI_STATE permission denied");
        }

        ControllerWifi wifi = new ControllerWifi(context);
        Logger.d(LOG_TAG1, LOG_TAG2, "  [WIFI] \ud604\uc7ac \uc0c1\ud0dc: " + wifi.isWifiEnabled() + " \u2192 \ubaa9\ud45c: " + enable);
        
        // The controller's boolean result is only logged. A false return does not throw and does
        // not produce a warning.
        boolean result = enable ? wifi.enableWifi() : wifi.disableWifi();
        Logger.d(LOG_TAG1, LOG_TAG2, "  [WIFI] \uc2e4\ud589 \uacb0\uacfc: " + result);
    }

    /**
     * Bluetooth 실행
     * API 33+ 는 블루투스 설정 화면 열기, 자동 트리거 중에는 화면을 열 수 없어 실패 처리
     */
    @SuppressLint("MissingPermission")
    private static void executeBluetooth(Context context, boolean enable, boolean isAutoTriggered) throws Exception {
        Logger.d(LOG_TAG1, LOG_TAG2, "  [BT] \uc2dc\uc791: enable=" + enable + 
                ", API=" + Build.VERSION.SDK_INT +
                ", isAutoTriggered=" + isAutoTriggered);
        
        // On API 33 and above, Bluetooth follows the same pattern as Wi-Fi. It opens the Bluetooth
        // settings screen and treats that as success, or fails when triggered automatically.
        if (Build.VERSION.SDK_INT >= 33) {
            if (isAutoTriggered) {
                Logger.d(LOG_TAG1, LOG_TAG2, "  [BT] API 33+ \uc790\ub3d9 \ud2b8\ub9ac\uac70 \u2192 \uc124\uc815 \ud654\uba74 \uc5f4\uae30 \ubd88\uac00, \uc218\ub3d9 \uc804\ud658 \ud544\uc694");
                throw new Exception("Bluetooth requires manual toggle (API 33+)");
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "  [BT] API 33+ \u2192 \ube14\ub8e8\ud22c\uc2a4 \uc124\uc815 \ud654\uba74\uc73c\ub85c \uc774\ub3d9");
            try {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Logger.d(LOG_TAG1, LOG_TAG2, "  [BT] \ube14\ub8e8\ud22c\uc2a4 \uc124\uc815 \ud654\uba74 \uc5f4\uae30 \uc131\uacf5 (\uc0ac\uc6a9\uc790\uac00 \uc9c1\uc811 \uc804\ud658)");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "  [BT] \ube14\ub8e8\ud22c\uc2a4 \uc124\uc815 \ud654\uba74 \uc5f4\uae30 \uc2e4\ud328: " + e.getMessage());
                throw new Exception("Bluetooth settings could not be opened: " + e.getMessage());
            }
            return;
        }
        
        // API 31+ 권한 체크
        if (Build.VERSION.SDK_INT >= 31) {
            // On API 31 and 32, the BLUETOOTH_CONNECT runtime permission is required before the
            // adapter is touched. Below API 31, no permission check is made here.
            int connectPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
            Logger.d(LOG_TAG1, LOG_TAG2, "  [BT] BLUETOOTH_CONNECT: " +
                    (connectPerm == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));

            if (connectPerm != PackageManager.PERMISSION_GRANTED) {
                throw new Exception("BLUETOOTH_CONNECT permission denied (API 31+)");
            }
        }

        // A null default adapter is treated as a device without Bluetooth, and the action fails.
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "  [BT] BluetoothAdapter\uac00 null \u2192 \ube14\ub8e8\ud22c\uc2a4 \ubbf8\uc9c0\uc6d0 \ub514\ubc14\uc774\uc2a4");
            throw new Exception("BluetoothAdapter is null - device may not support Bluetooth");
        }

        int btState = ba.getState();
        // This logs true only when Bluetooth is fully on, not while it is turning on.
        Logger.d(LOG_TAG1, LOG_TAG2, "  [BT] \ud604\uc7ac \uc0c1\ud0dc: " + (btState == BluetoothAdapter.STATE_ON) + 
                " (rawState=" + btState + ") \u2192 \ubaa9\ud45c: " + enable);

        // As with Wi-Fi, the controller's result is logged but never turned into an error.
        ControllerBluetooth bt = new ControllerBluetooth(context);
        boolean result = enable ? bt.enableBluetooth() : bt.disableBluetooth();
        Logger.d(LOG_TAG1, LOG_TAG2, "  [BT] \uc2e4\ud589 \uacb0\uacfc: " + result);
    }

    /**
     * 화면 회전 실행
     */
    private static void executeRotation(Context context, boolean enable) throws Exception {
        Logger.d(LOG_TAG1, LOG_TAG2, "  [ROTATION] \uc2dc\uc791: enable=" + enable);

        // WRITE_SETTINGS is a special-access grant checked through canWrite. Without it, the
        // action fails before the controller is created.
        boolean canWrite = Settings.System.canWrite(context);
        Logger.d(LOG_TAG1, LOG_TAG2, "  [ROTATION] WRITE_SETTINGS (canWrite): " + canWrite);

        if (!canWrite) {
            throw new Exception("WRITE_SETTINGS permission not granted - \uc2dc\uc2a4\ud15c \uc124\uc815 \uc4f0\uae30 \uad8c\ud55c \ud544\uc694");
        }

        ControllerRotation rot = new ControllerRotation(context);
        // The controller's int state is treated as on only when it equals 1. It is used for
        // logging.
        boolean currentState = rot.isPhoneRotationTurnedOn() == 1;
        Logger.d(LOG_TAG1, LOG_TAG2,
                "  [ROTATION] \ud604\uc7ac \uc0c1\ud0dc: " + currentState + " \u2192 \ubaa9\ud45c: " + (enable ? 1 : 0));

        // The returned boolean is only logged, so a false result still counts as success.
        boolean result = rot.setPhoneRotationState(enable);
        Logger.d(LOG_TAG1, LOG_TAG2, "  [ROTATION] \uc2e4\ud589 \uacb0\uacfc: " + result);
    }

    /**
     * 동기화 실행
     */
    private static void executeSync(Context context, boolean enable) throws Exception {
        // No permission check is done first. The method relies on the platform throwing
        // SecurityException, which the next block converts into a warning.
        boolean currentState = ContentResolver.getMasterSyncAutomatically();
        Logger.d(LOG_TAG1, LOG_TAG2,
                "  [SYNC] \ud604\uc7ac \uc0c1\ud0dc: " + currentState + " \u2192 \ubaa9\ud45c: " + enable);

        try {
            ContentResolver.setMasterSyncAutomatically(enable);
        } catch (SecurityException e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "  [SYNC] SecurityException: " + e.getMessage());
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            throw new Exception("WRITE_SYNC_SETTINGS \uad8c\ud55c \ud544\uc694: " + e.getMessage());
        }

        // Read back for the log only. It is not compared with the requested value.
        boolean newState = ContentResolver.getMasterSyncAutomatically();
        Logger.d(LOG_TAG1, LOG_TAG2, "  [SYNC] \ubcc0\uacbd \ud6c4 \uc0c1\ud0dc: " + newState);
    }

    /**
     * 화면 밝기 실행
     *
     * Settings.System 에 밝기 값 기록 후 DummyBrightnessActivity 로 즉시 반영
     */
    private static void executeBrightness(Context context, int brightness) throws Exception {
        Logger.d(LOG_TAG1, LOG_TAG2, "  [BRIGHTNESS] \uc2dc\uc791: \ubaa9\ud45c \ubc1d\uae30=" + brightness);

        // The same WRITE_SETTINGS gate as rotation. Both writes below depend on it.
        boolean canWrite = Settings.System.canWrite(context);
        Logger.d(LOG_TAG1, LOG_TAG2, "  [BRIGHTNESS] WRITE_SETTINGS (canWrite): " + canWrite);

        if (!canWrite) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "  [BRIGHTNESS] \uc2dc\uc2a4\ud15c \uc124\uc815 \uc4f0\uae30 \uad8c\ud55c \uc5c6\uc74c \u2192 Settings.ACTION_MANAGE_WRITE_SETTINGS \uc548\ub0b4 \ud544\uc694");
            throw new Exception("WRITE_SETTINGS permission not granted - \uc2dc\uc2a4\ud15c \uc124\uc815 \uc4f0\uae30 \uad8c\ud55c \ud544\uc694");
        }

        // Keeps the value within 0–255. For example, 300 becomes 255 and -5 becomes 0.
        int clamped = Math.max(0, Math.min(255, brightness));
        Logger.d(LOG_TAG1, LOG_TAG2, "  [BRIGHTNESS] \ud074\ub7a8\ud504 \ud6c4 \ubc1d\uae30: " + clamped);

        // 현재 밝기 로깅
        try {
            // These getInt calls have no default and throw when a setting is absent. The catch
            // keeps that logging-only failure from stopping the brightness change.
            int currentMode = Settings.System.getInt(
                    context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            int currentBrightness = Settings.System.getInt(
                    context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Logger.d(LOG_TAG1, LOG_TAG2,
                    "  [BRIGHTNESS] \ud604\uc7ac: mode=" + (currentMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? "AUTO" : "MANUAL") +
                            ", brightness=" + currentBrightness);
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2,
                    "  [BRIGHTNESS] \ud604\uc7ac \ubc1d\uae30 \uc77d\uae30 \uc2e4\ud328: " + e.getMessage());
        }

        // 수동 밝기 모드로 전환
        Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Logger.d(LOG_TAG1, LOG_TAG2, "  [BRIGHTNESS] \uc790\ub3d9 \ubc1d\uae30 \ud574\uc81c \u2192 MANUAL \uc124\uc815");

        // Settings.System.SCREEN_BRIGHTNESS 에 0-255 범위로 맞춘 값 기록
        boolean result = Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                clamped);
        // The putInt result is logged only. A false return does not raise a warning.
        Logger.d(LOG_TAG1, LOG_TAG2,
                "  [BRIGHTNESS] putInt \uacb0\uacfc: " + result + ", \uac12: " + clamped);

        // DummyBrightnessActivity를 실행하여 즉시 반영
        try {
            // Converts to a 0–1 fraction with a floor of 0.004. For example, clamped 0 gives 0.004
            // instead of 0, and 128 gives about 0.502.
            float brightnessFloat = Math.max(0.004f, clamped / 255f);
            Intent dummyIntent = new Intent(context, DummyBrightnessActivity.class);
            dummyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity is handed the fraction under this exact key string.
            dummyIntent.putExtra("brightness value", brightnessFloat);
            context.startActivity(dummyIntent);
            Logger.d(LOG_TAG1, LOG_TAG2,
                    "  [BRIGHTNESS] DummyBrightnessActivity \uc2e4\ud589 \u2192 \uc989\uc2dc \ubc18\uc601 (float=" + brightnessFloat + ")");
        } catch (Exception e) {
            // A failure to start the activity is logged but not thrown. The action still counts as
            // success because both settings values were already written.
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "  [BRIGHTNESS] DummyBrightnessActivity \uc2e4\ud589 \uc2e4\ud328 (Settings.System \uae30\ub85d\uc740 \uc644\ub8cc): " + e.getMessage());
        }
    }

    // ======================== 디버그 유틸 ========================

    /**
     * 전체 기능의 현재 권한 상태 로깅 (진단용)
     */
    private static void logPermissionStatus(Context context) {
        // Diagnostic only. It returns nothing and blocks no action; the per-action helpers repeat
        // their own checks.
        Logger.d(LOG_TAG1, LOG_TAG2,
                "===== [\ud37c\ubbf8\uc158 \uc9c4\ub2e8] API Level: " + Build.VERSION.SDK_INT +
                        " (" + Build.VERSION.RELEASE + ") =====");

        // WRITE_SETTINGS (Rotation, Brightness)
        boolean writeSettings = Settings.System.canWrite(context);
        Logger.d(LOG_TAG1, LOG_TAG2,
                "[\ud37c\ubbf8\uc158] WRITE_SETTINGS (Settings.System.canWrite): " + writeSettings);

        // NOTIFICATION_POLICY (DND)
        try {
            // Wrapped in try so that a failure in this diagnostic can never prevent the profile
            // from starting.
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean dndPolicy = nm != null && nm.isNotificationPolicyAccessGranted();
            Logger.d(LOG_TAG1, LOG_TAG2,
                    "[\ud37c\ubbf8\uc158] ACCESS_NOTIFICATION_POLICY (DND): " + dndPolicy);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "[\ud37c\ubbf8\uc158] DND \uad8c\ud55c \uccb4\ud06c \uc2e4\ud328: " + e.getMessage());
        }

        // BLUETOOTH_CONNECT (API 31+)
        if (Build.VERSION.SDK_INT >= 31) {
            // BLUETOOTH_CONNECT exists only from API 31, so older versions log N/A instead.
            int btConnect = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
            Logger.d(LOG_TAG1, LOG_TAG2,
                    "[\ud37c\ubbf8\uc158] BLUETOOTH_CONNECT: " +
                            (btConnect == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2,
                    "[\ud37c\ubbf8\uc158] BLUETOOTH_CONNECT: N/A (API < 31)");
        }

        // BLUETOOTH, BLUETOOTH_ADMIN (레거시)
        int btPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH);
        // The legacy Bluetooth permissions are logged on every API level. No helper in this class
        // checks them.
        int btAdmin = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN);
        Logger.d(LOG_TAG1, LOG_TAG2,
                "[\ud37c\ubbf8\uc158] BLUETOOTH: " + (btPerm == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
        Logger.d(LOG_TAG1, LOG_TAG2,
                "[\ud37c\ubbf8\uc158] BLUETOOTH_ADMIN: " + (btAdmin == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));

        // CHANGE_WIFI_STATE
        int wifiPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_STATE);
        Logger.d(LOG_TAG1, LOG_TAG2,
                "[\ud37c\ubbf8\uc158] CHANGE_WIFI_STATE: " + (wifiPerm == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));

        // MODIFY_AUDIO_SETTINGS
        int audioPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Logged for diagnosis only. executeSoundMode does not check this permission.
        Logger.d(LOG_TAG1, LOG_TAG2,
                "[\ud37c\ubbf8\uc158] MODIFY_AUDIO_SETTINGS: " + (audioPerm == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));

        Logger.d(LOG_TAG1, LOG_TAG2, "===== [\ud37c\ubbf8\uc158 \uc9c4\ub2e8 \ub05d] =====");
    }

    /**
     * Converts NotificationManager filter constants to labels for logs. Unrecognised values show
     * their raw number.
     */
    private static String interruptionFilterToString(int filter) {
        switch (filter) {
            case NotificationManager.INTERRUPTION_FILTER_NONE: return "NONE(\uc804\uccb4 \ucc28\ub2e8)";
            case NotificationManager.INTERRUPTION_FILTER_ALL: return "ALL(\uc804\uccb4 \ud5c8\uc6a9)";
            case NotificationManager.INTERRUPTION_FILTER_PRIORITY: return "PRIORITY(\uc6b0\uc120\uc21c\uc704\ub9cc)";
            case NotificationManager.INTERRUPTION_FILTER_ALARMS: return "ALARMS(\uc54c\ub78c\ub9cc)";
            default: return "UNKNOWN(" + filter + ")";
        }
    }

    /**
     * Takes AudioManager ringer constants as read from the system.
     */
    private static String ringerModeToString(int mode) {
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT: return "SILENT(\ubb34\uc74c)";
            case AudioManager.RINGER_MODE_VIBRATE: return "VIBRATE(\uc9c4\ub3d9)";
            case AudioManager.RINGER_MODE_NORMAL: return "NORMAL(\uc77c\ubc18)";
            default: return "UNKNOWN(" + mode + ")";
        }
    }

    /**
     * Takes the profile's own 0/1/2 sound codes. These match the ringer constants numerically but
     * come from the stored action, not the system.
     */
    private static String soundModeToString(int logicalMode) {
        switch (logicalMode) {
            case 0: return "SILENT(\ubb34\uc74c)";
            case 1: return "VIBRATE(\uc9c4\ub3d9)";
            case 2: return "NORMAL(\uc77c\ubc18)";
            default: return "UNKNOWN(" + logicalMode + ")";
        }
    }

    /**
     * 프로필 실행 시 부족한 권한 목록 조회
     *
     * @param context 액티비티 컨텍스트
     * @param profileWithActions 프로필 + 액션 목록
     * @return 부족한 권한 코드 리스트 (1: DND, 2: WRITE_SETTINGS)
     */
    public static List<Integer> getMissingPermissions(Context context,
            OneTapProfileWithActions profileWithActions) {
        // The returned codes are 1 for Do Not Disturb policy access and 2 for WRITE_SETTINGS. Each
        // code appears at most once.
        List<Integer> missing = new ArrayList<>();
        // A null profile or null action list gives an empty list, meaning nothing is missing.
        if (profileWithActions == null || profileWithActions.actions == null) return missing;

        boolean needDnd = false;
        boolean needWriteSettings = false;

        for (OneTapProfileActionEntity action : profileWithActions.actions) {
            // Skipped actions never need a grant, matching executeProfile's skip rule.
            if (action.targetState == -1) continue; // 건너뜀

            // WIFI, BLUETOOTH and SYNC add nothing here, and unknown types are ignored because
            // there is no default branch. Their runtime permissions are checked only when the
            // action runs.
            switch (action.toggleType) {
                case "DND":
                    needDnd = true;
                    break;
                case "SOUND_MODE":
                    // 진동/일반은 권한 불필요, 무음(0)만 DND 필요
                    if (action.targetState == 0) needDnd = true;
                    break;
                case "ROTATION":
                case "BRIGHTNESS":
                    needWriteSettings = true;
                    break;
            }
        }

        // The flags collapse duplicates. For example, a profile with a DND action plus SOUND_MODE
        // 0 still adds code 1 only once, and only if access is actually missing.
        if (needDnd) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null || !nm.isNotificationPolicyAccessGranted()) {
                missing.add(1);
                Logger.d(LOG_TAG1, LOG_TAG2, "getMissingPermissions: DND \uad8c\ud55c \ubbf8\ud5c8\uc6a9");
            }
        }

        // Rotation and brightness share the single WRITE_SETTINGS check.
        if (needWriteSettings) {
            if (!Settings.System.canWrite(context)) {
                missing.add(2);
                Logger.d(LOG_TAG1, LOG_TAG2, "getMissingPermissions: WRITE_SETTINGS \uad8c\ud55c \ubbf8\ud5c8\uc6a9");
            }
        }

        Logger.d(LOG_TAG1, LOG_TAG2,
                "getMissingPermissions: \ubd80\uc871\ud55c \uad8c\ud55c " + missing.size() + "\uac1c");
        return missing;
    }

    /**
     * 스냅샷(JSON)에서 시스템 상태 복원
     * 기능 간 300ms 지연 및 실패 시 경고 수집
     *
     * 복원 순서: Wi-Fi, Bluetooth, Rotation, Sync, DND, Brightness(+BrightnessMode), Sound Mode
     **/
    @SuppressLint("MissingPermission")
    public static void restoreFromSnapshot(Context context, String snapshotJson,
                                            ExecutionCallback callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "========== restoreFromSnapshot() \uc2dc\uc791 ==========");
        Logger.d(LOG_TAG1, LOG_TAG2, "\uc2a4\ub0c5\uc0f7: " + snapshotJson);

        // A null or empty string is rejected synchronously on the caller's thread. The literal
        // "{}" passes this check.
        if (snapshotJson == null || snapshotJson.isEmpty()) {
            if (callback != null) callback.onError("", "\uc2a4\ub0c5\uc0f7\uc774 \ube44\uc5b4\uc788\uc2b5\ub2c8\ub2e4");
            return;
        }

        // Like executeProfile, this returns at once, and the restore runs on its own unmanaged
        // thread.
        new Thread(() -> {
            List<String> errors = new ArrayList<>();
            try {
                // A parse failure here skips every setting and goes straight to the JSONException
                // handler.
                JSONObject obj = new JSONObject(snapshotJson);

                // 1. Wi-Fi
                if (obj.has("WIFI")) {
                    try {
                        // Only the value 1 turns Wi-Fi on.
                        boolean wifiOn = obj.getInt("WIFI") == 1;
                        // Passes isAutoTriggered = false, so on API 29 and above a restore opens
                        // the Wi-Fi panel instead of failing.
                        executeWifi(context, wifiOn, false);
                    } catch (Exception e) {
                        errors.add("Wi-Fi: " + e.getMessage());
                        Logger.e(LOG_TAG1, LOG_TAG2,
                                "  [RESTORE] Wi-Fi \ubcf5\uc6d0 \uc2e4\ud328: " + e.getMessage());
                    }
                    // Each present key is followed by a 300 ms wait, except the last one, sound
                    // mode. Absent keys add no delay.
                    sleep300();
                }

                // 2. Bluetooth
                if (obj.has("BLUETOOTH")) {
                    try {
                        boolean btOn = obj.getInt("BLUETOOTH") == 1;
                        executeBluetooth(context, btOn, false);
                    } catch (Exception e) {
                        errors.add("Bluetooth: " + e.getMessage());
                        Logger.e(LOG_TAG1, LOG_TAG2,
                                "  [RESTORE] Bluetooth \ubcf5\uc6d0 \uc2e4\ud328: " + e.getMessage());
                    }
                    sleep300();
                }

                // 3. Rotation
                if (obj.has("ROTATION")) {
                    try {
                        // The raw ACCELEROMETER_ROTATION value is compared with 1, so any other
                        // stored value turns rotation off.
                        boolean rotOn = obj.getInt("ROTATION") == 1;
                        executeRotation(context, rotOn);
                    } catch (Exception e) {
                        errors.add("Rotation: " + e.getMessage());
                        Logger.e(LOG_TAG1, LOG_TAG2,
                                "  [RESTORE] Rotation \ubcf5\uc6d0 \uc2e4\ud328: " + e.getMessage());
                    }
                    sleep300();
                }

                // 4. Sync
                if (obj.has("SYNC")) {
                    try {
                        boolean syncOn = obj.getInt("SYNC") == 1;
                        executeSync(context, syncOn);
                    } catch (Exception e) {
                        errors.add("Sync: " + e.getMessage());
                        Logger.e(LOG_TAG1, LOG_TAG2,
                                "  [RESTORE] Sync \ubcf5\uc6d0 \uc2e4\ud328: " + e.getMessage());
                    }
                    sleep300();
                }

                // 5. DND
                if (obj.has("DND")) {
                    try {
                        // The exact saved filter is used here rather than executeDnd, which can
                        // only switch between NONE and ALL. This way PRIORITY or ALARMS modes
                        // survive a restore.
                        int dndFilter = obj.getInt("DND");
                        NotificationManager nm = (NotificationManager)
                                context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Without policy access, a warning is added and the filter is left
                        // untouched.
                        if (nm != null && nm.isNotificationPolicyAccessGranted()) {
                            nm.setInterruptionFilter(dndFilter);
                            Logger.d(LOG_TAG1, LOG_TAG2,
                                    "  [RESTORE] DND \ubcf5\uc6d0: filter=" + dndFilter);
                        } else {
                            errors.add("DND: permission not granted");
                        }
                    } catch (Exception e) {
                        errors.add("DND: " + e.getMessage());
                        Logger.e(LOG_TAG1, LOG_TAG2,
                                "  [RESTORE] DND \ubcf5\uc6d0 \uc2e4\ud328: " + e.getMessage());
                    }
                    sleep300();
                }

                // 6. Brightness (밝기 값 + 자동 밝기 모드 복원)
                if (obj.has("BRIGHTNESS")) {
                    try {
                        // Checked before executeBrightness. A missing grant therefore gives one
                        // specific warning, and the mode write below is never tried without it.
                        if (Settings.System.canWrite(context)) {
                            executeBrightness(context, obj.getInt("BRIGHTNESS"));
                            // executeBrightness 가 MANUAL 로 바꾼 뒤에 자동 밝기 모드 복원
                            if (obj.has("BRIGHTNESS_MODE")) {
                                // For example, a snapshot mode of SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                                // (1) turns automatic brightness back on after executeBrightness
                                // has forced manual mode.
                                int brightnessMode = obj.getInt("BRIGHTNESS_MODE");
                                Settings.System.putInt(context.getContentResolver(),
                                        Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
                                Logger.d(LOG_TAG1, LOG_TAG2,
                                        "  [RESTORE] BrightnessMode \ubcf5\uc6d0: " + brightnessMode);
                            }
                        } else {
                            errors.add("Brightness: WRITE_SETTINGS permission not granted");
                        }
                    } catch (Exception e) {
                        errors.add("Brightness: " + e.getMessage());
                        Logger.e(LOG_TAG1, LOG_TAG2,
                                "  [RESTORE] Brightness \ubcf5\uc6d0 \uc2e4\ud328: " + e.getMessage());
                    }
                    sleep300();
                }

                // 7. Sound Mode (마지막)
                if (obj.has("SOUND_MODE")) {
                    try {
                        // Passes the saved ringer constant straight through as the 0/1/2 sound
                        // code. Silent still requires Do Not Disturb policy access.
                        executeSoundMode(context, obj.getInt("SOUND_MODE"));
                    } catch (Exception e) {
                        errors.add("SoundMode: " + e.getMessage());
                        Logger.e(LOG_TAG1, LOG_TAG2,
                                "  [RESTORE] SoundMode \ubcf5\uc6d0 \uc2e4\ud328: " + e.getMessage());
                    }
                }

                Logger.d(LOG_TAG1, LOG_TAG2,
                        "========== restoreFromSnapshot() \uc644\ub8cc: \uacbd\uace0 " + errors.size() + "\uac74 ==========");

                if (callback != null) {
                    if (errors.isEmpty()) {
                        // Restore has no profile, so the callbacks always receive an empty name.
                        callback.onSuccess("");
                    } else {
                        callback.onPartialSuccess("", errors);
                    }
                }

            } catch (JSONException e) {
                // getInt failures on individual keys are caught inside each block. This handler
                // therefore sees only errors from parsing the snapshot string itself.
                Logger.e(LOG_TAG1, LOG_TAG2,
                        "restoreFromSnapshot: JSON \ud30c\uc2f1 \uc2e4\ud328: " + e.getMessage());
                if (callback != null) {
                    callback.onError("", "JSON parse error: " + e.getMessage());
                }
            } catch (Exception e) {
                // Catches anything thrown outside the per-key blocks. Warnings collected up to
                // that point are replaced by a single onError.
                Logger.e(LOG_TAG1, LOG_TAG2,
                        "restoreFromSnapshot: \uce58\uba85\uc801 \uc624\ub958: " + e.getMessage());
                if (callback != null) {
                    callback.onError("", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 300ms 지연 헬퍼
     */
    private static void sleep300() {
        // Same interrupt handling as the profile loop. The flag is restored, so later calls return
        // immediately without waiting.
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }
}
