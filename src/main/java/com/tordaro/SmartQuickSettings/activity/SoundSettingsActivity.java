/*
 * Shows a seek bar, status text and icon for each of six audio streams and keeps them in step with
 * the system volumes held by AudioManager. onCreate gathers the views into three arrays whose
 * positions match STREAM_TYPES. setupSeekbars then binds each bar to its stream through a listener
 * that is given the stream, this activity and the index. updateSeekBars rereads every stream on
 * resume, after a volume key is released or long-pressed, and after a returned activity result, so
 * changes made elsewhere show up here. Tapping an icon toggles that stream between silent and
 * volume 1; for ring, notification and alarm it first asks for Do Not Disturb access.
 */
package com.tordaro.SmartQuickSettings.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.Logger;

public class SoundSettingsActivity extends AppCompatActivity {
    private static final String LOG_TAG1 = "SoundSettingsActivity";
    private static final String LOG_TAG2 = "QuickSettings";
    /**
     * The order here fixes the meaning of every array slot: index 0 is system, 1 ring, 2
     * notification, 3 media, 4 voice call and 5 alarm, and the view arrays built in onCreate must
     * follow the same order.
     */
    private static final int[] STREAM_TYPES = {
            AudioManager.STREAM_SYSTEM,
            AudioManager.STREAM_RING,
            AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_MUSIC,
            AudioManager.STREAM_VOICE_CALL,
            AudioManager.STREAM_ALARM
    };

    private AudioManager audio;
    private SeekBar[] seekBars;
    private TextView[] statusTexts;
    private ImageView[] statusIcons;
    SharedPreferences prefsDefault;

    /**
     * Toggles the stream at idx: a silent stream with a nonzero maximum goes to 1 and any other
     * stream goes to 0, so volume 5 of 7 becomes 0 and volume 0 of 7 becomes 1. Ring, notification
     * and alarm need notification policy access; without it the user is sent to that settings
     * screen and the volume stays unchanged.
     */
    private void handleIconClick(int idx) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleIconClick idx: " + idx);
        int stream = getTypeByIndex(idx);
        int currentVol = audio.getStreamVolume(stream);
        int maxVol = audio.getStreamMaxVolume(stream);

