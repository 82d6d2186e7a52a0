/*
 * Wraps Firebase Analytics in one lazily created shared instance so callers can log events, screen
 * views and theme changes, and set user properties, without handling failures themselves. Each
 * logging or property method first checks that the FirebaseAnalytics handle exists and that its
 * key arguments are non-empty. It also catches any exception and hands it to Logger, so a failed
 * initialization turns these calls into silent no-ops. setAppVersion and setCurrentTheme replace
 * empty input with "unknown" and write through setUserProperty. The two theme-aware logging
 * methods update the current_theme property before sending their event, and getAppVersion returns
 * null until setAppVersion has run.
 */
package com.tordaro.SmartQuickSettings.util;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsManager {

    private static final String LOG_TAG1 = "FirebaseAnalyticsManager";
    private static final String LOG_TAG2 = "QuickSettings";
    /**
     * Null until setAppVersion runs; afterwards it is never empty. It only feeds getAppVersion and
     * the screen-view debug log.
     */
    private String appVersionName;

    private static FirebaseAnalyticsManager instance = null;
    /**
     * Stays null if getInstance threw during construction, and every method tests for that before
     * touching it.
     */
    private FirebaseAnalytics firebaseAnalytics = null;

    private FirebaseAnalyticsManager(@NonNull Context context) {
        this.appVersionName = null;
        try {
            // The application context is used so the long-lived singleton does not hold on to
            // whatever Activity or Service was passed in.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "FirebaseAnalytics 초기화 실패", e);
            firebaseAnalytics = null;
        }
    }

    /**
     * Synchronized so two threads racing on the first call still build a single instance; only the
     * first caller's context is used and later contexts are ignored.
     */
    public static synchronized FirebaseAnalyticsManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FirebaseAnalyticsManager(context);
        }
        return instance;
    }

    public String getAppVersion() { return this.appVersionName; }

    public void logEvent(@NonNull String eventName, @Nullable Bundle params) {
        try {
            // eventName is tested for null despite @NonNull because the annotation is not enforced
            // at runtime.
            if (firebaseAnalytics == null || eventName == null || eventName.isEmpty()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "logEvent: firebaseAnalytics null or eventName empty");
                return;
            }
            firebaseAnalytics.logEvent(eventName, params);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "logEvent 예외 발생: " + eventName, e);
        }
    }

    public void logEvent(@NonNull String eventName) {
        // Sends the event with no parameter bundle.
        logEvent(eventName, null);
    }

    public void logScreenView(@NonNull String screenName, @NonNull String screenClass) {
        try {
            if (firebaseAnalytics == null || screenName == null || screenName.isEmpty() ||
                    screenClass == null || screenClass.isEmpty()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "logScreenView: 파라미터 누락 또는 firebaseAnalytics null");
                return;
            }
            // The app version appears only in this log line; the event itself gets it through the
            // default parameters set in setAppVersion.
            Logger.d(LOG_TAG1, LOG_TAG2, "logScreenView() - screenClass : " + screenClass + ", appVersion: " + this.appVersionName);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "logScreenView 예외 발생: " + screenName + "/" + screenClass, e);
        }
    }

    public void logScreenViewWithTheme(@NonNull String screenName, @NonNull String screenClass,
                                       @Nullable String theme) {
        try {
            if (firebaseAnalytics == null || screenName == null || screenName.isEmpty() ||
                    screenClass == null || screenClass.isEmpty()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "logScreenViewWithTheme: 파라미터 누락 또는 firebaseAnalytics null");
                return;
            }

            // Runs before the event is built, so a null or empty theme still sets current_theme to
            // "unknown", while the event bundle below simply omits the theme key.
            setCurrentTheme(theme);
            Logger.d(LOG_TAG1, LOG_TAG2, "logScreenViewWithTheme() - screen: " + screenClass + ", theme: " + theme);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
            if (theme != null && !theme.isEmpty()) bundle.putString("theme", theme);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "logScreenViewWithTheme 예외 발생: " + screenName + "/" + screenClass, e);
        }
    }

    public void logThemeChange(@Nullable String oldTheme, @NonNull String newTheme) {
        try {
            // Unlike the other guards, this one returns without writing a debug line.
            if (firebaseAnalytics == null || newTheme == null || newTheme.isEmpty()) return;

            setCurrentTheme(newTheme);
            Logger.d(LOG_TAG1, LOG_TAG2, "logThemeChange() - " + oldTheme + " → " + newTheme);
            Bundle bundle = new Bundle();
            // A missing old theme is recorded as "none", whereas setCurrentTheme would store
            // "unknown" for the same input.
            bundle.putString("old_theme", oldTheme == null ? "none" : oldTheme);
            bundle.putString("new_theme", newTheme);
            firebaseAnalytics.logEvent("theme_change", bundle);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "logThemeChange 예외 발생", e);
        }
    }

    public void setAppVersion(@Nullable String version) {
        // For example, null or "" becomes "unknown", so both the user property and the default
        // parameter always carry a value.
        if (version == null || version.isEmpty()) version = "unknown";
        this.appVersionName = version;
        Logger.d(LOG_TAG1, LOG_TAG2, "setAppVersion() - version: " + version);

        setUserProperty("sqs_release_ver", version);

        // 모든 이벤트에 자동 첨부 (기본 이벤트 파라미터)
        try {
            if (firebaseAnalytics != null) {
                Bundle defaultParams = new Bundle();
                defaultParams.putString("sqs_release_ver", version);
                // Registering the version as a default event parameter makes Firebase attach
                // sqs_release_ver to every event logged after this call, not only to this
                // manager's own events.
                firebaseAnalytics.setDefaultEventParameters(defaultParams);
                Logger.d(LOG_TAG1, LOG_TAG2, "setDefaultEventParameters() - sqs_release_ver = " + version);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "setDefaultEventParameters() 실패", e);
        }
    }

    public void setCurrentTheme(@Nullable String theme) {
        if (theme == null || theme.isEmpty()) theme = "unknown";
        Logger.d(LOG_TAG1, LOG_TAG2, "setCurrentTheme() - theme: " + theme);
        setUserProperty("current_theme", theme);
    }

    public void setUserProperty(@NonNull String key, @Nullable String value) {
        try {
            if (firebaseAnalytics == null || key == null || key.isEmpty()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "setUserProperty: firebaseAnalytics null or key empty");
                return;
            }
            // value is passed through as given, including null; only the key is validated.
            firebaseAnalytics.setUserProperty(key, value);
            Logger.d(LOG_TAG1, LOG_TAG2, "setUserProperty() - " + key + " = " + value);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "setUserProperty 예외 발생: " + key, e);
        }
    }

}
