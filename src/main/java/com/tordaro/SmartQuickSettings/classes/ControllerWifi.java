/*
 * Keeps a Wi-Fi toggle row in step with the radio, both when the activity resumes and while the
 * state changes. On resume it asks WifiManager whether Wi-Fi is enabled and redraws. For live
 * updates, onReceivePhoneState turns each WIFI_STATE_CHANGED broadcast into a message of kind 1001
 * on the inherited mHandler, and updateUI reads that message and redraws the same three views.
 * enableWifi and disableWifi ask WifiManager to switch the radio and do not redraw anything
 * themselves.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

public class ControllerWifi extends SmartToggleController {
    private static final String LOG_TAG1 = "ControllerWifi";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Can be null if the system service is unavailable; every use in this class checks for that.
     */
    private final WifiManager mWifiManager;
    private final Context mContext;

    private ImageView imageLogoWifi;
    private RadioGroup toggleSettingWifi;
    private TextView textDetailWifi;

    public ControllerWifi(Context context) {
        super(context);
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void initToggleImage(ImageView[] imageViews) {
        if (imageViews == null) return;
        // Every element is scanned, and if two share the logo ID the last one is kept.
        for (ImageView iv : imageViews) {
            if (iv.getId() == R.id.imageLogoWifi) imageLogoWifi = iv;
        }
    }

    @Override
    public void initToggleTextView(TextView[] textViews) {
        if (textViews == null) return;
        for (TextView tv : textViews) {
            if (tv.getId() == R.id.textDetailWifi) textDetailWifi = tv;
        }
    }

    @Override
    public void initToggleWidget(RadioGroup[] radioGroups) {
        if (radioGroups == null) return;
        for (RadioGroup rg : radioGroups) {
            if (rg.getId() == R.id.toggleSettingWifi) toggleSettingWifi = rg;
        }
    }

    private void updateWifiButtonState(boolean on) {
        // The on or off look comes from isWifiEnabled() read at call time, not from the on
        // argument. For example, a DISABLING message still shows on if the manager reports ENABLED
        // when it is handled. The three view fields must already be set.
        if (isWifiEnabled()) {
            imageLogoWifi.setImageResource(R.drawable.set_wifi_48px_on);
            toggleSettingWifi.check(R.id.toggleSettingWifiOn);
            textDetailWifi.setText(R.string.text_dtl_wifi_on);
            textDetailWifi.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOn));
        } else {
            imageLogoWifi.setImageResource(R.drawable.set_wifi_48px_off);
            toggleSettingWifi.check(R.id.toggleSettingWifiOff);
            textDetailWifi.setText(R.string.text_dtl_wifi_off);
            textDetailWifi.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOff));
        }
    }

    @Override
    public void doOnActivityResume() {
        // The superclass hook runs first. Then the views are redrawn from the current manager
        // state, and any exception from that redraw is logged.
        super.doOnActivityResume();
        try {
            updateWifiButtonUI();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // arg1 carries the Wi-Fi state taken from the broadcast
    @Override
    public void updateUI(Message msg) {
        // 1001 is the message kind posted by onReceivePhoneState. arg1 is one of WifiManager's
        // WIFI_STATE_* values. Only ENABLED passes true. UNKNOWN has no case, so the views are
        // left as they were.
        if (msg.what == 1001) {
            switch (msg.arg1) {
                case WifiManager.WIFI_STATE_DISABLED:
                    updateWifiButtonState(false);
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    updateWifiButtonState(false);
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    updateWifiButtonState(true);
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    updateWifiButtonState(false);
                    break;
            }
        }
    }

    @Override
    public IntentFilter initIntentFilter() {
        // Only WIFI_STATE_CHANGED_ACTION is added, and that broadcast carries the EXTRA_WIFI_STATE
        // value read in onReceivePhoneState.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        return intentFilter;
    }

    @Override
    public void onReceivePhoneState(Context context, Intent intent) {
        Message msg = null;
        // A missing extra reads as WIFI_STATE_UNKNOWN, which is still forwarded even though
        // updateUI has no case for it.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        // Each known state is copied unchanged into arg1 of a kind-1001 message; any other integer
        // leaves msg null, so nothing is sent.
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                msg = mHandler.obtainMessage(1001, WifiManager.WIFI_STATE_ENABLED, 0);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                msg = mHandler.obtainMessage(1001, WifiManager.WIFI_STATE_ENABLING, 0);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                msg = mHandler.obtainMessage(1001, WifiManager.WIFI_STATE_DISABLED, 0);
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                msg = mHandler.obtainMessage(1001, WifiManager.WIFI_STATE_DISABLING, 0);
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                msg = mHandler.obtainMessage(1001, WifiManager.WIFI_STATE_UNKNOWN, 0);
                break;
        }
        if (msg != null) {
            // Posting through the handler hands the view work to updateUI instead of touching
            // views inside the receiver callback.
            mHandler.sendMessage(msg);
        }
    }

    // ===== Wi-Fi Actions =====
    public boolean isWifiEnabled() {
        // A missing manager counts as off, and ENABLING is not counted as on.
        return mWifiManager != null && mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    public boolean enableWifi() {
        try {
            if (mWifiManager != null) {
                // true means the request was made without throwing; the boolean that
                // setWifiEnabled returns is not checked.
                mWifiManager.setWifiEnabled(true);
                return true;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return false;
    }

    public boolean disableWifi() {
        try {
            if (mWifiManager != null) {
                // Mirrors enableWifi: false comes back only when there is no manager or the call
                // throws.
                mWifiManager.setWifiEnabled(false);
                return true;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return false;
    }

    private void updateWifiButtonUI() {
        boolean on = isWifiEnabled();
        updateWifiButtonState(on);
    }
}
