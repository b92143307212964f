// Stand-in for Google Play Billing Library class com.android.billingclient.api.BillingClient (the
// billing service can't be had). A plain store that answers unpaid: no purchases, and the purchase
// flow ends as not bought (USER_CANCELED). Nothing here fills STORE; only code among the tests
// (in this package) may mark a product as bought or pending there. That store is process-wide.
// Every answer is delivered on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** sku -> Purchase.PurchaseState, set only by test code. */
    static final Map<String, Integer> STORE = new HashMap<String, Integer>();
    static final Map<String, Boolean> ACKNOWLEDGED = new HashMap<String, Boolean>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return connected;
    }

    public void endConnection() {
        connected = false;
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = ownedPurchases(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    /** The store offers every product asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /** Without a purchase set by test code the flow ends as not bought (USER_CANCELED). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = ownedPurchases(params.skuDetails.sku);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (purchases.isEmpty()) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        for (String sku : STORE.keySet()) {
            if (params.purchaseToken.equals(Purchase.tokenFor(sku))) ACKNOWLEDGED.put(sku, true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /** The store's purchases, of one sku or (sku null) of all. */
    private static List<Purchase> ownedPurchases(String sku) {
        List<Purchase> list = new ArrayList<Purchase>();
        for (Map.Entry<String, Integer> e : STORE.entrySet()) {
            if (sku == null || sku.equals(e.getKey())) {
                list.add(new Purchase(e.getKey(), e.getValue(), ACKNOWLEDGED.containsKey(e.getKey())));
            }
        }
        return list;
    }
}
