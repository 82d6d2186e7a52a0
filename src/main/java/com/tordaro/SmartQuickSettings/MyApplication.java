package com.tordaro.SmartQuickSettings;

import android.app.Application;

/**
 * The app's Application (manifest android:name).
 */
public class MyApplication extends Application {

    /**
     * Names ThemeHelper's modes for analytics: 0 light, 1 dark, 2 system. Other values are applied
     * as light, so they are named so.
     */
    public static String getThemeModeName(int themeMode) {
        switch (themeMode) {
            case 1:
                return "dark";
            case 2:
                return "system";
            default:
                return "light";
        }
    }
}
