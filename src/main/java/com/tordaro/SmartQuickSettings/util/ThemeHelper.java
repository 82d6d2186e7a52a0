/*
 * Maps a stored integer theme mode to AppCompat's default night mode: 1 is dark, 2 follows the
 * system, and anything else is light. applyTheme runs a one-time preference migration before
 * reading and applying the mode. saveAndApplyTheme stores a new mode and applies it immediately.
 */
package com.tordaro.SmartQuickSettings.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

public final class ThemeHelper {

    private ThemeHelper() {}

    private static void applyNightMode(int themeMode) {
        switch (themeMode) {
            case 1: // Dark
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 2: // System
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            default: // Light
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
    }

    public static void applyTheme(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Migrate old installs/default state to follow-system mode once.
        if (!sp.getBoolean("MIGRATED_THEME_DEFAULT_V1", false)) {
            // Mode 0 or no stored mode is rewritten to 2 in the same edit that sets the migration
            // flag, so this happens only once. A 0 chosen later stays light.
            int current = sp.getInt("PREFERENCE_THEME_MODE", -1);
            if (current == 0 || current == -1) {
                sp.edit()
                  .putInt("PREFERENCE_THEME_MODE", 2)
                  .putBoolean("MIGRATED_THEME_DEFAULT_V1", true)
                  .apply();
            } else {
                sp.edit()
                  .putBoolean("MIGRATED_THEME_DEFAULT_V1", true)
                  .apply();
            }
        }

        int themeMode = getThemeMode(context);
        applyNightMode(themeMode);
    }

    public static int getThemeMode(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing mode reads as 2, matching the migration default.
        return sp.getInt("PREFERENCE_THEME_MODE", 2); // Default to follow system
    }

    public static void saveAndApplyTheme(Context context, int themeMode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes asynchronously, so the mode is applied from the argument rather than read
        // back from preferences.
        sp.edit().putInt("PREFERENCE_THEME_MODE", themeMode).apply();
        applyNightMode(themeMode);
    }
}
