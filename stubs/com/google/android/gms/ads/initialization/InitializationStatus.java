/* Stand-in for the Google Mobile Ads SDK (not served here): plain holder of adapter states (empty here). */
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InitializationStatus {

    private final Map<String, AdapterStatus> adapterStatusMap;

    public InitializationStatus(Map<String, AdapterStatus> adapterStatusMap) {
        this.adapterStatusMap = adapterStatusMap == null
                ? Collections.<String, AdapterStatus>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(adapterStatusMap));
    }

    /** Adapter class name to its status; empty here. */
    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
