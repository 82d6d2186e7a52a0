/*
 * Drives MainActivity under Robolectric to test the one-tap screen end to end. Each test opens the
 * screen through the navigation drawer and waits for the five preset rows. It then clicks rows,
 * dialogs and toolbar items and checks the shadowed ringer, interruption filter, brightness,
 * alarms, notifications and stored triggers. setUp fixes a baseline of normal ringer and
 * brightness 200, which the restore and no-access tests compare against. openOneTapScreen must run
 * before any row or dialog helper, because those helpers read the screen field it assigns.
 */
package com.tordaro.SmartQuickSettings.fragment;

import static com.tordaro.SmartQuickSettings.OneTapTestSupport.resetSingletons;
import static com.tordaro.SmartQuickSettings.OneTapTestSupport.settle;
import static com.tordaro.SmartQuickSettings.OneTapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;
import com.tordaro.SmartQuickSettings.mysettings.OneTapTriggerEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The one-tap screen: presets, run and restore, add/edit/delete, permission guard, time triggers. */
@RunWith(RobolectricTestRunner.class)
public class OneTapModeFragmentTest {
    private Application app;
    private AudioManager audio;
    private NotificationManager notifications;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Re-assigned after a recreate, because the fragment found before the recreate belongs to the
     * replaced activity.
     */
    private OneTapModeFragment screen;

    @Before
    public void setUp() throws Exception {
        // resetSingletons runs both before and after each test, so singleton state left by another
        // test cannot leak into this one.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        // The normal ringer and brightness 200 are the values the restore test expects back after
        // a preset has changed them. The no-access test expects them never to move.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        notifications = app.getSystemService(NotificationManager.class);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
    }

    @After
    public void tearDown() throws Exception {
        resetSingletons();
    }

