/* Stand-in for the Google Mobile Ads SDK (not served here): an empty FrameLayout; every load reports failure to its listener. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private Runnable pendingFailure;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** No ad is served here: the listener gets onAdFailedToLoad later on the main Looper. */
    public void loadAd(AdRequest adRequest) {
        if (destroyed) {
            return;
        }
        cancelPendingFailure();
        pendingFailure = () -> {
            pendingFailure = null;
            AdListener listener = adListener;
            if (!destroyed && listener != null) {
                listener.onAdFailedToLoad(LoadAdError.noAdServed());
            }
        };
        mainHandler.post(pendingFailure);
    }

    /** Always null: nothing was ever loaded. */
    public ResponseInfo getResponseInfo() {
        return null;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Drops any pending callback; a destroyed view reports nothing more. */
    public void destroy() {
        destroyed = true;
        cancelPendingFailure();
        adListener = null;
    }

    private void cancelPendingFailure() {
        if (pendingFailure != null) {
            mainHandler.removeCallbacks(pendingFailure);
            pendingFailure = null;
        }
    }
}
