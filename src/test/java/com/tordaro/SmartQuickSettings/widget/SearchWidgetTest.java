/*
 * Walks the search widget through one scenario. A placed widget shows the default prompt. Its
 * search button opens MainActivity on the all-settings list, where typed text is stored for that
 * widget id and shown on the widget. A second tap restores the stored query and filters the list
 * to Bluetooth. The microphone icon starts speech recognition, and the reset icon clears the
 * stored query and brings the prompt back. WorkManager runs on a synchronous executor so queued
 * work finishes within the test.
 */
package com.tordaro.SmartQuickSettings.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.OneTapTestSupport;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.fragment.AllSettingsListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class SearchWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Widget id from createWidget, shared by the helper methods below.
     */
    private int id;

    @After
    public void tearDown() throws Exception {
        OneTapTestSupport.resetSingletons();
    }

    @Test
    public void searchesInTheAppShowsTheStoredQueryListensAndClears() throws Exception {
        // With a SynchronousExecutor, enqueued work runs at once on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        for (String action : new String[]{Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS}) {
            // Only these two settings actions resolve to an activity in the shadow package
            // manager.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), resolveInfo());
        }
        id = widgets.createWidget(SearchWidgetProvider.class, R.layout.appwidget_search);
        // With no stored query, the widget shows the default prompt string.
        assertEquals(app.getString(R.string.text_set_search), queryText());

        // The search button opens the all-settings list; a search typed there is stored for this widget.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap(R.id.buttonSearch)).setup();
        EditText typedIn = searchBox(main);
        // Idling lets the text-change handling store the query and redraw the widget.
        typedIn.setText("bluetooth");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bluetooth", queryText());

        // Tapped again, the widget opens the list on its stored query.
        main.newIntent(tap(R.id.buttonSearch));
        EditText reopened = searchBox(main);
        // A new EditText shows that the view was rebuilt, so the text must come from the stored
        // query.
        assertNotSame(typedIn, reopened);
        assertEquals("bluetooth", reopened.getText().toString());
        RecyclerView list = main.get().findViewById(R.id.recyclerViewSettings);
        OneTapTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2); // its category header and Bluetooth alone

        // The microphone icon opens the list and starts voice search there.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.newIntent(tap(R.id.ivSearch));
        searchBox(main);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(app).getNextStartedActivity().getAction());

        widgets.getViewFor(id).findViewById(R.id.ivReset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reset stores an empty string, and the widget falls back to the prompt.
        assertEquals("", WidgetPrefs.getQuery(app, id));
        assertEquals(app.getString(R.string.text_set_search), queryText());
    }

    /**
     * Clicks a widget view and takes the activity it started, which must be MainActivity.
     * getNextStartedActivity consumes that entry.
     */
    private Intent tap(int viewId) {
        widgets.getViewFor(id).findViewById(viewId).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    /**
     * Idles first so the fragment transaction has committed. The shown fragment must be the
     * all-settings list.
     */
    private static EditText searchBox(ActivityController<MainActivity> main) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof AllSettingsListFragment);
        return shown.requireView().findViewById(R.id.etSearch);
    }

    /**
     * Minimal ResolveInfo: just enough activity info for an intent to resolve.
     */
    private static ResolveInfo resolveInfo() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "Settings";
        return info;
    }

    private String queryText() {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.tvWidgetQuery)).getText().toString();
    }
}
