/*
 * Shows in the GPS row whether the GPS location provider is enabled. The constructor gets the
 * LocationManager, and the init methods pick the row's views out of arrays by resource id.
 * doOnActivityResume reads the provider state and applies the on or off look. The class has no
 * intent filter or message handling of its own, so the row changes when doOnActivityResume runs.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

public class ControllerGps extends SmartToggleController {

    private static final String LOG_TAG2 = "QuickSettings";
    private static final String LOG_TAG1 = "ControllerGps";


    private LocationManager mLocationManager;
    private ImageView imageLogoGps;
    private RadioGroup toggleSettingGps;
    private TextView textDetailGps;

    public ControllerGps(Context context) {
        super(context);
        // With a null context the manager stays null, and isGpsTurnedOn then reports false.
        if (context != null) {
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public boolean isGpsTurnedOn() {
        try {
            // Any exception from the provider query counts as off.
            return mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    private void updateGpsButtonState(boolean isTurnedOn) {
        if (isTurnedOn) {
            toggleSettingGps.check(R.id.toggleSettingGpsOn);
            imageLogoGps.setImageResource(R.drawable.set_gps_48px_on);
            textDetailGps.setText(R.string.text_dtl_gps_on);
            textDetailGps.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOn));
        } else {
            toggleSettingGps.check(R.id.toggleSettingGpsOff);
            imageLogoGps.setImageResource(R.drawable.set_gps_48px_off);
            textDetailGps.setText(R.string.text_dtl_gps_off);
            textDetailGps.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextOff));
        }
    }

    @Override
    public void initToggleWidget(RadioGroup[] widgets) {
        if (widgets == null) return;
        for (RadioGroup widget : widgets) {
            if (widget.getId() == R.id.toggleSettingGps) {
                toggleSettingGps = widget;
            }
        }
    }

    @Override
    public void initToggleImage(ImageView[] images) {
        if (images == null) return;
        // Only the first image in the array is examined.
        if (images[0].getId() == R.id.imageLogoGps) {
            imageLogoGps = images[0];
        }
    }

    @Override
    public void initToggleTextView(TextView[] textViews) {
        if (textViews == null) return;
        for (TextView tv : textViews) {
            if (tv.getId() == R.id.textDetailGps) {
                textDetailGps = tv;
            }
        }
    }

    @Override
    public void doOnActivityResume() {
        try {
            // A failure such as an unset view is logged rather than thrown.
            updateGpsButtonState(isGpsTurnedOn());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
}
