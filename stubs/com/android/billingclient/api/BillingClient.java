// Stand-in for Play Billing and its store (a billing service): empty and unpaid until a test's own call fills it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> PRODUCTS = new HashMap<>();
    private static final Map<String, Purchase> PAID = new HashMap<>();
    private static final List<Purchase> OWNED = new ArrayList<>();

    public static void addProduct(SkuDetails product) {
        PRODUCTS.put(product.getSku(), product);
    }

    public static void payNextPurchase(Purchase purchase) {
        PAID.put(purchase.getSku(), purchase);
    }

    public static void reset() {
        PRODUCTS.clear();
        PAID.clear();
        OWNED.clear();
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * The real client connects in the background and calls onBillingSetupFinished later; this stub
     * reports OK at once, inside startConnection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener skuListener) {
        if (!ready) {
            skuListener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails product = PRODUCTS.get(sku);
            if (product != null && product.getType().equals(params.getSkuType())) {
                found.add(product);
            }
        }
        skuListener.onSkuDetailsResponse(BillingResponse.OK, found);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED,
                ready ? new ArrayList<>(OWNED) : null);
    }

    /**
     * The real launchBillingFlow opens the store's purchase screen, and the result arrives later
     * through onPurchasesUpdated. Here the listener is called before this method returns: OK if a
     * purchase was queued for the SKU, USER_CANCELED otherwise.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        Purchase purchase = PAID.remove(params.getSku());
        if (purchase == null) {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        } else {
            OWNED.add(purchase);
            listener.onPurchasesUpdated(BillingResponse.OK, List.of(purchase));
        }
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        if (!ready) {
            consumeListener.onConsumeResponse(BillingResponse.SERVICE_DISCONNECTED, purchaseToken);
            return;
        }
        boolean owned = OWNED.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        consumeListener.onConsumeResponse(owned ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
