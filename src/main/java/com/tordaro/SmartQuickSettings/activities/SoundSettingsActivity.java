/*
 * Shows a title-less popup listing six audio streams, each row with a slider, a level text and a
 * tappable icon. onCreate gathers the views into three arrays that share indices with
 * STREAM_TYPES. It then sets each slider's range and position from AudioManager, and installs a
 * CustomSeekBarChangeListener and an icon click handler per row. Tapping an icon flips that stream
 * between silent and level 1. For ring, notification and alarm, the tap first requires Do Not
 * Disturb policy access. updateSeekBars re-reads every stream on resume, on activity results and
 * after volume key release or long press, so outside changes show up in the popup.
 */
package com.tordaro.SmartQuickSettings.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.Logger;

/**
 * Sound Settings Popup Menu Activity
 */
public class SoundSettingsActivity extends Activity {

    private static final String LOG_TAG1 = "SoundSettingsActivity";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Row order for every per-stream array: index i of statusTexts, statusIcons and seekBars must
     * describe STREAM_TYPES[i]. Reordering or adding a stream means changing all four arrays and
     * the layout ids together.
     */
    private static final int[] STREAM_TYPES = {
            AudioManager.STREAM_SYSTEM,         //0  // 시스템 볼륨
            AudioManager.STREAM_RING,           //1  // 링거 볼륨
            AudioManager.STREAM_NOTIFICATION,   //2  // 통지음 볼륨
            AudioManager.STREAM_MUSIC,          //3  // 미디어 볼륨
            AudioManager.STREAM_VOICE_CALL,     //4  // 통화 볼륨
            AudioManager.STREAM_ALARM           //5  // 알람
    };

    private ImageView[] statusIcons;
    private TextView[] statusTexts;
    private SeekBar[] seekBars;
    private AudioManager audio;
    SharedPreferences prefsDefault;


    /**
     * Initializes the internal representations
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");

        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform only accepts window feature
        // requests before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If inflating the layout fails, the activity shows a toast and closes before any view
        // array or AudioManager reference is set up.
        try {
            setContentView(R.layout.activity_sound_settings);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:" + e);
            Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
            finish(); // Activity 종료
            return; // 초기화 중단
        }

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        // Get a reference to the AudioManager
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        statusTexts = new TextView[]{
                (TextView) findViewById(R.id.textStatusSystem),   //0
                (TextView) findViewById(R.id.textStatusRinger),   //1
                (TextView) findViewById(R.id.textStatusNotif),    //2
                (TextView) findViewById(R.id.textStatusMedia),    //3
                (TextView) findViewById(R.id.textStatusPhonecall),//4
                (TextView) findViewById(R.id.textStatusAlarm)     //5
        };

        statusIcons = new ImageView[]{
                (ImageView) findViewById(R.id.iconSystem),
                (ImageView) findViewById(R.id.iconRinger),
                (ImageView) findViewById(R.id.iconNotif),
                (ImageView) findViewById(R.id.iconMedia),
                (ImageView) findViewById(R.id.iconPhonecall),
                (ImageView) findViewById(R.id.iconAlarm)
        };

        seekBars = new SeekBar[]{
                (SeekBar) findViewById(R.id.system_seekbar),
                (SeekBar) findViewById(R.id.ringer_seekbar),
                (SeekBar) findViewById(R.id.notif_seekbar),
                (SeekBar) findViewById(R.id.media_seekbar),
                (SeekBar) findViewById(R.id.phonecall_seekbar),
                (SeekBar) findViewById(R.id.alarm_seekbar)
        };

        // Sliders and icon listeners both rely on the three view arrays being filled above, each
        // with six entries.
        setupSeekbars();
        for (int idx = 0; idx < statusIcons.length; idx++) {
            // Copied into a final local so each lambda captures its own row index instead of the
            // changing loop variable.
            final int index = idx;
            statusIcons[idx].setOnClickListener(v -> handleIconClick(index));
        }
    }

    /**
     * Handles a tap on row idx. For ring, notification or alarm streams without policy access, it
     * opens the system access screen and changes nothing. If that screen can't be started, it
     * shows a toast instead.
     */
    private void handleIconClick(int idx) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleIconClick idx: " + idx);
        final AudioManager am = getAudioManager();

        int type = getTypeByIndex(idx);
        int val = am.getStreamVolume(type);
        int max = am.getStreamMaxVolume(type);

