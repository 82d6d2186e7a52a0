/* Stand-in for the Google Mobile Ads SDK (not served here): load always fails, so no instance is ever handed out. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public final class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    /** No ad is served here: the callback gets onAdFailedToLoad later on the main Looper. */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        if (loadCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                loadCallback.onAdFailedToLoad(LoadAdError.noAdServed()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    /** Always null: nothing was ever loaded. */
    public ResponseInfo getResponseInfo() {
        return null;
    }

    /** Nothing to show: reports a show failure on the main Looper. */
    public void show(Activity activity) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onAdFailedToShowFullScreenContent(new AdError(
                        LoadAdError.CODE_NO_AD_SERVED, "no ad to show here", LoadAdError.DOMAIN_STAND_IN)));
    }
}
