/*
 * Collects Intents that open system settings screens, two of this app's own activities, and
 * wellbeing apps. The static constants are single shared Intent objects built when the class
 * loads; because Intent is mutable, adding flags or extras to one changes it for every later user.
 * The getter methods build a fresh Intent on each call and pick an action or component by SDK
 * level or by a vendor package name. Several screens have alternatives (CASE variants, AOSP,
 * Samsung and fallback getters), so a caller can try one and move to another if it does not
 * resolve.
 */
package com.tordaro.SmartQuickSettings.util;

import android.content.ComponentName;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.provider.Settings;

public class IntentUtils {

    /**
     * The numbered CASE variants are alternatives for the same screen. Each carries
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, which the plain constants further down do not.
     */
    public final static Intent INTENT_SCREENTIMEOUT_SETTINGS_CASE_01 = new Intent(Settings.ACTION_DISPLAY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

    /**
     * Targets an explicit Settings activity class rather than a public action, so it resolves only
     * where that class exists.
     */
    public final static Intent INTENT_TETHER_SETTINGS_CASE_01 = new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings")).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

    public final static Intent INTENT_LANGUAGE_SETTINGS_CASE_01 = new Intent(Settings.ACTION_LOCALE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

    /**
     * Alternative to the locale action above, aimed at an explicit Settings class.
     */
    public final static Intent INTENT_LANGUAGE_SETTINGS_CASE_02 = new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.LanguageSettings")).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

    /**
     * Same action as the screen-timeout variant; the background CASE variants differ only in the
     * target they name.
     */
    public final static Intent INTENT_BACKGROUND_SETTINGS_CASE_01 = new Intent(Settings.ACTION_DISPLAY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public final static Intent INTENT_BACKGROUND_SETTINGS_CASE_02 = new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.ScreenDisplay")).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

    /**
     * The third alternative names the DisplaySettings class instead of ScreenDisplay.
     */
    public final static Intent INTENT_BACKGROUND_SETTINGS_CASE_03 = new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.DisplaySettings")).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

    /**
     * Unlike the CASE variants, the plain constants from here on carry no flags at all.
     */
    public final static Intent INTENT_SETTINGS = new Intent(Settings.ACTION_SETTINGS);

    public final static Intent INTENT_ACCESSIBILITY_SETTINGS = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);

    public final static Intent INTENT_INTERNAL_STORAGE_SETTINGS = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);

    public final static Intent INTENT_VPN_SETTINGS = new Intent(Settings.ACTION_VPN_SETTINGS);

    public final static Intent INTENT_PRIVACY_SETTINGS = new Intent(android.provider.Settings.ACTION_PRIVACY_SETTINGS);

    public final static Intent INTENT_SECURITY_SETTINGS = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);

