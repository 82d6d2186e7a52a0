/*
 * Tests the favorites widget against a real Room database. Three settings are stored: one marked
 * for the widget, one marked favorite and one marked neither. The first test binds the widget's
 * list through its RemoteViewsService factory and expects only the two marked rows. A row click
 * must go through FavoritesWidgetIntermediateActivity, which then opens that setting's action. The
 * second test checks that the refresh button changes the drawn icon. The database file and
 * singletons are removed before and after each test.
 */
package com.tordaro.SmartQuickSettings.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.tordaro.SmartQuickSettings.OneTapTestSupport;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.activity.FavoritesWidgetIntermediateActivity;
import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;
import com.tordaro.SmartQuickSettings.mysettings.SettingEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoritesWidgetTest {
    /**
     * JUnit makes a new instance for each test, so these are fetched fresh every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Widget id returned by createWidget in placeWidget. It is used by every lookup of the drawn
     * views.
     */
    private int id;

    @Before
    public void placeWidget() throws Exception {
        // Also run first, so a database left by another test class cannot add rows.
        resetDatabase();
        AppDatabase.getInstance(app).settingsDao().insertAll(Arrays.asList(
                setting("android.settings.WIFI_SETTINGS", "Wi-Fi", true, false),
                setting("android.settings.BLUETOOTH_SETTINGS", "Bluetooth", false, true),
                setting("android.settings.DISPLAY_SETTINGS", "Display", false, false)));
        // Views applied inside an AppWidgetHostView, as a launcher does, so the list gets its adapter.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Places the widget and runs the provider's update into the given layout.
        id = widgets.createWidget(FavoritesWidgetProvider.class, R.layout.widget_favorites);
    }

    /** Room's singleton and its file outlive a test here: start and end with neither. */
    @After
    public void resetDatabase() throws Exception {
        OneTapTestSupport.resetSingletons();
        // Runs after the singleton is dropped, so the next getInstance opens a new, empty file.
        app.deleteDatabase("tordaro_settings.db");
    }

    @Test
    public void listsTheMarkedSettingsAndARowOpensItsScreen() {
        ListView list = bindList();
        // A count of two shows that the Display setting, with neither flag set, is left out.
        assertEquals(2, list.getChildCount());
        assertEquals("Wi-Fi", ((TextView) list.getChildAt(0).findViewById(R.id.tvWidgetTitle)).getText().toString());
        assertEquals("Bluetooth", ((TextView) list.getChildAt(1).findViewById(R.id.tvWidgetTitle)).getText().toString());

        // Position 1 is the Bluetooth row. Its click should start the intermediate activity, read
        // after idling the looper.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intermediate = shadowOf(app).getNextStartedActivity();
        assertEquals(FavoritesWidgetIntermediateActivity.class.getName(), intermediate.getComponent().getClassName());
        // Running the intermediate activity makes it start the setting's own action, read as the
        // next started activity.
        Robolectric.buildActivity(FavoritesWidgetIntermediateActivity.class, intermediate).setup();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void refreshButtonRedrawsTheWidget() throws InterruptedException {
        // The refresh redraws from a worker thread, which can't host a list adapter here.
        widgets.setAlwaysRecreateViewsDuringUpdate(false);
        ImageView refresh = widgets.getViewFor(id).findViewById(R.id.widget_refresh_button);
        Object before = refresh.getDrawable();
        refresh.performClick();
        // Polls for up to 250 rounds of idle plus 20 ms, about five seconds. It stops as soon as
        // the redraw from the worker thread lands.
        for (int i = 0; i < 250 && refresh.getDrawable() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Compares identity: the redraw must install a new drawable object, not just keep the old
        // one.
        assertNotSame(before, refresh.getDrawable());
    }

    /** Binds the widget's list the way the launcher does: the adapter's service, its factory, the rows. */
    private ListView bindList() {
        ListView list = widgets.getViewFor(id).findViewById(R.id.widget_listview);
        // The widget's list holds a RemoteViewsAdapter, whose intent names the service that
        // supplies the rows.
        Intent service = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        assertEquals(FavoritesWidgetService.class.getName(), service.getComponent().getClassName());
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(FavoritesWidgetService.class, service)
                .create().get().onGetViewFactory(service);
        // onCreate, then onDataSetChanged, as a host calls them; the data must be loaded before
        // getCount is asked.
        factory.onCreate();
        factory.onDataSetChanged();
        // Rows come straight from the factory here, in place of the RemoteViewsAdapter's service
        // connection.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                // Marks each row as a collection child, as the host's adapter does for list items.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(parent.getContext(), parent);
            }
        });
        // Without a measure and layout pass the ListView creates no child views, and getChildCount
        // would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        return list;
    }

    /**
     * Builds an entity with only the fields these tests read. Every other field keeps its default.
     */
    private static SettingEntity setting(String action, String title, boolean inWidget, boolean favorite) {
        SettingEntity e = new SettingEntity();
        e.action = action;
        e.title = title;
        e.isInWidget = inWidget;
        e.isFavorite = favorite;
        return e;
    }
}
