/*
 * Keeps the airplane-mode row (icon, on/off radio group, detail text) in step with the system
 * setting. The init methods pick the row's views out of arrays by resource id. doOnActivityResume
 * reads Settings.Global directly, and an ACTION_AIRPLANE_MODE_CHANGED broadcast becomes a handler
 * message that updateUI applies. The class never changes the mode itself: its enable and disable
 * methods only log and return false.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

public class ControllerAirplane extends SmartToggleController {

    private static final String LOG_TAG2 = "QuickSettings";
    private static final String LOG_TAG1 = "ControllerAirplane";

    private final int MSG_DISABLE_BTN_AIRPLANE = 100;
    private final int MSG_UPDATE_BTN_AIRPLANE = 101;

    private ImageView imageLogoAirplane;
    private RadioGroup toggleSettingAirplane;
    private TextView textDetailAirplane;

    public ControllerAirplane(Context context) {
        super(context);
    }

    /**
     * A missing setting defaults to 0 and so reads as off.
     */
    public boolean isAirplaneTurnedOn() {
        return Settings.Global.getInt(
                mContext.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON,
                0
        ) == 1;
    }

    // Airplane mode cannot be toggled directly; the user has to use the system settings screen
    public boolean enableAirplane() {
        Logger.d(LOG_TAG1, LOG_TAG2, "enableAirplane() - API 17+ 이후 직접 토글 불가, 설정 화면으로 이동 필요");
        return false;
    }

    public boolean disableAirplane() {
        Logger.d(LOG_TAG1, LOG_TAG2, "disableAirplane() - API 17+ 이후 직접 토글 불가, 설정 화면으로 이동 필요");
        return false;
    }

    private void updateAirplaneButtonUI() {
        updateAirplaneButtonState(isAirplaneTurnedOn());
    }

    /**
     * Icon, checked radio button, text and text color change together; the three views must
     * already be set by the init methods, or this throws.
     */
    private void updateAirplaneButtonState(boolean isTurnedOn) {
        if (isTurnedOn) {
            imageLogoAirplane.setImageResource(R.drawable.set_flight_48px_on);
            toggleSettingAirplane.check(R.id.toggleSettingAirplaneOn);
            textDetailAirplane.setText(R.string.text_dtl_airplane_on);
            textDetailAirplane.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOn));
        } else {
            imageLogoAirplane.setImageResource(R.drawable.set_flight_48px_off);
            toggleSettingAirplane.check(R.id.toggleSettingAirplaneOff);
            textDetailAirplane.setText(R.string.text_dtl_airplane_off);
            textDetailAirplane.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOff));
        }
    }

    @Override
    public IntentFilter initIntentFilter() {
        return new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    }

    @Override
    public void updateUI(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_BTN_AIRPLANE:
                updateAirplaneButtonState(true);
                // msg.obj must be a Boolean, as posted by onReceivePhoneState.
                boolean isAirplaneOn = (Boolean) msg.obj;
                updateAirplaneButtonState(isAirplaneOn);
                break;
        }
    }

    @Override
    public void initToggleWidget(RadioGroup[] widgets) {
        // The last view with a matching id wins; with no match the field stays null.
        if (widgets == null) return;
        for (RadioGroup widget : widgets) {
            if (widget.getId() == R.id.toggleSettingAirplane) {
                toggleSettingAirplane = widget;
            }
        }
    }

    @Override
    public void initToggleImage(ImageView[] images) {
        if (images == null) return;
        // Only the first image in the array is examined.
        if (images[0].getId() == R.id.imageLogoAirplane) {
            imageLogoAirplane = images[0];
        }
    }

    @Override
    public void initToggleTextView(TextView[] textViews) {
        if (textViews == null) return;
        for (TextView tv : textViews) {
            if (tv.getId() == R.id.textDetailAirplane) {
                textDetailAirplane = tv;
            }
        }
    }

    @Override
    public void doOnActivityResume() {
        super.doOnActivityResume();
        // On resume the row is refreshed from the stored setting, and a failure such as an unset
        // view is logged instead of thrown.
        try {
            updateAirplaneButtonUI();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public void onReceivePhoneState(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            // The broadcast's "state" extra, defaulting to false, travels as the message object so
            // the UI change goes through mHandler.
            Message msg = mHandler.obtainMessage(MSG_UPDATE_BTN_AIRPLANE, intent.getBooleanExtra("state", false));
            mHandler.sendMessage(msg);
        }
    }
}