    public final static Intent INTENT_WIFI_SETTINGS = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);

    public final static Intent INTENT_WIRELESS_SETTINGS = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);

    public final static Intent INTENT_NFC_SETTINGS = new Intent(Settings.ACTION_NFC_SETTINGS);

    public final static Intent INTENT_HOME_SETTINGS = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);

    public final static Intent INTENT_BLUETOOTH_SETTINGS = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);

    public final static Intent INTENT_AIRPLANE_MODE_SETTINGS = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);

    /**
     * Explicit class names inside this app's own package, so they must be kept in step with the
     * package and activity names.
     */
    public final static Intent INTENT_RINGER_SETTINGS = new Intent().setClassName("com.tordaro.SmartQuickSettings", "com.tordaro.SmartQuickSettings.activity.SoundSettingsActivity");

    public final static Intent INTENT_VIBRATE_SETTINGS = new Intent().setClassName("com.tordaro.SmartQuickSettings", "com.tordaro.SmartQuickSettings.activity.VibrateSettingsActivity");

    public final static Intent INTENT_DISPLAY_SETTINGS = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);

    public final static Intent INTENT_LOCATION_SOURCE_SETTINGS = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

    /**
     * Same action as INTENT_DISPLAY_SETTINGS; brightness has no dedicated screen here.
     */
    public final static Intent INTENT_BRIGHT_SETTINGS = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);

    public final static Intent INTENT_SYNC_SETTINGS = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);

    public final static Intent INTENT_DEVICE_INFO_SETTINGS = new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS);

    /**
     * Two battery alternatives: the battery-saver screen and the battery-optimization exemption
     * list.
     */
    public final static Intent INTENT_BATTERY_SETTINGS_CASE_01 = new Intent(android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS);

    public final static Intent INTENT_BATTERY_SETTINGS_CASE_02 = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

    public final static Intent INTENT_DATE_SETTINGS = new Intent(Settings.ACTION_DATE_SETTINGS);

    /**
     * A raw action string rather than a Settings constant, so it resolves only on devices that
     * declare it.
     */
    public final static Intent INTENT_SEARCH_SETTINGS = new Intent("android.search.action.SEARCH_SETTINGS");

    public final static Intent INTENT_APPLICATION_DEVELOPMENT_SETTINGS = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);

    // 설정 : 소리
    public final static Intent INTENT_SOUND_SETTINGS = new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS);

    // 설정 : 방해금지 모드
    public final static Intent INTENT_ZEN_MODE_SETTINGS = new Intent("android.settings.ZEN_MODE_SETTINGS");

    // 설정 : 다크테마 설정
    public final static Intent INTENT_DARK_THEME_SETTINGS = new Intent("android.settings.DARK_THEME_SETTINGS");

    // 설정 : 야간 필터 설정
    public final static Intent INTENT_NIGHT_DISPLAY_SETTINGS = new Intent("android.settings.NIGHT_DISPLAY_SETTINGS");

    // 설정 : 배터리세이버
    public final static Intent INTENT_BATTERY_SAVER_SETTINGS = new Intent("android.settings.BATTERY_SAVER_SETTINGS");

    // 설정 : 기본 앱 관리
    public final static Intent INTENT_MANAGE_DEFAULT_APPS_SETTINGS = new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS");

    // 설정 : 휴대 전화 정보
    public final static Intent INTENT_ABOUT_PHONE_SETTINGS = new Intent("android.settings.DEVICE_INFO_SETTINGS");

    // 설정 : 게정 및 동기화
    public final static Intent INTENT_ACCOUNTS_SYNC_SETTINGS = new Intent("android.settings.SYNC_SETTINGS");

    // 설정 -> 생체 인식 및 보안
    public static final Intent INTENT_BIOMETRIC_SETTINGS = new Intent("android.settings.SECURITY_SETTINGS");
    // Intent Middle Wireless Settings
    public final static Intent INTENT_WIRELESS_SETTINGS_FALLBACK = new Intent("android.settings.WIRELESS_SETTINGS");
    // Intent Power Usage Activity
    public final static Intent INTENT_POWER_USAGE_SUMMARY = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
    // Intent Usage Access Settings
    public final static Intent INTENT_USAGE_ACCESS_SETTINGS = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
    // 설정 → 휴대 전화 정보
    public final static Intent INTENT_DEVICE_INFO_FALLBACK = new Intent("android.settings.DEVICE_INFO_SETTINGS");

    // INTENT_DATA_USAGE_SETTINGS
    public static Intent getDataUsageSettingsIntent() {
        // P is API 28; on older releases the data-roaming screen stands in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9.0+ : Data Usage 전용 화면
            return new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
        } else {
            // 구 버전 fallback
            return new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        }
    }

    /**
     *
     * 앱 알림 관리 설정(API33+). 그 외에는 알림 리스너 설정으로 폴백.
     */
    public static Intent getAllAppsNotificationSettingsIntent() {
        // TIRAMISU is API 33. Below that, and in the catch branch, the notification listener
        // screen is returned instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                return new Intent("android.settings.ALL_APPS_NOTIFICATION_SETTINGS");
            } catch (Exception e) {
                com.tordaro.SmartQuickSettings.util.Logger.e("SettingsIntent",
                    "Reflection failed: " + e.getMessage(), e);

                // 알림 리스너 폴백
                return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);

            }
        } else {
            // 알림 리스너 폴백
            return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        }
    }

    /**
     *
     * 알림 도우미/정리 설정 (API30+ 공개).
     */
    public static Intent getNotificationAssistantSettingsIntent() {
        // R is API 30; older releases fall back to the notification listener screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new Intent("android.settings.NOTIFICATION_ASSISTANT_SETTINGS");
        } else {
            // 알림 리스너 폴백
            return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        }
    }

    /**
     *
     * AOSP 계열에서 보편적으로 동작하는 생체 인식 대시보드.
     * (일부 OEM은 커스텀 Activity를 사용합니다.)
     */
    public static Intent getBiometricSettingsAospIntent() {
        // An explicit component that may not exist on every build, and FLAG_ACTIVITY_NEW_TASK lets
        // it start from a non-Activity context.
        Intent in = new Intent();
        in.setComponent(new ComponentName(
            "com.android.settings",
            "com.android.settings.biometrics.BiometricsDashboardActivity")
        );
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return in;
    }

    /**
     *
     * 권장 Intent: Biometric Enroll(API30+) → Fingerprint Enroll(API28+) → 보안 설정.
     */
    public static Intent getBiometricSettingsIntent() {
        // API 30+ opens biometric enrollment limited to BIOMETRIC_WEAK authenticators; API 28–29
        // opens fingerprint enrollment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent enroll = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            enroll.putExtra(
                Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                BiometricManager.Authenticators.BIOMETRIC_WEAK
            );
            enroll.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return enroll;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Intent enroll = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
            enroll.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return enroll;
        } else {
            // This branch adds no FLAG_ACTIVITY_NEW_TASK, unlike the two above, so a caller
            // starting it from a non-Activity context must add the flag itself.
            return new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }
    }

    /**
     *
     * 일부 삼성 단말에서의 생체인증 대시보드.
     * (One UI 구성에 따라 변동될 수 있음)
     */
    public static Intent getBiometricSettingsSamsungFallbackIntent() {
        Intent intent = new Intent();
        // The $ names a nested class inside com.android.settings.Settings.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$BiometricsAndSecurityDashboardActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     *
     * 일부 삼성 단말에서의 생체인증 대시보드.
     * (One UI 구성에 따라 변동될 수 있음)
     */
    public static Intent getBiometricSettingsSamsungIntent() {
        Intent intent = new Intent();
        // Same Settings package, but the activity class lives under a Samsung package path.
        intent.setComponent(new ComponentName("com.android.settings", "com.samsung.android.settings.biometrics.BiometricsDashboardActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     *
     * OEM 분기: AOSP Intent 실패 시 쓰는 테더링 설정 Intent.
     * 무조건 열린다는 보장은 없습니다.
     */
    public static Intent getTetherSettingsOemFallback() {
        // Unlike the shared tether constant, this returns a fresh Intent carrying NEW_TASK instead
        // of FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS.
        Intent intent = new Intent();
        // The component is explicit, so starting it fails if the device's Settings app has no such
        // class.
        intent.setComponent(new ComponentName(
            "com.android.settings",
            "com.android.settings.wifi.tether.WifiTetherSettings" // OEM별 상이할 수 있음
        ));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Digital Wellbeing 실행 Intent (Google)
     */
    public static Intent getDigitalWellbeingIntent() {
        // Restricting a launcher MAIN intent to one package lets the system pick that app's
        // launcher activity without naming it; if the package is missing, nothing resolves.
        Intent tmp = new Intent(Intent.ACTION_MAIN);
        tmp.addCategory(Intent.CATEGORY_LAUNCHER);
        tmp.setPackage("com.google.android.apps.wellbeing");
        tmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return tmp;
    }

    /**
     * Digital Wellbeing 실행 Intent
     * 삼성 계열 기기용 (One UI)
     */
    public static Intent getDigitalWellbeingSamsungIntent() {
        Intent tmp = new Intent(Intent.ACTION_MAIN);
        tmp.addCategory(Intent.CATEGORY_LAUNCHER);
        // Same launcher lookup, aimed at the Samsung wellbeing package.
        tmp.setPackage("com.samsung.android.forest");
        tmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return tmp;
    }
}
