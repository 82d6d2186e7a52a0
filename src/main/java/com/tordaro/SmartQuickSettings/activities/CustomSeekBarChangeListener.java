/*
 * Connects one volume seek bar in SoundSettingsActivity to an audio stream. The constructor fixes
 * the stream type and a slot index, and takes the AudioManager from the activity. As the bar
 * moves, onProgressChanged applies the volume and refreshes that slot's status text and icon
 * through the activity. When the drag ends, a delayed task on the main thread forces normal ringer
 * mode and applies the bar's value again.
 */
package com.tordaro.SmartQuickSettings.activities;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.tordaro.SmartQuickSettings.utils.Logger;

class CustomSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	private static final String LOG_TAG1 = "SoundSettings CustomSeekBarChangeListener";
	private static final String LOG_TAG2 = "QuickSettings";

	/**
	 * Every volume change shows the system volume UI, plays a feedback sound and may vibrate.
	 */
	static final int setVolFlags		= AudioManager.FLAG_SHOW_UI | 
										  AudioManager.FLAG_PLAY_SOUND | 
										  AudioManager.FLAG_VIBRATE;
	private final int					type;
	/**
	 * Slot used to look up the max volume, status text and icon in the activity. It is separate
	 * from the stream type passed to AudioManager.
	 */
	private final int					index;
	private final AudioManager			audio;
	private final SoundSettingsActivity	activity;
	private final Handler				handler;

	public CustomSeekBarChangeListener(int type, SoundSettingsActivity activity, int index) {
		Logger.d(LOG_TAG1, LOG_TAG2, "CustomSeekBarChangeListener()");
		this.handler = new Handler(Looper.getMainLooper());
		this.type = type;
		this.index = index;
		this.activity = activity;
		this.audio = this.activity.getAudioManager();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			// Runs for every progress change, including programmatic ones, because fromUser is not
			// checked. For example, progress 5 on a slot whose max is 15 shows "5/15".
			this.audio.setStreamVolume(this.type, progress, setVolFlags);
			int maxVol = this.activity.getMaxVolume(this.index);

			this.activity.getStatusText(this.index).setText(progress+"/"+maxVol);
			this.activity.setIconColorPublic(this.activity.getStatusIcon(this.index), progress);
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar){
        // Runs 300 ms after the drag ends, on the main looper. getProgress then reads the bar's
        // value at that moment rather than at release.
        this.handler.postDelayed(() -> {
            try {
	            int curvolume;

                // Switch to normal ringer mode so the volume also applies in silent or vibration mode
	            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                curvolume = seekBar.getProgress();
	            audio.setStreamVolume(type, curvolume, setVolFlags);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }, 300);
	}
}
