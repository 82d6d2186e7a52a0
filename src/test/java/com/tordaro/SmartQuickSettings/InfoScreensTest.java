/*
 * Robolectric tests for the screens reached from MainActivity's drawer and header icons (system
 * info, app info, app settings, restore defaults, the settings hub), plus the review prompt and
 * the banner ad. launch builds MainActivity, idles and drains the recorded started activities, so
 * each test sees only starts it caused itself; drawer and headerIcon tap and then idle. waitFor
 * polls with real sleeps for values filled off the main thread. Tests set and check keys in the
 * default SharedPreferences; tearDown restores AppCompat's static default night mode, which the
 * dark-theme test changes.
 */
package com.tordaro.SmartQuickSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.usage.StorageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartQuickSettings.activity.RestoreDefaultsDialog;
import com.tordaro.SmartQuickSettings.fragment.AppInfoFragment;
import com.tordaro.SmartQuickSettings.fragment.AppSettingsFragment;
import com.tordaro.SmartQuickSettings.fragment.SystemInfoFragment;
import com.tordaro.SmartQuickSettings.util.Common;
import com.tordaro.SmartQuickSettings.widget.FavoritesWidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** System info, app info, app settings, the settings hub, the review prompt and the ads. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * One day in milliseconds (86,400,000); the long literal keeps products such as backoffDays *
     * DAY in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Lets the shortcut notification post, and keeps the permission request out of the started activities.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Each call pops one recorded start until none are left.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of a 20 ms sleep, about 5 s of real time; the final assert fails if
        // the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void drawer(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static void headerIcon(MainActivity activity, int iconId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(iconId).performClick();
        idle();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals label, or null;
     * contentEquals is used because getText returns a CharSequence.
     */
    private static Button buttonWithText(View root, String label) {
        if (root instanceof Button && label.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = buttonWithText(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean shortcutPosted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shortcut notification is looked up by id 1.
        return shadowOf(nm).getNotification(1) != null;
    }

    private static Dialog latestShowingDialog() {
        // getLatestDialog still returns a dialog after it is dismissed, so the isShowing check
        // turns a closed one into null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void systemInfoFromDrawerShowsModelBatteryMemoryAndStorage() throws Exception {
        ShadowBuild.setModel("Test Phone 7");
        // Level 37 on a scale of 50 should show as 74%.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 50);
        app.sendStickyBroadcast(battery);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8 GiB total with 2 GiB available leaves 6 GiB in use, the value the RAM row shows.
        memory.totalMem = 8L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 16 GiB free out of 64 GiB on the default storage volume.
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 16L << 30, 64L << 30);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();

        // The drawer entry asks for an interstitial first; none has loaded, so the screen opens.
        drawer(activity, R.id.left_main_menu_03);
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof SystemInfoFragment);
        View view = fragment.requireView();
        // The model is filled in asynchronously, so the test waits for it before reading the other
        // values.
        waitFor(() -> "Test Phone 7".equals(text(view, R.id.text_value_sys_inf_03)));

        assertEquals("74%", text(view, R.id.text_value_sys_bat_03));
        assertEquals(Formatter.formatFileSize(activity, 8L << 30), text(view, R.id.text_value_sys_ram_01));
        assertEquals(Formatter.formatFileSize(activity, 6L << 30), text(view, R.id.text_value_sys_ram_02));
        assertEquals(Formatter.formatFileSize(activity, 64L << 30), text(view, R.id.text_value_int_sto_01));
        assertEquals(Formatter.formatFileSize(activity, 16L << 30), text(view, R.id.text_value_int_sto_03));
        // 6144 is the 6 GiB in use counted in MiB (6 × 1024), against 8192 MiB in total.
        assertEquals(6144, ((android.widget.ProgressBar) view.findViewById(R.id.ramProgressBar)).getProgress());

        // Paused and resumed without being stopped, as under a dialog: battery changes still show.
        controller.pause().resume();
        // The same intent is sent again with level 45, which on scale 50 gives 90%.
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 45));
        waitFor(() -> "90%".equals(text(view, R.id.text_value_sys_bat_03)));
    }

    @Test
    public void appInfoMailGoesToSupportAddressAndRateGoesToReviewHelper() {
        MainActivity activity = launch();
        headerIcon(activity, R.id.imageInfo);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("ProgramInfoFragment");
        assertTrue(fragment instanceof AppInfoFragment);
        View view = fragment.requireView();
        // The address comes from the text_email resource; text07 shows it, and tapping it sends
        // ACTION_SEND with that address as EXTRA_EMAIL.
        String address = app.getString(R.string.text_email);
        assertEquals(address, text(view, R.id.text07));

        view.findViewById(R.id.text07).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{address}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        view.findViewById(R.id.buttonRate).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI has to end with "=" followed by this app's package name.
        assertTrue(store.getDataString().endsWith("=" + app.getPackageName()));
        // The rate tap records its time under "pref_last_rate_click_time".
        assertTrue(prefs.getLong("pref_last_rate_click_time", 0) > 0);
    }

    @Test
    public void statusBarVariantIsStoredAndPostsOrCancelsTheShortcut() {
        MainActivity activity = launch();
        headerIcon(activity, R.id.imageSetting);
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof AppSettingsFragment);
        // Nothing stored yet means on, as everywhere else: opening the screen keeps the shortcut.
        assertTrue(shortcutPosted());

        String[] values = app.getResources().getStringArray(R.array.status_bar_variant_values);
        // Index 1 first, then 0, so the setting moves both ways; any stored value other than "0"
        // posts the shortcut, and "0" cancels it.
        for (int index : new int[]{1, 0}) {
            fragment.requireView().findViewById(R.id.linear_statusbar_integration).performClick();
            idle();
            AlertDialog dialog = (AlertDialog) latestShowingDialog();
            assertNotNull(dialog);
            // Position and id are both the index, as a real list tap passes them.
            dialog.getListView().performItemClick(null, index, index);
            idle();
            assertEquals(values[index], prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", null));
            assertEquals(!"0".equals(values[index]), shortcutPosted());
        }
    }

    @Test
    public void choosingDarkThemeStoresItAndSetsNightMode() {
        MainActivity activity = launch();
        headerIcon(activity, R.id.imageSetting);
        // Checked right after the tap: the recreates it posts would also reach activities that
        // earlier tests in this JVM left in AppCompat's static list of delegates.
        shown(activity).requireView().findViewById(R.id.radioThemeDark).performClick();

        // Dark is stored as 1 and also applied as MODE_NIGHT_YES.
        assertEquals(1, prefs.getInt("PREFERENCE_THEME_MODE", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void restoreDefaultsOnceConfirmedWritesTheDefaults() {
        MainActivity activity = launch();
        headerIcon(activity, R.id.imageSetting);
        // Non-default values are written first so that every key must change; commit is
        // synchronous, so they are in place before the dialog runs.
        prefs.edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "0").putInt("PREFERENCE_THEME_MODE", 1)
                .putBoolean("PREFERENCE_SIMPLE_VIEW", true).putString("PREFERENCE_APP_SORT", "1").commit();

        shown(activity).requireView().findViewById(R.id.linear_restore_defaults).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RestoreDefaultsDialog.class.getName(), intent.getComponent().getClassName());
        RestoreDefaultsDialog dialog = Robolectric.buildActivity(RestoreDefaultsDialog.class, intent).setup().get();
        dialog.findViewById(R.id.btnOk).performClick();

        assertTrue(dialog.isFinishing());
        // The defaults: status bar "2", theme 2, simple view off, app sort "NA".
        assertEquals("2", prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", null));
        assertEquals(2, prefs.getInt("PREFERENCE_THEME_MODE", -1));
        assertFalse(prefs.getBoolean("PREFERENCE_SIMPLE_VIEW", true));
        assertEquals("NA", prefs.getString("PREFERENCE_APP_SORT", null));
    }

    @Test
    public void settingsHubAddWidgetAsksTheLauncherToPinThatProvider() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // With pinning reported as supported, the shadow creates a widget id on request, so one id
        // for FavoritesWidgetProvider shows that provider was asked for.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        MainActivity activity = launch();
        drawer(activity, R.id.left_main_menu_19);

        shown(activity).requireView().findViewById(R.id.btn_add_widget3).performClick();

        assertEquals(1, widgets.getAppWidgetIds(new ComponentName(app, FavoritesWidgetProvider.class)).length);
    }

    @Test
    public void reviewPromptShowsAfterLaunchesAndDaysAndLaterPostponesIt() {
        long now = System.currentTimeMillis();
        // The fifth launch, but only four days after the first: no prompt.
        prefs.edit().putLong("pref_first_launch_time", now - 4 * DAY - DAY / 2).putInt("pref_launch_count", 4).commit();
        launch();
        assertNull(latestShowingDialog());

        // Only the first-launch time moves, to 5.5 days back, which passes the day condition that
        // 4.5 days did not.
        prefs.edit().putLong("pref_first_launch_time", now - 5 * DAY - DAY / 2).commit();
        MainActivity activity = launch();
        Dialog prompt = latestShowingDialog();
        assertNotNull(prompt);
        // The "later" button is found by its text in the dialog's view tree; tapping it closes the
        // prompt and counts one remind-later.
        buttonWithText(prompt.getWindow().getDecorView(), activity.getString(R.string.text_rate_prompt_later)).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(1, prefs.getInt("pref_remind_later_count", 0));

        // A later session inside the first backoff period shows nothing; once it has passed, it shows again.
        int backoffDays = Common.REVIEW_PROD_REMIND_LATER_BACKOFF_DAYS[0];
        // Removing pref_last_session_id makes the next launch a new session; the remind-later time
        // is set one day short of the first backoff.
        prefs.edit().remove("pref_last_session_id").putLong("pref_remind_later_time", now - (backoffDays - 1) * DAY).commit();
        // Clears the recorded dialog so only one shown by this launch can be found.
        ShadowDialog.reset();
        launch();
        assertNull(latestShowingDialog());

        // Now half a day past the first backoff, so the prompt shows again.
        prefs.edit().remove("pref_last_session_id").putLong("pref_remind_later_time", now - backoffDays * DAY - DAY / 2).commit();
        launch();
        assertNotNull(latestShowingDialog());
    }

    @Test
    public void bannerScreenShowsNoAdAndKeepsRunning() {
        MainActivity activity = launch();
        headerIcon(activity, R.id.imageInfo);
        FrameLayout container = shown(activity).requireView().findViewById(R.id.ad_view_container);
        idle();
        // The screen puts an AdView in ad_view_container as its first child.
        assertTrue(container.getChildAt(0) instanceof AdView);

        // Every load fails and is retried with backoff until the retries run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        // After ten simulated minutes nothing has loaded: no child views and no response info,
        // while the activity keeps running and the screen stays resumed.
        AdView adView = (AdView) container.getChildAt(0);
        assertEquals(0, adView.getChildCount());
        assertNull(adView.getResponseInfo());
        assertFalse(activity.isFinishing());
        assertTrue(shown(activity).isResumed());
    }
}
