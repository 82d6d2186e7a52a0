package com.tordaro.SmartQuickSettings.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Base of the toggle controllers: holds the toggle's views, listens to the broadcasts of
 * initIntentFilter() while the screen is resumed and hands them to updateUI() on the main thread.
 */
public abstract class SmartToggleController {

    protected final Context mContext;
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            updateUI(msg);
        }
    };
    private BroadcastReceiver mReceiver;

    public SmartToggleController(Context context) {
        mContext = context;
    }

    public void initToggleImage(ImageView[] imageViews) {}

    public void initToggleTextView(TextView[] textViews) {}

    public void initToggleWidget(RadioGroup[] radioGroups) {}

    // A screen with one row per toggle hands its views one at a time.
    public void initToggleImage(ImageView imageView) {
        initToggleImage(new ImageView[]{imageView});
    }

    public void initToggleTextView(TextView textView) {
        initToggleTextView(new TextView[]{textView});
    }

    public void initToggleWidget(RadioGroup radioGroup) {
        initToggleWidget(new RadioGroup[]{radioGroup});
    }

    /** The broadcasts to listen to while resumed; null listens to none. */
    public IntentFilter initIntentFilter() {
        return null;
    }

    public void onReceivePhoneState(Context context, Intent intent) {}

    public void updateUI(Message msg) {}

    public void doOnActivityResume() {
        IntentFilter filter = initIntentFilter();
        if (filter == null || mReceiver != null) return;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceivePhoneState(context, intent);
            }
        };
        ContextCompat.registerReceiver(mContext, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void doOnActivityPause() {
        if (mReceiver == null) return;
        mContext.unregisterReceiver(mReceiver);
        mReceiver = null;
    }
}
