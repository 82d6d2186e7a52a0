/*
 * Declares a final class typed as a billing library purchases-updated listener.
 */
package app.util;

import com.android.billingclient.api.PurchasesUpdatedListener;

public final class PurchasesUpdateHandler implements PurchasesUpdatedListener {
}
