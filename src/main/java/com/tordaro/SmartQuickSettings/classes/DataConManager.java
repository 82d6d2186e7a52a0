package com.tordaro.SmartQuickSettings.classes;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * Reads and switches the mobile data connection through TelephonyManager.
 */
public class DataConManager {
    private static final String LOG_TAG1 = "DataConManager";
    private static final String LOG_TAG2 = "QuickSettings";

    private final TelephonyManager mTelephonyManager;

    public DataConManager(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean getMobileDataEnabled(Context context) {
        try {
            return mTelephonyManager != null && mTelephonyManager.isDataEnabled();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return false;
        }
    }

    /**
     * Returns false when the system refuses the switch (apps without MODIFY_PHONE_STATE), so the
     * caller can open the settings screen instead.
     */
    public boolean switchMobileEnableState(boolean enable) {
        try {
            if (mTelephonyManager == null) return false;
            mTelephonyManager.setDataEnabled(enable);
            return true;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return false;
        }
    }
}
