/*
 * Purchase state flows through one path: onCreate connects the billing client and, once setup
 * succeeds, asks for the in-app purchases already owned, while ClickGoogle fetches the product's
 * details and launches the purchase flow, whose result arrives in onPurchasesUpdated. Both the
 * restore query and the purchase flow hand their list to handlePurchases, and its restore flag
 * only changes which messages are shown. The client connection is asynchronous, so buying works
 * only after setup finished, and it is ended in onDestroy. The other buttons only open their
 * screens.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Ways to the full version: buy it on Google Play (product mSkuId), an activation code
 * (BuyActivity, ru only), one day by watching ads (AdsActivity), and what it gives (AboutFull).
 * A purchase made here or found when the screen opens stores "typemozg" = true in "mysettings"
 * and closes the screen; the callers (request 50010) read the flag again on return.
 */
public class FullVersion extends Activity implements PurchasesUpdatedListener {

    /**
     * The "mysettings" preferences where handlePurchases writes the typemozg flag.
     */
    private SharedPreferences mSettings;
    /**
     * One client per screen: created and connected in onCreate, ended in onDestroy, and used by
     * both the restore query and ClickGoogle.
     */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullver);
        mSettings = getSharedPreferences(MyCode.APP_PREFERENCES, Context.MODE_PRIVATE);

        // BuyActivity is Russian only, as MainActivity2 opens it only for "name_ru".
        if (!getResources().getString(R.string.name).equals("name_ru")) {
            findViewById(R.id.codepro).setVisibility(View.GONE);
            findViewById(R.id.textcode).setVisibility(View.GONE);
        }

        // The billing library rejects a build without enablePendingPurchases; with it, a purchase
        // still waiting for payment comes back in the PENDING state.
        billingClient = BillingClient.newBuilder(this).setListener(this)
                .enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The restore query runs only after a successful setup; a failed setup leaves the
                // screen usable, but ClickGoogle then sees the client not ready.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // restore: a purchase made before (reinstall, another device)
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // restore = true, so an empty or unrelated list shows no
                                        // message here.
                                        handlePurchases(purchases, true);
                                    }
                                }
                            });
                }
            }

            // A lost connection is not retried here; isReady then turns false and ClickGoogle
            // shows msg_notbuy2.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Two asynchronous steps: details for the single product id from mSkuId, then the purchase
     * flow for the first detail returned.
     */
    public void ClickGoogle(View v) {
        if (!billingClient.isReady()) {
            Toast.makeText(this, getString(R.string.msg_notbuy2), Toast.LENGTH_LONG).show();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(getString(R.string.mSkuId)))
                .setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // A failed query or an empty list, as for a product id Google Play does not know,
                // shows msg_notbuy2 and launches nothing.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    billingClient.launchBillingFlow(FullVersion.this,
                            BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
                } else {
                    Toast.makeText(FullVersion.this, getString(R.string.msg_notbuy2), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void ClickCode(View v) {
        startActivity(new Intent(this, BuyActivity.class));
    }

    public void ClickAds(View v) {
        startActivity(new Intent(this, AdsActivity.class));
    }

    public void ClickAbout(View v) {
        startActivity(new Intent(this, AboutFull.class));
    }

    /** End of the purchase flow. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, or an OK result with a null list, shows msg_notbuy.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases, false);
        } else {
            Toast.makeText(this, getString(R.string.msg_notbuy), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A bought product is acknowledged (else Google Play refunds it) and unlocks the full
     * version; a pending one only says so. With nothing bought, the flow says msg_notbuy and the
     * restore at start says nothing.
     */
    private void handlePurchases(List<Purchase> purchases, boolean restore) {
        // Purchases of any other product in the list are skipped.
        String sku = getString(R.string.mSkuId);
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (!purchase.getSkus().contains(sku)) continue;
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // The acknowledgement runs in the background and its result is not awaited;
                    // the flag below is written right away.
                    if (!purchase.isAcknowledged()) {
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken()).build(),
                                new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                                    }
                                });
                    }
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putBoolean(MyCode.APP_PREFERENCES_TYPEMOZG, true);
                    // commit writes synchronously, so the caller reading the flag after finish
                    // already sees true.
                    editor.commit();
                    Toast.makeText(this, getString(restore ? R.string.msg_fullrest : R.string.msg_fullversion),
                            Toast.LENGTH_LONG).show();
                    // The first purchased entry ends the loop, so only one message is shown and
                    // the screen closes once.
                    finish();
                    return;
                }
                // A pending entry shows its message and stops the loop without setting the flag;
                // entries after it are not looked at.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Toast.makeText(this, getString(R.string.PENDING_purchased), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        // Reached only when no entry of the product is purchased or pending, for example an empty
        // list.
        if (!restore) {
            Toast.makeText(this, getString(R.string.msg_notbuy), Toast.LENGTH_LONG).show();
        }
    }
}
