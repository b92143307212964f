// Stand-in for Google Play Billing Library class com.android.billingclient.api.SkuDetails (a
// product the store offers).
package com.android.billingclient.api;

public class SkuDetails {

    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
