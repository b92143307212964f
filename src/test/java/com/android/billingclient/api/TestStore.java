package com.android.billingclient.api;

/** Test code only: what the billing stand-in's store holds for a product. */
public final class TestStore {
    private TestStore() {}

    /** PURCHASED or PENDING; UNSPECIFIED_STATE empties it again. */
    public static void setPurchaseState(String sku, int purchaseState) {
        if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            BillingClient.STORE.remove(sku);
        } else {
            BillingClient.STORE.put(sku, purchaseState);
        }
        BillingClient.ACKNOWLEDGED.remove(sku);
    }
}