    /** Launches the app and opens the one-tap screen from its drawer entry (or the drawer header icon). */
    private void openOneTapScreen(boolean fromHeaderIcon) throws Exception {
        // setup() runs the activity through create, start and resume, and idling lets posted work
        // finish. Clearing the started activities drops any intent fired by the launch, so
        // getNextStartedActivity later returns only what the test itself triggered.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Both paths must reach the same fragment. The first test uses the header icon, and the
        // others use the drawer menu entry.
        if (fromHeaderIcon) {
            drawer.getHeaderView(0).findViewById(R.id.imageOneTap).performClick();
        } else {
            drawer.getMenu().performIdentifierAction(R.id.left_main_menu_20, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // If the fragment was added under a different tag, screen is null and every helper below
        // throws.
        screen = (OneTapModeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("OneTapModeFragment");
        // waitFor polls until all five preset rows are bound; asserting straight away could see an
        // empty list.
        waitFor(() -> rowNames().size() == 5);
    }

    private void openOneTapScreen() throws Exception {
        openOneTapScreen(false);
    }

    private RecyclerView list() {
        return screen.requireView().findViewById(R.id.recyclerViewProfiles);
    }

    /**
     * Reads only attached child views, not the adapter count, so rows the RecyclerView has not
     * laid out are missing from the result.
     */
    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvProfileName)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        // A missing name fails the test with the current names in the message instead of returning
        // null. The index maps straight to getChildAt because rowNames walks the children in the
        // same order.
        int index = rowNames().indexOf(name);
        assertTrue(name + " in " + rowNames(), index >= 0);
        return list().getChildAt(index);
    }

    /**
     * Acts on whichever dialog Robolectric recorded last, so it must follow the click that opens
     * the confirmation. The idle lets the button's handlers run before the test goes on.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog dialogOf(String tag) throws Exception {
        // Waits until the screen's child fragment manager holds a fragment with this tag;
        // requireDialog would throw if asked earlier.
        waitFor(() -> screen.getChildFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    private int brightness() {
        // The fallback 0 is not reached here, since setUp stores 200 before the screen opens.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    @Test
    public void presetsAppearAndRunningOneAppliesItWhileRestorePutsTheSnapshotBack() throws Exception {
        // With policy access granted, the Execute button takes the run path rather than the
        // permission prompt covered by the next test.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        openOneTapScreen(true);
        assertEquals(List.of("Normal mode", "Meeting mode", "Sleep mode", "Power save mode", "Driving mode"),
                rowNames());

        row("Meeting mode").findViewById(R.id.btnExecute).performClick();   // vibrate, DND on, brightness 128
        // Ringer and brightness are polled together because the profile may apply after the click
        // returns; the interruption filter is checked only once both have changed.
        waitFor(() -> audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && brightness() == 128);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
        TextView last = screen.requireView().findViewById(R.id.tvLastActivated);
        waitFor(() -> last.getText().toString().contains("Meeting mode"));

        // The restore button is visible only after a run. Accepting its confirmation puts the
        // snapshot back, and waiting for GONE marks that before the values are compared with
        // setUp's baseline.
        View restore = screen.requireView().findViewById(R.id.btnRestore);
        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> restore.getVisibility() == View.GONE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        assertEquals(200, brightness());
    }

    @Test
    public void runningAProfileWithoutNotificationPolicyAccessAsksForItAndChangesNothing() throws Exception {
        openOneTapScreen();
        row("Meeting mode").findViewById(R.id.btnExecute).performClick();

        // With access not granted, this dialog is the access prompt, and its positive button
        // starts the notification policy access settings screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
        // After settle(), the unchanged ringer and brightness and the missing
        // PREF_ONETAP_LAST_SNAPSHOT together show that the profile never ran.
        settle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(200, brightness());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_ONETAP_LAST_SNAPSHOT", null));
    }

    @Test
    public void addingEditingAndDeletingAProfileChangesTheList() throws Exception {
        openOneTapScreen();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(1001, 0));  // add: all presets exist, so only "custom"
        // Clicking position 0 opens the profile editor, tagged editProfile.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, choices.getCount());
        choices.performItemClick(null, 0, 0);

        Dialog edit = dialogOf("editProfile");
        ((EditText) edit.findViewById(R.id.etProfileName)).setText("Focus");
        // The child index is positional: if the editor's action rows are reordered, index 2
        // toggles a different setting.
        ViewGroup actions = edit.findViewById(R.id.actionContainer);
        actions.getChildAt(2).findViewById(R.id.btnOn).performClick();     // ROTATION on
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(() -> rowNames().contains("Focus"));
        // Six rows means the five presets plus the new profile, and its summary must name the
        // rotation toggle.
        assertEquals(6, rowNames().size());
        assertTrue(((TextView) row("Focus").findViewById(R.id.tvActionSummary)).getText().toString()
                .contains(app.getString(R.string.text_toggle_rotation)));

        // Renaming through Edit must replace the row rather than add one, so the old name
        // disappears.
        row("Focus").findViewById(R.id.btnEdit).performClick();
        Dialog edit2 = dialogOf("editProfile");
        ((EditText) edit2.findViewById(R.id.etProfileName)).setText("Deep focus");
        edit2.findViewById(R.id.btnSave).performClick();
        waitFor(() -> rowNames().contains("Deep focus"));
        assertFalse(rowNames().contains("Focus"));

        // A long press opens a delete confirmation, and accepting it brings the list back to the
        // five presets.
        row("Deep focus").performLongClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rowNames().size() == 5);
        assertFalse(rowNames().contains("Deep focus"));

        // The dialog holds its profile only in memory, so a rotation closes it rather than
        // leaving an empty one whose Save goes nowhere.
        row("Meeting mode").findViewById(R.id.btnEdit).performClick();
        dialogOf("editProfile");
        // recreate() simulates a configuration change, so screen is fetched again from the new
        // activity before the dialog tag is checked.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        screen = (OneTapModeFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("OneTapModeFragment");
        assertNull(screen.getChildFragmentManager().findFragmentByTag("editProfile"));
    }

    @Test
    public void aTimeTriggerSavedInTheDialogSchedulesItsAlarmWhichRunsTheProfileUntilDeleted() throws Exception {
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // Both grants are needed for the fired alarm to change the ringer and post its
        // notification. The shadow alarm manager records alarms instead of firing them on its own.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        openOneTapScreen();
        row("Meeting mode").findViewById(R.id.btnAutomate).performClick();
        Dialog dialog = dialogOf("autoProfileTrigger");
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        // Saving 06:45 with btnAddTrigger must store one TIME_SCHEDULE trigger and schedule
        // exactly one alarm for it.
        picker.setHour(6);
        picker.setMinute(45);
        dialog.findViewById(R.id.btnAddTrigger).performClick();
        waitFor(() -> alarms.getScheduledAlarms().size() == 1);

        OneTapTriggerEntity saved = AppDatabase.getInstance(app).oneTapTriggerDao()
                .getEnabledTriggersByType("TIME_SCHEDULE").get(0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm's PendingIntent carries the trigger's row id as triggerId, which links the
        // alarm to the stored row; -1 is the fallback when the extra is absent.
        assertEquals(saved.id, shadowOf(alarm.operation).getSavedIntent().getLongExtra("triggerId", -1));
        // triggerAtTime is turned back into local hour and minute. If now is 07:00, 06:45 falls
        // tomorrow; if now is 05:00, it falls today. Either way it lies within one day after now.
        Calendar at = Calendar.getInstance();
        long now = at.getTimeInMillis();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);

        // fireAlarm delivers the recorded PendingIntent. For a trigger with id 1, the expected
        // notification id is 1001.
        alarms.fireAlarm(alarm);
        int notificationId = (int) saved.id + 1000;                // the receiver's id for this trigger
        waitFor(() -> shadowOf(notifications).getNotification(notificationId) != null);
        // Vibrate shows that Meeting mode was applied, and the notification's android.text extra
        // names the profile.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(shadowOf(notifications).getNotification(notificationId).extras
                .getCharSequence("android.text").toString().contains("Meeting mode"));
        assertEquals(1, alarms.getScheduledAlarms().size());      // the next day's alarm

        // The trigger dialog is still open and lists the saved trigger. Deleting it and confirming
        // must cancel the alarm, emptying the scheduled list.
        waitFor(() -> ((ViewGroup) dialog.findViewById(R.id.layoutExistingTriggers)).getChildCount() == 1);
        ((ViewGroup) dialog.findViewById(R.id.layoutExistingTriggers)).getChildAt(0)
                .findViewById(R.id.btnDeleteTrigger).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> alarms.getScheduledAlarms().isEmpty());
    }
}
