/*
 * Robolectric tests of how MainActivity picks its screen from intent extras: "extra_dest" from the
 * expansion widget's rows, "openFragment" from the notification and tiles, and
 * "favorites_widget_click_action", whose value is started as a settings action. Each test starts
 * MainActivity with one intent, then delivers more through newIntent as if the app were already
 * open, and checks the fragment in fragment_container together with its tag. setUp makes
 * WorkManager run synchronously and grants notification permission; tearDown resets shared
 * singletons through OneTapTestSupport.
 */
package com.tordaro.SmartQuickSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.navigation.NavigationView;

import com.tordaro.SmartQuickSettings.fragment.FavoriteSettingsFragment;
import com.tordaro.SmartQuickSettings.fragment.OneTapModeFragment;
import com.tordaro.SmartQuickSettings.fragment.SetTab01Fragment;
import com.tordaro.SmartQuickSettings.fragment.SetTab02Fragment;
import com.tordaro.SmartQuickSettings.fragment.SetTab03Fragment;
import com.tordaro.SmartQuickSettings.fragment.SetTab04Fragment;
import com.tordaro.SmartQuickSettings.widget.WidgetTestSupport;
import com.tordaro.SmartQuickSettings.widget.WidgetProviderExpansion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The extras that MainActivity.handleFragmentIntent reads, from the widgets, the notification and the tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTestSupport.NoTethering.class)
public class DeepLinksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // SynchronousExecutor runs enqueued work on the calling thread, so work the activity
        // schedules finishes before the assertions.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Granted up front so the app may post notifications under the runtime permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() throws Exception {
        OneTapTestSupport.resetSingletons();
    }

    @Test
    public void expansionWidgetRowsOpenTabsTwoAndThree() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        WidgetTestSupport.setAsideOtherProviders(WidgetProviderExpansion.class);
        // getViewFor returns the provider's inflated widget view, so performClick on a row fires
        // that row's click intent.
        View widget = widgets.getViewFor(widgets.createWidget(WidgetProviderExpansion.class, R.layout.widget_layout_expansion));

        widget.findViewById(R.id.linearLayout22).performClick();           // battery row: extra_dest "second"
        // The intent recorded from the row click builds the activity, so its extras reach
        // MainActivity when it is first created.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        assertShown(main, SetTab02Fragment.class, "SetTab02Fragment");

        widget.findViewById(R.id.linearLayout15).performClick();           // NFC row: extra_dest "third"
        main.newIntent(shadowOf(app).getNextStartedActivity());             // the app is already open
        assertShown(main, SetTab03Fragment.class, "SetTab03Fragment");
    }

    @Test
    public void openFragmentAndSettingActionExtras() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                open().putExtra("openFragment", "FavoriteSettingsFragment")).setup();
        // The favourites screen is expected without a tag, unlike the other screens, which carry
        // their class name as tag.
        assertShown(main, FavoriteSettingsFragment.class, null);

        main.newIntent(open().putExtra("openFragment", "SetTab01Fragment"));      // the notification
        assertShown(main, SetTab01Fragment.class, "SetTab01Fragment");

        // Cleared so the next recorded start is the one the favourites extra causes.
        shadowOf(app).clearNextStartedActivities();
        main.newIntent(open().putExtra("favorites_widget_click_action", "android.settings.WIFI_SETTINGS"));
        // MainActivity starts an intent whose action is the extra's value itself.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        main.newIntent(open().putExtra("openFragment", "OneTapModeFragment"));    // a one-tap tile
        assertShown(main, OneTapModeFragment.class, "OneTapModeFragment");
    }

    @Test
    public void recreatedActivityKeepsItsScreenAndDoesNotReplayTheLaunchIntent() {
        // The launch intent carries a settings action; the user then moves to tab 4 through drawer
        // item left_main_menu_14.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                open().putExtra("favorites_widget_click_action", "android.settings.WIFI_SETTINGS")).setup();
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.left_main_menu_14, 0);
        assertShown(main, SetTab04Fragment.class, "SetTab04Fragment");
        // Cleared so only starts made after the recreate are checked.
        shadowOf(app).clearNextStartedActivities();

        main.recreate();                                                    // rotation or a new language
        assertShown(main, SetTab04Fragment.class, "SetTab04Fragment");
        // Drains every recorded start; none may repeat the WIFI action, so the recreated activity
        // must not handle its launch intent again.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals("android.settings.WIFI_SETTINGS", started.getAction());
        }
    }

    private Intent open() {
        // NEW_TASK matches how MainActivity is started from outside an activity, as the widgets
        // and receivers do.
        return new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static void assertShown(ActivityController<MainActivity> main, Class<? extends Fragment> type, String tag) {
        // Fragment transactions run asynchronously, so the looper is idled before the container is
        // read; the tag is compared exactly, null included.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(type.getSimpleName() + " expected, shown: " + shown, type.isInstance(shown));
        assertEquals(tag, shown.getTag());
    }
}
