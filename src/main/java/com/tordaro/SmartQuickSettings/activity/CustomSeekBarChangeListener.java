/*
 * Sets a volume stream's level live while its slider moves, and updates the owning
 * SoundSettingsActivity's status text and icon. The stream type picks which AudioManager stream to
 * set. The index picks which of the activity's text, icon and maximum belong to this slider.
 */
package com.tordaro.SmartQuickSettings.activity;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * 슬라이드바 움직임에 따라 실시간 소리(볼륨) 변경처리용 Listener Class
 * <p>
 * Custom Listener Class : Local used volume change when scrolling
 *
 */
class CustomSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    private final static String LOG_TAG1 = "CustomSeekBarChangeListener";
    private final static String LOG_TAG2 = "QuickSettings";

    private final AudioManager audio;
    private final int type;
    private final int index;
    private final SoundSettingsActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each volume change shows the system volume UI, may vibrate and plays a feedback sound.
     */
    final static int setVolFlags = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE | AudioManager.FLAG_PLAY_SOUND;

    public CustomSeekBarChangeListener(int inType, SoundSettingsActivity inActivity, int inIndex) {
        Logger.d(LOG_TAG1, LOG_TAG2, "CustomSeekBarChangeListener()");
        type = inType;
        index = inIndex;
        activity = inActivity;
        audio = activity.getAudioManager();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // Runs for every progress change, including programmatic ones, because fromUser is not
            // checked. With a maximum of 15 and progress 7, the label reads "7/15".
            audio.setStreamVolume(type, progress, setVolFlags);
            int maxValue = activity.getMaxVolume(index);
            activity.getStatusText(index).setText(progress + "/" + maxValue);
            activity.setIconColorPublic(activity.getStatusIcon(index), progress);
        } catch (Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Empty
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // After 300 ms on the main thread, the ringer is set to normal and the slider's progress
        // at that moment is applied again. This leaves the stream at the final slider position
        // after the mode change.
        handler.postDelayed(() -> {
                    try {
                        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        audio.setStreamVolume(type, seekBar.getProgress(), setVolFlags);
                    } catch (Exception ex) {
                        Logger.e(LOG_TAG1, LOG_TAG2, ex);
                    }
                }
                , 300);
    }
}
