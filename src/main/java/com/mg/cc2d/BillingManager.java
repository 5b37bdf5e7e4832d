/*
 * Wraps a Play Billing client for in-app purchases and reports every outcome to one
 * BillingUpdatesListener. The constructor builds the client with this object as its purchase
 * listener and starts the connection at once. Calls made before onBillingClientSetupFinished may
 * therefore meet a client that is not ready. Purchases from queryPurchases and onPurchasesUpdated
 * both pass through verified, which drops any whose original JSON does not verify against
 * base64PublicKey with SHA1withRSA. Product queries and consumes are passed through unchecked.
 */
package com.mg.cc2d;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/** Play Billing for MGGoogleIAP; a purchase counts only if its signature verifies with the key. */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Callbacks carry the client's response codes unchanged. The purchase in onPurchaseFinish is
     * null when no verified purchase came with the update.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onQueryPurchasesFinished(int result, List<Purchase> purchases);
        void onConsumeFinished(int result, String token);
        void onPurchaseFinish(int result, Purchase purchase);
    }

    /**
     * Base64 text of an X.509-encoded RSA public key; it is decoded again for every purchase
     * checked.
     */
    private final String base64PublicKey;
    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;

    public BillingManager(String base64PublicKey, Activity activity, BillingUpdatesListener listener) {
        this.base64PublicKey = base64PublicKey;
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Only an OK setup reaches the listener; any other code is dropped, so the caller
                // hears nothing of a failed connection.
                if (responseCode == BillingResponse.OK) {
                    BillingManager.this.listener.onBillingClientSetupFinished();
                }
            }
        });
    }

    public void querySkuDetailsAsync(String type, List<String> ids, SkuDetailsResponseListener skuListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(type).build();
        billingClient.querySkuDetailsAsync(params, skuListener);
    }

    public void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // The response code is passed on as the client gave it, even when verification removed
        // some or all purchases. A null list, as on a lost connection, becomes an empty one.
        listener.onQueryPurchasesFinished(result.getResponseCode(), verified(result.getPurchasesList()));
    }

    public void initiatePurchaseFlow(String productId, String type) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(productId).setType(type).build();
        // The outcome does not come back here but later through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, params);
    }

    public void consumeAsync(String token) {
        billingClient.consumeAsync(token, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                listener.onConsumeFinished(responseCode, purchaseToken);
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
    }

    /** Each verified purchase is reported on its own; without one, the response comes alone. */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Example: OK with two purchases, one signed by the right key, gives one call with that
        // purchase. OK with only badly signed ones gives one call with OK and null, as does any
        // non-OK code.
        List<Purchase> bought = verified(purchases);
        if (responseCode == BillingResponse.OK && !bought.isEmpty()) {
            for (Purchase purchase : bought) {
                listener.onPurchaseFinish(responseCode, purchase);
            }
        } else {
            listener.onPurchaseFinish(responseCode, null);
        }
    }

    private List<Purchase> verified(List<Purchase> purchases) {
        List<Purchase> result = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                    result.add(purchase);
                }
            }
        }
        return result;
    }

    private boolean verifyPurchase(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, such as text that is not Base64, a key that does not parse or a null
            // signature, counts as not verified rather than being thrown.
            return false;
        }
    }
}
