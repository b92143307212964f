// Stand-in for Google Play Billing Library class com.android.billingclient.api.Purchase: one
// product the stand-in store holds for the user (set by test code only).
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(String sku, int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    static String tokenFor(String sku) {
        return "standin-token-" + sku;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(sku);
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return tokenFor(sku);
    }
}
