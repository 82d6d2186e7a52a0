/* Stand-in for the Google Mobile Ads SDK (not served here): the error every load reports; no ad is ever loaded. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** Code used for every load here: no ad is served in this build. */
    public static final int CODE_NO_AD_SERVED = 3;
    public static final String MESSAGE_NO_AD_SERVED = "no ad served here";
    public static final String DOMAIN_STAND_IN = "stand-in ads";

    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, ResponseInfo responseInfo) {
        super(code, message, domain);
        this.responseInfo = responseInfo;
    }

    /** The failure handed to every load callback here; it carries no response info. */
    public static LoadAdError noAdServed() {
        return new LoadAdError(CODE_NO_AD_SERVED, MESSAGE_NO_AD_SERVED, DOMAIN_STAND_IN, null);
    }

    /** Null here: no ad network was asked, so there is nothing to report. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
