/*
 * Pairs a jh object with a Kotlin Function1 for use as a billing purchases-response listener.
 */
package app.util;

import com.android.billingclient.api.PurchasesResponseListener;
import com.inmobi.media.jh;

import kotlin.jvm.functions.Function1;

public final class PurchasesResponseHandler implements PurchasesResponseListener {

    public final jh target;

    public final Function1 callback;

    /**
     * Both public final fields are set once here and never reassigned.
     */
    public PurchasesResponseHandler(jh target, Function1 function1) {
        this.target = target;
        this.callback = function1;
    }

}
