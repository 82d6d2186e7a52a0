/*
 * Shows and changes the device-wide master auto-sync switch through the same logo, radio group and
 * detail text pattern. The init methods select views by ID. doOnActivityResume reads
 * ContentResolver.getMasterSyncAutomatically and redraws. setPhoneSyncState writes the switch
 * without redrawing, so the views change only when updatePhoneSyncButtonState is called.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.content.ContentResolver;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

public class ControllerSync extends SmartToggleController {
    private static final String LOG_TAG1 = "ControllerSync";
    private static final String LOG_TAG2 = "QuickSettings";

    private ImageView imageLogoSync = null;
    private RadioGroup toggleSettingSync = null;
    private TextView textDetailSync = null;

    public ControllerSync(Context context) {
        super(context);
    }

    @Override
    public void initToggleImage(ImageView[] imageView) {
        // Looks only at the first element of a non-null array and keeps it when its ID matches the
        // sync logo.
        if (imageView != null && imageView[0].getId() == R.id.imageLogoSync) {
            this.imageLogoSync = imageView[0];
        }
    }

    @Override
    public void initToggleWidget(RadioGroup[] toggleSetting) {
        if (toggleSetting == null) {
            return;
        }
        // If several groups carry the sync ID, the last one scanned is kept.
        for (RadioGroup widget : toggleSetting) {
            if (widget.getId() == R.id.toggleSettingSync) {
                this.toggleSettingSync = widget;
            }
        }
    }

    @Override
    public void initToggleTextView(TextView[] textViewDetail) {
        if (textViewDetail == null) {
            return;
        }
        for (TextView textview : textViewDetail) {
            if (textview.getId() == R.id.textDetailSync) {
                this.textDetailSync = textview;
            }
        }
    }

    @Override
    public void doOnActivityResume() {
        try {
            // Reading and redrawing share one try, so an exception from either is logged instead
            // of breaking the activity's resume.
            updatePhoneSyncButtonState(isPhoneSyncTurnedOn());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    public boolean isPhoneSyncTurnedOn() {
        // This is the global switch that covers all accounts, not the sync setting of one account.
        boolean isAutoSync = ContentResolver.getMasterSyncAutomatically();
        Logger.d(LOG_TAG1, LOG_TAG2, " isPhoneSyncTurnedOn() isAutoSync : " + isAutoSync);
        return isAutoSync;
    }

    public void setPhoneSyncState(boolean on) {
        try {
            // A failure is logged with only its message and the method returns nothing, so a
            // caller cannot learn whether the switch actually changed.
            ContentResolver.setMasterSyncAutomatically(on);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "setPhoneSyncState() 실패: " + e.getMessage());
        }
    }

    public void updatePhoneSyncButtonState(boolean syncState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updatePhoneSyncButtonState():" + syncState);
        // true picks the on drawable, radio button, text and colour, and false picks the off set.
        // All three views must already be assigned by the init methods.
        if (syncState) {
            this.imageLogoSync.setImageResource(R.drawable.set_sync_48px_on);
            this.toggleSettingSync.check(R.id.toggleSettingSyncOn);
            this.textDetailSync.setText(R.string.text_dtl_sync_mode_on);
            this.textDetailSync.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOn));
        } else {
            this.imageLogoSync.setImageResource(R.drawable.set_sync_48px_off);
            this.toggleSettingSync.check(R.id.toggleSettingSyncOff);
            this.textDetailSync.setText(R.string.text_dtl_sync_mode_off);
            this.textDetailSync.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOff));
        }
    }
}