        if (stream == AudioManager.STREAM_NOTIFICATION || stream == AudioManager.STREAM_RING || stream == AudioManager.STREAM_ALARM) {
            android.app.NotificationManager nm = (android.app.NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // A null NotificationManager skips the access check and falls through to the volume
            // change.
            if (nm != null && !nm.isNotificationPolicyAccessGranted()) {
                Toast.makeText(this, getString(R.string.text_dnd_permission_required), Toast.LENGTH_LONG).show();
                try {
                    startActivity(new Intent(
                            Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.text_dnd_permission_setting), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        int targetVol = (currentVol == 0 && maxVol > 0) ? 1 : 0;
        // If the system throws SecurityException, the method returns before the views are touched,
        // so bar, text and icon keep showing the old volume.
        try {
            audio.setStreamVolume(stream, targetVol, 0);
        } catch (SecurityException e) {
            Object[] data = new Object[]{"DND Permission Denied", e};
            Toast.makeText(this, getString(R.string.text_dnd_permission_denied), Toast.LENGTH_SHORT).show();

            Logger.e(LOG_TAG1, LOG_TAG2, data);
            return;
        }
        seekBars[idx].setProgress(targetVol);
        statusTexts[idx].setText(targetVol + "/" + maxVol);
        setIconColor(statusIcons[idx], targetVol);
    }

    /**
     * Tints the icon with the accent colour when the volume is above zero and with the hint colour
     * when it is zero.
     */
    private void setIconColor(ImageView iconView, int currentVol) {
        int colorResId = currentVol > 0 ? R.color.clean_accent_indigo : R.color.clean_text_hint;
        iconView.setColorFilter(ContextCompat.getColor(getApplicationContext(), colorResId));
    }

    /**
     * Sets each bar's maximum before its progress, so the current volume is not clamped to the
     * bar's earlier maximum.
     */
    private void setupSeekbars() {
        for (int i = 0; i < STREAM_TYPES.length; i++) {
            final int stream = STREAM_TYPES[i];
            SeekBar sb = seekBars[i];
            sb.setMax(audio.getStreamMaxVolume(stream));
            sb.setProgress(audio.getStreamVolume(stream));
            sb.setOnSeekBarChangeListener(new CustomSeekBarChangeListener(stream, this, i));
        }
    }

    /**
     * Rereads the current and maximum volume of every stream and redraws the text as current/max
     * (for example 3/7), the bar position and the icon tint; the bar maximums set in setupSeekbars
     * are not refreshed here.
     */
    private void updateSeekBars() {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateSeekBars()");
        for (int i = 0; i < STREAM_TYPES.length; i++) {
            int stream = STREAM_TYPES[i];
            int vol = audio.getStreamVolume(stream);
            int max = audio.getStreamMaxVolume(stream);

            statusTexts[i].setText(vol + "/" + max);
            seekBars[i].setProgress(vol);

            setIconColor(statusIcons[i], vol);
        }
    }

    public AudioManager getAudioManager() {
        return audio;
    }

    /**
     * These public accessors take an index into STREAM_TYPES, so an index outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getMaxVolume(int index) {
        return audio.getStreamMaxVolume(STREAM_TYPES[index]);
    }

    public ImageView getStatusIcon(int index) {
        return statusIcons[index];
    }

    public TextView getStatusText(int index) {
        return statusTexts[index];
    }

    public int getTypeByIndex(int index) {
        return STREAM_TYPES[index];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(LOG_TAG1, LOG_TAG2, "onActivityResult()");
        updateSeekBars();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);
        // If the layout cannot be inflated, the activity closes before any view array exists, so
        // no later step runs on missing views.
        try {
            setContentView(R.layout.activity_sound_settings);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:" + e);
            Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The three view arrays list streams in the same order as STREAM_TYPES; an id absent from
        // the layout leaves a null slot that fails when first used.
        statusTexts = new TextView[]{
                findViewById(R.id.textStatusSystem),
                findViewById(R.id.textStatusRinger),
                findViewById(R.id.textStatusNotif),
                findViewById(R.id.textStatusMedia),
                findViewById(R.id.textStatusPhonecall),
                findViewById(R.id.textStatusAlarm)
        };

        statusIcons = new ImageView[]{
                findViewById(R.id.iconSystem),
                findViewById(R.id.iconRinger),
                findViewById(R.id.iconNotif),
                findViewById(R.id.iconMedia),
                findViewById(R.id.iconPhonecall),
                findViewById(R.id.iconAlarm)
        };

        seekBars = new SeekBar[]{
                findViewById(R.id.system_seekbar),
                findViewById(R.id.ringer_seekbar),
                findViewById(R.id.notif_seekbar),
                findViewById(R.id.media_seekbar),
                findViewById(R.id.phonecall_seekbar),
                findViewById(R.id.alarm_seekbar)
        };

        setupSeekbars();

        // Copying i into index gives each lambda its own fixed value, since a lambda may only
        // capture an effectively final variable.
        for (int i = 0; i < statusIcons.length; i++) {
            final int index = i;
            statusIcons[i].setOnClickListener(v -> handleIconClick(index));
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Volume keys change stream volumes without going through this screen's bars, so the views
        // are reread when such a key is long-pressed or released.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            updateSeekBars();
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            updateSeekBars();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs on every return to the foreground, because volumes may have changed while the
        // activity was hidden.
        updateSeekBars();
        FirebaseAnalyticsManager.getInstance(this)
                .logScreenView("QS_SoundSettingsActivity", "QS_SoundSettingsActivity");
    }

    /**
     * Public wrapper so code outside this class can apply the same tint rule.
     */
    public void setIconColorPublic(ImageView iconView, int currentVol) {
        setIconColor(iconView, currentVol);
    }

}
