/*
 * Robolectric tests that drive MainActivity as a user would and check what reaches the system:
 * ringer mode, system settings, started intents, app locales, preferences, notifications and
 * WorkManager state. Each test first sets the write-settings app op, then starts the activity
 * through launch(), which waits until the home tab has filled its ringer text, so later clicks
 * find a ready screen. Clicks, menu actions and dialog buttons are followed by idling the main
 * looper so the work they post runs before the assertions. Preferences and shadow state persist
 * between launches within one test, which the notice, prompt and shortcut tests use to check that
 * a choice is remembered.
 */
package com.tordaro.SmartQuickSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartQuickSettings.activity.AlertDialogActivity;
import com.tordaro.SmartQuickSettings.classes.Prefs;
import com.tordaro.SmartQuickSettings.fragment.SetTab01Fragment;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start screen: home tab, drawer and back, language picker, permissions, shortcut notification. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application, set again in setUp before each test; every helper reads system
     * services and shadows through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's androidx.startup InitializationProvider, which initialises
        // WorkManager, before the app runs; Robolectric does not, so the test WorkManager stands in.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Settings.System.canWrite reads the app op WRITE_SETTINGS that the user's grant sets. */
    private void setCanWrite(boolean granted) {
        // The mode is stored for this process's uid and the app's package, the pair that canWrite
        // looks up; false stores MODE_ERRORED.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume and makes it visible, but
        // the home tab's texts are not filled yet at that point.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab inflates its content a frame later and reads the states on a worker thread.
        waitFor(() -> {
            TextView ringer = activity.findViewById(R.id.textDetailRinger);
            // A non-empty ringer text means the worker thread finished and its result reached the
            // view, so the home tab is ready to click.
            return ringer != null && ringer.length() > 0;
        });
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds, so
        // worker threads get real time to post their results; the loop ends early once the
        // condition holds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One more idle runs whatever was posted during the last sleep, so a result that arrives
        // in the final round still counts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The next started activity of this class, or null; the others started before it are skipped. */
    private Intent nextStarted(Class<?> activityClass) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so the skipped starts are
        // consumed and a later call sees only later ones.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without an explicit component, such as settings actions, never match and are
            // skipped.
            if (intent.getComponent() != null
                    && activityClass.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // performClick runs the listener at once; the idle runs what the listener posted to the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTab_togglesChangeTheSystemAndRowsOpenSettings() {
        // Write access lets the rotation toggle change the system setting.
        setCanWrite(true);
        // Rotation starts at 0, so reading 1 later can only come from the toggle.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        MainActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SetTab01Fragment);
        // Drops the starts made during launch, such as the info notice, so the next started
        // activity at the Wi-Fi check is the one the row click starts.
        shadowOf(app).clearNextStartedActivities();

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer-off toggle leads to vibrate, not silent, as the assertion below expects.
        click(activity, R.id.toggleSettingRingerOff);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        click(activity, R.id.toggleSettingRingerOn);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        click(activity, R.id.toggleSettingRotationOn);
        // The default of -1 tells an absent value apart from 0.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));

        click(activity, R.id.linearWifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow telephony manager starts with mobile data off, so true afterwards comes from
        // the toggle.
        assertFalse(telephony.isDataEnabled());
        click(activity, R.id.toggleSettingMobileDataOn);
        assertTrue(telephony.isDataEnabled());
    }

    @Test
    public void appInfoNotice_opensOnStartUntilDontShow() {
        setCanWrite(true);
        launch();
        // The first launch starts the notice activity; nextStarted skips any other starts made
        // before it.
        Intent notice = nextStarted(AlertDialogActivity.class);
        assertNotNull(notice);

        // Built from the intent the app sent, so the notice activity gets the same extras it would
        // in use.
        AlertDialogActivity dialog = Robolectric.buildActivity(AlertDialogActivity.class, notice).setup().get();
        dialog.findViewById(R.id.textDoNotOpen).performClick();
        assertTrue(dialog.isFinishing());

        launch();
        // Preferences persist within the test, so null here shows the do-not-open choice is
        // remembered on the next launch.
        assertNull(nextStarted(AlertDialogActivity.class));
    }

    @Test
    public void drawerItemReplacesTheHomeTab_backReturnsHomeThenFinishes_refreshRebuilds() {
        setCanWrite(true);
        MainActivity activity = launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The home fragment added at launch, kept to compare with the one the drawer creates.
        Fragment first = activity.getSupportFragmentManager().findFragmentByTag("SetTab01Fragment");

        // performIdentifierAction returns true when the drawer handled the item.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.left_main_menu_01, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("SetTab01Fragment", home.getTag());
        // Selecting the home item adds a new instance under the same tag rather than keeping the
        // first.
        assertNotSame(first, home);

        // The options-menu refresh rebuilds the shown fragment's view.
        View before = home.getView();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        // Refresh keeps the same fragment instance but gives it a new view.
        assertSame(home, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertNotSame(before, home.getView());

        // Back from another root fragment returns to the home tab, back there finishes.
        activity.replaceFragment(new Fragment(), "OtherFragment");
        shadowOf(Looper.getMainLooper()).idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SetTab01Fragment",
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag());
        // Returning home also checks the first drawer item again.
        assertTrue(nav.getMenu().getItem(0).isChecked());
        assertFalse(activity.isFinishing());
        // A back press while the home tab is shown finishes the activity instead of replacing a
        // fragment.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Opens the language picker from the action bar button and taps the row with this code. */
    private static void pickLanguage(MainActivity activity, String shownCode) {
        activity.findViewById(R.id.btn_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is the dialog shown most recently after the button click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rvLanguages);
        // The dialog's RecyclerView binds rows only on layout; measuring and laying it out at 1080
        // by 6000 px gives enough height for the rows to be created so the loop can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Rows are matched by the code text shown in tvLangCode, such as DE or SYS.
            if (shownCode.equals(((TextView) row.findViewById(R.id.tvLangCode)).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Picking a row dismisses the picker.
                assertFalse(dialog.isShowing());
                return;
            }
        }
        // No row with that code was laid out, so the test fails here.
        throw new AssertionError("no row " + shownCode);
    }

    @Test
    public void languagePicker_setsTheAppLocale_systemDefaultClearsIt() {
        setCanWrite(true);
        MainActivity activity = launch();
        TextView button = activity.findViewById(R.id.btn_language);

        pickLanguage(activity, "DE");
        // Picking DE sets the app locale list to the single tag de.
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertEquals("DE", button.getText().toString());

        // The SYS row stands for the system default and empties the app locale list.
        pickLanguage(activity, "SYS");
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());
        // The button then shows the device language; upper-casing with Locale.US keeps the case
        // mapping independent of the current locale.
        assertEquals(java.util.Locale.getDefault().getLanguage().toUpperCase(java.util.Locale.US),
                button.getText().toString());
    }

    @Test
    public void startPrompts_writeSettingsLaterPostponesIt_notificationPermissionIsAsked() {
        // Denied write access makes launch show the write-settings prompt.
        setCanWrite(false);
        MainActivity activity = launch();
        // The same launch also asks for the notification permission.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The neutral button postpones the prompt.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        long until = PreferenceManager.getDefaultSharedPreferences(app)
                .getLong("PREFERENCE_SYSTEM_PERMISSION_CHECK_DATE", 0);
        // Three days is 259,200,000 ms; the check allows one minute for the time that passes
        // between the click and the assertion.
        long threeDays = 3L * 24 * 60 * 60 * 1000;
        assertTrue(Math.abs(until - (System.currentTimeMillis() + threeDays)) < 60_000);

        launch();
        // The latest dialog is still the old prompt, so the relaunch within the postponed period
        // shows no new one.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    private List<WorkInfo> heartbeat() throws Exception {
        // The test WorkManager runs on a synchronous executor, so the blocking get() returns at
        // once.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("SQ_SHORTCUT_HEARTBEAT").get();
    }

    @Test
    public void shortcutNotification_postedWithPermission_zeroCancelsItAndTheHeartbeat() throws Exception {
        setCanWrite(true);
        // With the permission granted, launch posts the shortcut notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        launch();
        // The shortcut notification uses id 1.
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertEquals(WorkInfo.State.ENQUEUED, heartbeat().get(0).getState());
        assertTrue(Prefs.isShortcutEnabled(app));

        // commit() writes synchronously, so the next launch reads the value 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("PREFERENCE_STATUSBAR_INTEGRATION", "0").commit();
        launch();
        assertNull(shadowOf(notifications).getNotification(1));
        // Cancelled unique work keeps its WorkInfo, so get(0) still finds the entry, now in
        // CANCELLED state.
        assertEquals(WorkInfo.State.CANCELLED, heartbeat().get(0).getState());
        assertFalse(Prefs.isShortcutEnabled(app));
    }

    @Test
    public void shortcutTurnedOffInTheMenu_staysOffWhenTheAppComesBack() {
        setCanWrite(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The controller is kept so the lifecycle can be driven again later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Waits only until the home tab's view exists, not until its texts are filled.
        waitFor(() -> activity.findViewById(R.id.textDetailRinger) != null);
        assertNotNull(shadowOf(notifications).getNotification(1));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar item with id 1006 turns the shortcut off, and the notification is removed
        // before the next line runs.
        toolbar.getMenu().performIdentifierAction(1006, 0);
        assertNull(shadowOf(notifications).getNotification(1));

        // Away from the home tab (whose resume applies the setting again), leave and come back.
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.left_main_menu_19, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A full pause, stop, restart, start and resume cycle, as when the user leaves the app and
        // returns.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Still absent after resuming, so the off choice is kept and not only the notification
        // removed.
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void notificationStateChange_repostsOnlyWhileTheShortcutIsOn() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent blockChanged = new Intent(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED);

        // No activity is launched; the broadcast alone decides whether the notification is posted,
        // and before the shortcut is enabled it posts nothing.
        app.sendBroadcast(blockChanged);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(1));

        // Once the shortcut is enabled, the same broadcast posts the notification.
        Prefs.setShortcutEnabled(app, true);
        app.sendBroadcast(blockChanged);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(notifications).getNotification(1));
    }
}
