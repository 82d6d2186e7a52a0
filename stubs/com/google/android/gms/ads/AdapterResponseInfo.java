/* Stand-in for the Google Mobile Ads SDK (not served here): plain holder for one adapter's result. */
package com.google.android.gms.ads;

public class AdapterResponseInfo {

    private final String adapterClassName;
    private final String adSourceName;
    private final String adSourceId;
    private final long latencyMillis;
    private final AdError adError;

    public AdapterResponseInfo(String adapterClassName, String adSourceName, String adSourceId,
                               long latencyMillis, AdError adError) {
        this.adapterClassName = adapterClassName;
        this.adSourceName = adSourceName;
        this.adSourceId = adSourceId;
        this.latencyMillis = latencyMillis;
        this.adError = adError;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    /** Null when this adapter reported no error. */
    public AdError getAdError() {
        return adError;
    }
}
