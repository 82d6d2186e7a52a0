package com.tordaro.SmartQuickSettings.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class SearchWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void showsTheStoredQuerySearchesWithItAndClearsIt() {
        int id = widgets.createWidget(SearchWidgetProvider.class, R.layout.appwidget_search);
        assertEquals(app.getString(R.string.text_set_search), queryText(id));

        // What the all-settings list does after a search opened from this widget.
        WidgetPrefs.setQuery(app, id, "bluetooth");
        app.sendBroadcast(new Intent(app, SearchWidgetProvider.class)
                .setAction("com.tordaro.SmartQuickSettings.widgets.ACTION_REFRESH")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bluetooth", queryText(id));

        widgets.getViewFor(id).findViewById(R.id.buttonSearch).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("go_to_all_settings", false));
        assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        widgets.getViewFor(id).findViewById(R.id.ivReset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", WidgetPrefs.getQuery(app, id));
        assertEquals(app.getString(R.string.text_set_search), queryText(id));
    }

    private String queryText(int id) {
        View widget = widgets.getViewFor(id);
        return ((TextView) widget.findViewById(R.id.tvWidgetQuery)).getText().toString();
    }
}
