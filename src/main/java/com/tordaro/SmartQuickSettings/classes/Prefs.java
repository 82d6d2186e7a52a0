/*
 * Stores whether the shortcut is enabled as one boolean in the private sq_settings preferences
 * file. It reads false until a value has been stored.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.content.Context;

public class Prefs {
    private static final String PREFS_NAME = "sq_settings";
    private static final String SHORTCUT_ENABLED_KEY = "shortcut_enabled";

    public static boolean isShortcutEnabled(Context c) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(SHORTCUT_ENABLED_KEY, false);
    }

    public static void setShortcutEnabled(Context c, boolean en) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this already sees the new value.
        c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(SHORTCUT_ENABLED_KEY, en).apply();
    }
}
