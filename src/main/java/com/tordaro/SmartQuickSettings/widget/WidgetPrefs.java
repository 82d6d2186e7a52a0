/*
 * Stores each search widget's query in a private preferences file under the key "q_" plus the
 * widget id, for example q_42. A null query is saved as "", a missing key reads back as "", and
 * apply() writes asynchronously.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetPrefs {
    private static final String PREF = "widget_search_prefs";

    public static String getQuery(Context ctx, int widgetId) {
        return sp(ctx).getString("q_" + widgetId, "");
    }

    public static void setQuery(Context ctx, int widgetId, String query) {
        sp(ctx).edit().putString("q_" + widgetId, query == null ? "" : query).apply();
    }

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }
}
