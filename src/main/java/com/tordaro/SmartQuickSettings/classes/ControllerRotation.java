/*
 * Mirrors the system auto-rotate setting in a row of three views (logo, radio group, detail text)
 * and can write the setting back. The init methods pick each view out of the arrays they receive
 * by its view ID. doOnActivityResume then reads Settings.System.ACCELEROMETER_ROTATION and redraws
 * those views. setPhoneRotationState writes the setting but does not redraw, so a caller that
 * wants the views to match must call updatePhoneRotationButtonState afterwards.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.content.Context;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

public class ControllerRotation extends SmartToggleController {
    private static final String LOG_TAG1 = "ControllerRotation";
    private static final String LOG_TAG2 = "QuickSettings";

    private ImageView imageLogoRotation = null;
    private RadioGroup toggleSettingRotation = null;
    private TextView textDetailRotation = null;

    public ControllerRotation(Context context) {
        super(context);
    }

    @Override
    public void initToggleImage(ImageView[] imageView) {
        // Only the first element of a non-null array is examined, and it is kept only when its ID
        // is the rotation logo.
        if (imageView != null && imageView[0].getId() == R.id.imageLogoRotation) {
            this.imageLogoRotation = imageView[0];
        }
    }

    @Override
    public void initToggleWidget(RadioGroup[] toggleSetting) {
        if (toggleSetting == null) {
            return;
        }
        // Every group is scanned, so if two carry the rotation ID the last one is kept.
        for (RadioGroup widget : toggleSetting) {
            if (widget.getId() == R.id.toggleSettingRotation) {
                this.toggleSettingRotation = widget;
            }
        }
    }

    @Override
    public void initToggleTextView(TextView[] textViewDetail) {
        if (textViewDetail == null) {
            return;
        }
        for (TextView textview : textViewDetail) {
            if (textview.getId() == R.id.textDetailRotation) {
                this.textDetailRotation = textview;
            }
        }
    }

    @Override
    public void doOnActivityResume() {
        // Reading and redrawing share one try, so an exception from either is logged and the
        // resume carries on.
        try {
            updatePhoneRotationButtonState(isPhoneRotationTurnedOn());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    public int isPhoneRotationTurnedOn() {
        try {
            // Returns the raw stored value, with 0 when the setting is absent, and 1 means
            // auto-rotate is on. A failed read is logged and also gives 0, so callers cannot tell
            // it apart from off.
            return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return 0;
        }
    }

    public boolean setPhoneRotationState(boolean on) {
        // Writing system settings needs the WRITE_SETTINGS grant, which canWrite reports. Without
        // it nothing is written and false is returned.
        if (!Settings.System.canWrite(mContext)) {
            Logger.e(LOG_TAG1, LOG_TAG2, "setPhoneRotationState() - WRITE_SETTINGS 권한 없음");
            return false;
        }
        try {
            if (on) {
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            } else {
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            }

            // true only means putInt ran without throwing; the boolean that putInt returns is not
            // checked.
            return true;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return false;
        }
    }

    public void updatePhoneRotationButtonState(int state) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updatePhoneRotationButtonState():" + state);
        // Only exactly 1 selects the on look; 0, or any other value, falls to the off branch. All
        // three view fields must already have been set by the init methods.
        if (state == 1) {
            this.imageLogoRotation.setImageResource(R.drawable.set_rotation_48px_on);
            this.toggleSettingRotation.check(R.id.toggleSettingRotationOn);
            this.textDetailRotation.setText(R.string.text_dtl_rotation_on);
            this.textDetailRotation.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOn));
        } else {
            this.imageLogoRotation.setImageResource(R.drawable.set_rotation_48px_off);
            this.toggleSettingRotation.check(R.id.toggleSettingRotationOff);
            this.textDetailRotation.setText(R.string.text_dtl_rotation_off);
            this.textDetailRotation.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOff));
        }
    }
}