        if (type == AudioManager.STREAM_RING || type == AudioManager.STREAM_NOTIFICATION || type == AudioManager.STREAM_ALARM) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                Toast.makeText(SoundSettingsActivity.this, getString(R.string.text_dnd_permission_required), Toast.LENGTH_LONG).show();
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(SoundSettingsActivity.this, getString(R.string.text_dnd_permission_setting), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        // toggle between muted and the lowest audible level
        int newVal = val == 0 && max > 0 ? 1 : 0;
        // Uses the value computed above. With max 7, a muted stream (0) becomes 1 and any level
        // above 0 becomes 0; a stream whose max is 0 stays 0. Flag 0 asks the system to show no
        // volume UI.
        try {
            am.setStreamVolume(type, newVal, 0);
        } catch (SecurityException se) {
            // If the system refuses the change, the row views are left as they were and the
            // refusal is logged.
            Object[] noObj = {"DND Permission Denied", se};
            Toast.makeText(SoundSettingsActivity.this, getString(R.string.text_dnd_permission_denied), Toast.LENGTH_SHORT).show();
            Logger.e(LOG_TAG1, LOG_TAG2, noObj);
            return;
        }
        // Row views are updated by hand after a successful change, using the same "val/max" text
        // format as updateSeekBars.
        seekBars[idx].setProgress(newVal);
        statusTexts[idx].setText(newVal + ""+ "/" + max);
        setIconColor(statusIcons[idx], newVal);
    }

    private void setIconColor(ImageView icon, int val) {
        // Tints with the on color for any level above 0 and the off color for exactly 0.
        int colorRes = val > 0 ? R.color.colorOfIconOn : R.color.colorOfIconOff;
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), colorRes));
    }

    public void setIconColorPublic(ImageView icon, int val) {
        setIconColor(icon, val);
    }

    /**
     * Per row, the slider range is 0..max of its stream and its position is the current volume.
     * The listener receives the stream type, this activity and the row index.
     */
    private void setupSeekbars() {
        for (int idx = 0; idx < STREAM_TYPES.length; idx++) {
            int type = STREAM_TYPES[idx];
            SeekBar bar = seekBars[idx];

            int max = audio.getStreamMaxVolume(type); // get max volume for this stream
            bar.setMax(max);
            bar.setProgress(audio.getStreamVolume(type));

            SeekBar.OnSeekBarChangeListener listener = new CustomSeekBarChangeListener(type, this, idx);
            bar.setOnSeekBarChangeListener(listener);
        }
    }

    /**
     * Refreshes every row from AudioManager. For example, music at 5 of 15 gives the text "5/15",
     * slider position 5 and the on color.
     */
    private void updateSeekBars() {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateSeekBars()");
        for (int idx = 0; idx < STREAM_TYPES.length; idx++) {
            int type = STREAM_TYPES[idx];

            int val = audio.getStreamVolume(type);   // get val for this stream
            int max = audio.getStreamMaxVolume(type);
            statusTexts[idx].setText(val + ""+ "/" + max);
            seekBars[idx].setProgress(val);
            setIconColor(statusIcons[idx], val);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(LOG_TAG1, LOG_TAG2, "onActivityResult()");
        // Refreshes all rows whenever a launched activity delivers a result, since volumes may
        // have changed meanwhile.
        updateSeekBars();
    }

    public AudioManager getAudioManager() {
        return this.audio;
    }

    /**
     * These public accessors map a row index to its stream type, max volume or views. idx must be
     * 0..5, or the array access throws.
     */
    public int getMaxVolume(int idx) {
        return audio.getStreamMaxVolume(STREAM_TYPES[idx]);
    }

    public ImageView getStatusIcon(int idx) {
        return this.statusIcons[idx];
    }

    public TextView getStatusText(int idx) {
        return this.statusTexts[idx];
    }

    public int getTypeByIndex(int idx) {
        return STREAM_TYPES[idx];
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Only the volume keys trigger a refresh; every key still goes on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            updateSeekBars();
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Refreshes after a volume key is released, so the sliders match the level the system just
        // applied.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            updateSeekBars();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads all volumes each time the popup returns to the front, because they may have
        // been changed elsewhere.
        updateSeekBars();
        FirebaseAnalyticsManager.getInstance(this).logScreenView("QS_SoundSettingsActivity", "QS_SoundSettingsActivity");
    }
}
