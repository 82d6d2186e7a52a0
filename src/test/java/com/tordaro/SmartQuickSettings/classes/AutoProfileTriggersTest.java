/*
 * Robolectric tests that insert profiles and triggers straight into the app's database, then fire
 * the alarm receiver, battery, charger and boot broadcasts and check the ringer mode, the rotation
 * setting, notifications, scheduled alarms and trigger rows. Singletons are reset before and after
 * each test, so each test gets a new database and manager bound to its own application. Broadcast
 * handling runs on worker threads, so tests wait with waitFor for an expected change, or settle
 * for a fixed time before asserting that nothing changed.
 */
package com.tordaro.SmartQuickSettings.classes;

import static com.tordaro.SmartQuickSettings.OneTapTestSupport.resetSingletons;
import static com.tordaro.SmartQuickSettings.OneTapTestSupport.settle;
import static com.tordaro.SmartQuickSettings.OneTapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.provider.Settings;


import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileActionEntity;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileEntity;
import com.tordaro.SmartQuickSettings.mysettings.OneTapTriggerEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Automation triggers outside the trigger dialog: the alarm receiver's day rule, battery and charger, boot. */
@RunWith(RobolectricTestRunner.class)
public class AutoProfileTriggersTest {
    private Application app;
    private AudioManager audio;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Reset before the test too, so a database or manager left by another test class is not
        // reused.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // With the permission granted, a missing notification after a trigger shows that no run
        // took place.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        audio = app.getSystemService(AudioManager.class);
        // The ringer starts normal, so vibrate afterwards marks a run of a SOUND_MODE profile with
        // target 1.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        alarms = app.getSystemService(AlarmManager.class);
    }

    @After
    public void tearDown() throws Exception {
        // Closes this test's database and clears the singletons for the next test.
        resetSingletons();
    }

    /**
     * Inserts an enabled profile with one action and returns the profile's generated id.
     */
    private long insertProfile(String toggleType, int targetState) {
        OneTapProfileEntity p = new OneTapProfileEntity();
        p.name = toggleType + " profile";
        p.isEnabled = true;
        long id = AppDatabase.getInstance(app).oneTapProfileDao().insertProfile(p);
        OneTapProfileActionEntity a = new OneTapProfileActionEntity();
        // The action points at the new profile's id so it belongs to that profile.
        a.profileId = id;
        a.toggleType = toggleType;
        a.targetState = targetState;
        AppDatabase.getInstance(app).oneTapProfileDao().insertActions(Collections.singletonList(a));
        return id;
    }

    private OneTapTriggerEntity insertTrigger(OneTapTriggerEntity t) {
        // The generated id is stored back on the entity so tests can match alarms and read the row
        // again.
        t.id = AppDatabase.getInstance(app).oneTapTriggerDao().insertTrigger(t);
        return t;
    }

    /**
     * A 07:30 schedule; days is stored as given, and the boot test passes null.
     */
    private static OneTapTriggerEntity timeTrigger(long profileId, String days, boolean enabled) {
        OneTapTriggerEntity t = new OneTapTriggerEntity();
        t.profileId = profileId;
        t.triggerType = "TIME_SCHEDULE";
        t.scheduleHour = 7;
        t.scheduleMinute = 30;
        t.scheduleDaysOfWeek = days;
        t.isEnabled = enabled;
        return t;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    private static long triggerIdOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Reads the trigger id from the intent saved in the alarm's PendingIntent, or -1 when the
        // extra is absent.
        return shadowOf(alarm.operation).getSavedIntent().getLongExtra("triggerId", -1);
    }

    @Test
    public void timeTriggerForAnotherDaySkipsTheRunAndSchedulesTheNextAlarm() throws Exception {
        // Calendar counts Sunday as 1 to Saturday as 7, and ISO counts Monday as 1 to Sunday as 7,
        // so tomorrow in ISO has today's Calendar number: on a Wednesday (4) it gives Thursday
        // (4), on a Saturday (7) it gives Sunday (7).
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);   // 1 = Sunday
        int tomorrowIso = today == Calendar.SATURDAY ? 7 : today;       // ISO 1 = Monday … 7 = Sunday
        OneTapTriggerEntity t = insertTrigger(
                timeTrigger(insertProfile("SOUND_MODE", 1), String.valueOf(tomorrowIso), true));

        // An explicit intent to the alarm receiver with the trigger id, as the alarm would deliver
        // it.
        app.sendBroadcast(new Intent(app, AutoProfileAlarmReceiver.class).putExtra("triggerId", t.id));
        // The single alarm is the trigger scheduled again for its next time.
        waitFor(() -> scheduled().size() == 1);

        assertEquals(t.id, triggerIdOf(scheduled().get(0)));
        // Settles first so a run, if one were started, would have finished before the checks.
        settle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // The trigger count stays 0, so the run was skipped and not counted.
        assertEquals(0, AppDatabase.getInstance(app).oneTapTriggerDao().getTriggerById(t.id).triggerCount);
    }

    @Test
    public void batteryCrossingItsThresholdAndChargerConnectRunTheirProfiles() throws Exception {
        OneTapTriggerEntity battery = new OneTapTriggerEntity();
        battery.profileId = insertProfile("SOUND_MODE", 1);
        battery.triggerType = "BATTERY_LEVEL";
        battery.batteryThreshold = 20;
        battery.batteryDirection = 0;                                    // below
        OneTapTriggerEntity charger = new OneTapTriggerEntity();
        charger.profileId = insertProfile("ROTATION", 1);
        charger.triggerType = "CHARGING_STATE";
        charger.chargingState = 1;                                       // connected
        // What the trigger dialog does after inserting each row.
        AutoProfileManager.getInstance(app).onTriggerSaved(insertTrigger(battery));
        // Each trigger is saved and announced to the manager before any broadcast is sent.
        AutoProfileManager.getInstance(app).onTriggerSaved(insertTrigger(charger));

        // Both levels are above the threshold of 20, so neither is a crossing below it.
        sendBattery(50);
        sendBattery(30);                                                 // above 20: no crossing
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED)); // not the state asked for
        settle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(0, rotation());

        // 15 is below 20, so this reading crosses the threshold and runs the battery profile.
        sendBattery(15);
        waitFor(() -> audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
        // Rotation is still 0, so the battery trigger did not run the charger trigger's profile.
        assertEquals(0, rotation());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // A connected charger matches chargingState 1 and runs the rotation profile.
        waitFor(() -> rotation() == 1);
    }

    private void sendBattery(int level) throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Settling after each reading lets one broadcast's work finish before the next is sent.
        settle();
    }

    private int rotation() {
        // Returns 0 when the setting was never written.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    @Test
    public void bootReregistersTheEnabledTimeTriggers() throws Exception {
        long profileId = insertProfile("SOUND_MODE", 1);
        OneTapTriggerEntity enabled = insertTrigger(timeTrigger(profileId, null, true));
        // A second trigger on the same profile, disabled, which boot must not schedule.
        insertTrigger(timeTrigger(profileId, null, false));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> !scheduled().isEmpty());

        // Exactly one alarm, for the enabled trigger only.
        assertEquals(1, scheduled().size());
        assertEquals(enabled.id, triggerIdOf(scheduled().get(0)));
    }
}
