/* Stand-in for the Google Mobile Ads SDK (not served here): plain holder of one adapter's start-up state. */
package com.google.android.gms.ads.initialization;

public class AdapterStatus {

    public enum State {
        NOT_READY,
        READY
    }

    private final State initializationState;
    private final int latency;
    private final String description;

    public AdapterStatus(State initializationState, int latency, String description) {
        this.initializationState = initializationState;
        this.latency = latency;
        this.description = description;
    }

    public State getInitializationState() {
        return initializationState;
    }

    public int getLatency() {
        return latency;
    }

    public String getDescription() {
        return description;
    }
}
