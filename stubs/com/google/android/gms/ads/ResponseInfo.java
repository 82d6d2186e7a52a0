/* Stand-in for the Google Mobile Ads SDK (not served here): plain holder for per-request adapter results. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK class, holds only adapter results, with no response ID or mediation adapter name.
 */
public class ResponseInfo {

    private final List<AdapterResponseInfo> adapterResponses;
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(List<AdapterResponseInfo> adapterResponses,
                        AdapterResponseInfo loadedAdapterResponseInfo) {
        this.adapterResponses = adapterResponses == null
                ? Collections.<AdapterResponseInfo>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(adapterResponses));
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return adapterResponses;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
