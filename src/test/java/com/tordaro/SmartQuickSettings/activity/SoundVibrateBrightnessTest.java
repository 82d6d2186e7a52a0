/*
 * Robolectric tests for the sound, vibrate and brightness screens: each sets system state through
 * shadows, starts the activity with an IntentUtils action, then moves a seek bar, presses a button
 * or a dialog button and checks AudioManager, preferences or window attributes. Delayed work is
 * run with idleFor on the main looper, so a test can check the state on either side of a delay.
 * The brightness test first runs OneTapProfileExecutor and builds the activity from the intent it
 * started.
 */
package com.tordaro.SmartQuickSettings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.classes.OneTapProfileExecutor;
import com.tordaro.SmartQuickSettings.util.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The sound (volumes), vibrate (ringer mode) and brightness screens. */
@RunWith(RobolectricTestRunner.class)
public class SoundVibrateBrightnessTest {

    /**
     * JUnit creates a new test instance for each test, so these fields refer to that test's
     * application and its services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void movingMediaSeekBarSetsMusicVolume() {
        // Music volume starts at 1, so the progress check shows the seek bar is set from the
        // stream volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        SoundSettingsActivity activity = Robolectric.buildActivity(SoundSettingsActivity.class,
                new Intent(IntentUtils.INTENT_RINGER_SETTINGS)).setup().get();
        SeekBar media = activity.findViewById(R.id.media_seekbar);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(1, media.getProgress());

        // Calls the listener directly with fromUser true, as a user drag would.
        shadowOf(media).getOnSeekBarChangeListener().onProgressChanged(media, max - 1, true);

        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The status reads progress over maximum; with a maximum of 15 it would read 14/15.
        assertEquals((max - 1) + "/" + max, ((TextView) activity.findViewById(R.id.textStatusMedia)).getText().toString());
    }

    @Test
    public void choosingVibrateSetsRingerModeAfterItsDelay() {
        // With policy access granted, changing the ringer mode needs no prompt.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        VibrateSettingsActivity activity = Robolectric.buildActivity(VibrateSettingsActivity.class,
                new Intent(IntentUtils.INTENT_VIBRATE_SETTINGS)).setup().get();

        activity.findViewById(R.id.vibrate_only).performClick();
        // Still normal after 900 ms and vibrate after 1100 ms, so the mode change is delayed by a
        // time between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void withoutPolicyAccessOpeningAsksAndLaterPostponesThreeDays() {
        // Without policy access, opening the screen shows a dialog asking for it.
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        Robolectric.buildActivity(VibrateSettingsActivity.class, new Intent(IntentUtils.INTENT_VIBRATE_SETTINGS)).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // Taken before the click, so it is a lower bound for the stored time.
        long before = System.currentTimeMillis();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        long postponed = PreferenceManager.getDefaultSharedPreferences(app)
                .getLong("PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE", 0);
        // 3 * 24 * 3600_000L is 259,200,000 ms, three days.
        assertTrue(postponed >= before + 3 * 24 * 3600_000L);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void brightnessExtraSetsWindowBrightnessAndActivityFinishes() throws Exception {
        // OneTapProfileExecutor writes the level and starts DummyBrightnessActivity with it
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        assertTrue(Settings.System.canWrite(app));
        OneTapProfileExecutor.restoreFromSnapshot(app, "{\"BRIGHTNESS\":51}", null);
        Intent started = null;
        // The start comes from a worker thread, so the loop idles and polls up to 250 times,
        // sleeping 20 ms only while nothing has started.
        for (int i = 0; i < 250 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(20);
        }
        assertNotNull(started);

        // Built from the started intent so the activity receives the brightness level it carries.
        ActivityController<DummyBrightnessActivity> controller =
                Robolectric.buildActivity(DummyBrightnessActivity.class, started).setup();
        // 0.2 equals 51 / 255, the value the level 51 gives on the 0 to 1 window brightness scale.
        assertEquals(0.2f, controller.get().getWindow().getAttributes().screenBrightness, 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The activity finishes by itself within one second of starting.
        assertTrue(controller.get().isFinishing());
    }
}
