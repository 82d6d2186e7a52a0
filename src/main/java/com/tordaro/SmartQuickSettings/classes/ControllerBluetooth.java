/*
 * Mirrors the Bluetooth adapter state in the Bluetooth row and offers methods to switch the
 * adapter. The default adapter is fetched once in the constructor and may be null on a device
 * without Bluetooth; the adapter methods check for that. State-change broadcasts become handler
 * messages with code 1000 and the state in arg1, and updateUI maps each state to the on or off
 * look. On resume the row is refreshed by asking the adapter directly.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

public class ControllerBluetooth extends SmartToggleController {

    private static final String LOG_TAG2 = "QuickSettings";
    private static final String LOG_TAG1 = "ControllerBluetooth";
    private final BluetoothAdapter mBluetoothAdapter;
    private final Context mContext;

    private ImageView imageLogoBluetooth;
    private RadioGroup toggleSettingBluetooth;
    private TextView textDetailBluetooth;

    public ControllerBluetooth(Context context) {
        super(context);
        mContext = context;
        // This is null when the device has no Bluetooth adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Only STATE_ON counts as on; the turning states, a null adapter and a SecurityException from
     * the query all give false.
     */
    public boolean isBluetoothTurnedOn() {
        try {
            if (mBluetoothAdapter != null) {
                return (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON);
            }
        } catch (SecurityException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "isBluetoothTurnedOn() SecurityException: " + e.getMessage());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return false;
    }

    /**
     * Returns true once the request is made with an adapter present, without checking the
     * adapter's own result or waiting for the change. The row then follows through the
     * state-change broadcast handled in onReceivePhoneState.
     */
    @SuppressLint("MissingPermission")
    public boolean enableBluetooth() {
        try {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.enable();
                return true;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return false;
    }

    /**
     * Same contract as enableBluetooth, but for switching the adapter off.
     */
    @SuppressLint("MissingPermission")
    public boolean disableBluetooth() {
        try {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.disable();
                return true;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return false;
    }

    private void updateBluetoothButtonUI() {
        updateBluetoothButtonState(isBluetoothTurnedOn());
    }

    /**
     * The three views must already be set by the init methods before this runs.
     */
    private void updateBluetoothButtonState(boolean isTurnedOn) {
        if (isTurnedOn) {
            imageLogoBluetooth.setImageResource(R.drawable.set_bluetooth_48px_on);
            toggleSettingBluetooth.check(R.id.toggleSettingBluetoothOn);
            textDetailBluetooth.setText(R.string.text_dtl_bluetooth_on);

            textDetailBluetooth.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOn));
        } else {
            imageLogoBluetooth.setImageResource(R.drawable.set_bluetooth_48px_off);
            toggleSettingBluetooth.check(R.id.toggleSettingBluetoothOff);
            textDetailBluetooth.setText(R.string.text_dtl_bluetooth_off);

            textDetailBluetooth.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOff));
        }
    }

    @Override
    public IntentFilter initIntentFilter() {
        final IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return myFilter;
    }

    @Override
    public void updateUI(Message msg) {
        switch (msg.what) {
            // Code 1000 carries the adapter state in arg1, as posted by onReceivePhoneState.
            case 1000:
                switch (msg.arg1) {
                    // Transitional states show as off, so the row turns on only once STATE_ON
                    // arrives.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        updateBluetoothButtonState(false);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        updateBluetoothButtonState(true);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        updateBluetoothButtonState(false);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        updateBluetoothButtonState(false);
                        break;
                    // Any other arg1 falls back to asking the adapter for its current state.
                    default:
                        updateBluetoothButtonUI();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initToggleWidget(RadioGroup[] widgets) {
        if (widgets == null) return;
        // The last view with a matching id wins; with no match the field stays null.
        for (RadioGroup widget : widgets) {
            if (widget.getId() == R.id.toggleSettingBluetooth) {
                toggleSettingBluetooth = widget;
            }
        }
    }

    @Override
    public void initToggleImage(ImageView[] images) {
        if (images == null) return;

        for (ImageView image : images) {
            if (image.getId() == R.id.imageLogoBluetooth) {
                imageLogoBluetooth = image;
            }
        }
    }

    @Override
    public void initToggleTextView(TextView[] textViews) {
        if (textViews == null) return;

        for (TextView textView : textViews) {
            if (textView.getId() == R.id.textDetailBluetooth) {
                textDetailBluetooth = textView;
            }
        }
    }

    @Override
    public void doOnActivityResume() {
        super.doOnActivityResume();

        try {
            // Refresh from the current adapter state, since no state change broadcast arrives on resume
            updateBluetoothButtonUI();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public void onReceivePhoneState(Context context, Intent intent) {
        String action = intent.getAction();
        Message msg = null;

        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int blState =
                            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (blState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            msg = mHandler.obtainMessage(1000, BluetoothAdapter.STATE_TURNING_ON, 0);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            msg = mHandler.obtainMessage(1000, BluetoothAdapter.STATE_ON, 0);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            msg = mHandler.obtainMessage(1000, BluetoothAdapter.STATE_TURNING_OFF, 0);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            msg = mHandler.obtainMessage(1000, BluetoothAdapter.STATE_OFF, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        // Only the four listed states produce a message; other actions and states are dropped.
        if (msg != null) {
            mHandler.sendMessage(msg);
        }
    }
}
