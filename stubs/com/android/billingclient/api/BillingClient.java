// Stand-in for the Play billing library, which cannot be had here: no billing service is reached.
// It answers unpaid unless a test's own call to setPaysForTest(true) makes it pay.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static boolean pays;
    private static final List<Purchase> owned = new ArrayList<>();
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Only a test calls this. Switching paying off also forgets what was bought. */
    public static void setPaysForTest(boolean paying) {
        pays = paying;
        if (!paying) owned.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports OK before startConnection returns; the library answers later, once the service
        // connects.
        stateListener.onBillingSetupFinished(new BillingResult(0));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (int i = 0; i < params.skus.size(); i++) {
            details.add(new SkuDetails(params.skus.get(i), (i + 1) * 1990000L));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(0), details);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(0), new ArrayList<>(owned));
    }

    /** Unpaid answers 1 (cancelled by the user) with no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!pays) {
            // The listener hears the result before this returns, unlike the library, where it
            // comes later.
            listener.onPurchasesUpdated(new BillingResult(1), null);
            return new BillingResult(1);
        }
        Purchase purchase = new Purchase(params.skuDetails.sku, 1, "token-" + params.skuDetails.sku);
        owned.add(purchase);
        listener.onPurchasesUpdated(new BillingResult(0), Collections.singletonList(purchase));
        return new BillingResult(0);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(0));
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Enables pending purchases. */
        public Builder b() {
            return this;
        }

        /** Builds the client. */
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }
}
