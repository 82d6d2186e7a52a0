/*
 * Keeps the UMP ConsentInformation for the app in one lazily created instance. gatherConsent
 * requests a consent-info update and, if that succeeds, loads and shows the consent form only when
 * one is required. Both the failure path and the form path report back through the caller's
 * listener with a FormError, which may be null. canRequestAds and isPrivacyOptionsRequired read
 * the state this leaves behind, showPrivacyOptionsForm reopens the privacy options form, and
 * isGDPR reads the IAB TCF gdprApplies flag from shared preferences.
 */
package com.tordaro.SmartQuickSettings.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class GoogleMobileAdsConsentManager {

    private static final String LOG_TAG1 = "GoogleMobileAdsConsentManager";
    private static final String LOG_TAG2 = "QuickSettings";
    private final ConsentInformation consentInformation;

    private static GoogleMobileAdsConsentManager instance = null;

    private GoogleMobileAdsConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Not synchronized, and only the context from the first call is used to fetch the consent
     * information.
     */
    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }

        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    /**
     * UMP SDK를 사용하여 사용자가 광고를 요청하기 전에 동의를 수집하고 필요한 경우 동의 양식을 표시합니다.
     */
    public void gatherConsent(
        Activity activity, OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {


        // 디버그 설정 (기본값)
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .build();

        // The debug settings are built with nothing configured, so no test geography or test
        // device is applied.
        ConsentRequestParameters params = new ConsentRequestParameters
            .Builder()
            .setConsentDebugSettings(debugSettings)
            .build();

        // The listener is reached from either callback, so callers should treat its call as the
        // end of gathering whether it succeeded or not.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            // 성공 시 리스너: 동의 양식을 로드하고 필요한 경우에만 표시합니다.
            () -> UserMessagingPlatform
                .loadAndShowConsentFormIfRequired(
                    activity,
                    onConsentGatheringCompleteListener::consentGatheringComplete),
            // 실패 리스너
            onConsentGatheringCompleteListener::consentGatheringComplete
        );
    }

    /**
     * Returns a boxed Boolean, but every path yields true or false, never null.
     */
    public Boolean isGDPR(Context context) {
        // Check if a GDPR applies setting is set to 1.
        boolean isGDPR;
        try {
            // packageName + "_preferences" is the default shared preferences file. A missing key
            // reads as 0, which counts as not GDPR.
            int gdprValue = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE).getInt("IABTCF_gdprApplies", 0);
            // Only the value 1 counts; 0 and any other value mean GDPR does not apply.
            isGDPR = (gdprValue == 1);
        } catch (Exception ignored) {
            // Any read failure is logged and treated as not GDPR rather than passed on to the
            // caller.
            Logger.e(LOG_TAG1, LOG_TAG2, ignored);
            isGDPR = false;
        }
        return isGDPR;
    }

    public boolean isPrivacyOptionsRequired()
    {
        // Only REQUIRED counts, so an unknown status before gathering reports false.
        return consentInformation.getPrivacyOptionsRequirementStatus()
            == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED; // 개인정보 설정 옵션 사용 유무
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }

}
