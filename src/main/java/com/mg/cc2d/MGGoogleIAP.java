/*
 * Carries in-app billing requests from the script side to a BillingManager and sends every result
 * back as one JSON event type. Each public static entry point calls the single instance. That
 * instance parses the request JSON on the main thread and passes it to the manager. The manager's
 * callbacks and the product-query listener all go through dispatchEvent. It wraps the request
 * name, the response code and optional data into one object and fires it under MG_GG_IAP_EVENT.
 * init must run first: the other requests call manager, which is only assigned inside the runnable
 * that doInit posts.
 */
package com.mg.cc2d;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginListener;
import org.cocos2dx.plugin.PluginWrapper;

public class MGGoogleIAP {
    /**
     * Every billing result, whatever the request, is dispatched under this single event name.
     */
    static final String MG_GG_IAP_EVENT = "mg_gg_iap_event";

    /**
     * These names are echoed in the event's "request" field, so the listener can tell which call a
     * result answers.
     */
    static final String REQ_INIT = "init";
    static final String REQ_LIST_PRODUCT = "list_product";
    static final String REQ_LIST_PURCHASE = "list_purchase";
    static final String REQ_PURCHASE = "purchase";
    static final String REQ_CONSUME_PURCHASE = "consume_purchase";

    /**
     * The custom adapters replace Gson's field-by-field output for Purchase and SkuDetails with
     * flat objects using the key names below.
     */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Purchase.class, new PurchaseJsonSerializer())
            .registerTypeAdapter(SkuDetails.class, new SkuDetailJsonSerializer())
            .create();

    static final MGGoogleIAP INSTANCE = new MGGoogleIAP();

    /**
     * Only read and written inside doInit; guards against building a second manager or registering
     * a second lifecycle listener.
     */
    boolean initialized = false;
    /**
     * Assigned on the main thread by the runnable posted in doInit; stays null until that runnable
     * has run.
     */
    BillingManager manager;

    private MGGoogleIAP() {

    }

    void doInit(final String json) {
        if (initialized) {
            return;
        }
        // The flag is set before the runnable is posted, so a repeated init returns at once even
        // while the manager is still being built.
        initialized = true;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ReqInit request = GSON.fromJson(json, ReqInit.class);
                // Each manager callback is turned into an event tagged with the matching request
                // name.
                manager = new BillingManager(request.base64EncodedPublicKey, Cocos2dxHelper.getActivity(), new BillingManager.BillingUpdatesListener() {
                    @Override
                    public void onBillingClientSetupFinished() {
                        // Setup completion is always reported with an OK code and no data key.
                        dispatchEvent(REQ_INIT, BillingClient.BillingResponse.OK, null);
                    }

                    @Override
                    public void onQueryPurchasesFinished(int result, List<Purchase> purchases) {
                        dispatchEvent(REQ_LIST_PURCHASE, result, purchases);
                    }

                    @Override
                    public void onConsumeFinished(int result, String token) {
                        dispatchEvent(REQ_CONSUME_PURCHASE, result, token);
                    }

                    @Override
                    public void onPurchaseFinish(int result, Purchase purchase) {
                        dispatchEvent(REQ_PURCHASE, result, purchase);
                    }
                });
            }
        });
        // Only onDestroy acts: it releases the manager if one was created. onActivityResult
        // returns false, so it never claims a result.
        PluginWrapper.addListener(new PluginListener() {
            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onDestroy() {
                if (manager != null) {
                    manager.destroy();
                }
            }

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
    }

    void doListProduct(final String json) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If the JSON omits productType, the field initializer keeps the INAPP default.
                ReqSkuDetail req = GSON.fromJson(json, ReqSkuDetail.class);
                manager.querySkuDetailsAsync(req.productType, req.productIds, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int response, List<SkuDetails> skuDetails) {
                        dispatchEvent(REQ_LIST_PRODUCT, response, skuDetails);
                    }
                });
            }
        });
    }

    void doListPurchase() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Results arrive later through onQueryPurchasesFinished as a list_purchase event.
                manager.queryPurchases();
            }
        });
    }

    void doPurchase(final String json) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ReqPurchase req = GSON.fromJson(json, ReqPurchase.class);
                manager.initiatePurchaseFlow(req.productId, req.productType);
            }
        });
    }

    void doConsumePurchase(final String json) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The raw argument string is used as the purchase token without JSON parsing; the
                // outcome comes back through onConsumeFinished.
                manager.consumeAsync(json);
            }
        });
    }

    /**
     * Example: a consume result with token "t1" produces
     * {"request":"consume_purchase","response":<code>,"data":"t1"}. When data is null, the "data"
     * key is left out entirely.
     */
    private void dispatchEvent(String request, int response, Object data) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("request", request);
        jsonObject.addProperty("response", response);

        if (data != null) {
            if (data instanceof String) {
                jsonObject.addProperty("data", (String)data);
            } else if (data instanceof JsonElement) {
                jsonObject.add("data", (JsonElement)data);
            } else {
                // Lists of Purchase or SkuDetails pass through the registered adapters element by
                // element, which yields a JSON array of flat objects.
                jsonObject.add("data", GSON.toJsonTree(data));
            }
        }
        MGUtil.dispatchJSEvent(MG_GG_IAP_EVENT, GSON.toJson(jsonObject));
    }

    /**
     * Thin static entry points that forward to the singleton, so callers never need an instance.
     */
    public static void init(String json) {
        INSTANCE.doInit(json);
    }

    public static void listProduct(String json) {
        INSTANCE.doListProduct(json);
    }

    public static void listPurchase() {
        INSTANCE.doListPurchase();
    }

    public static void purchase(String json) {
        INSTANCE.doPurchase(json);
    }

    public static void consumePurchase(String json) {
        INSTANCE.doConsumePurchase(json);
    }


    static class ReqInit {
        String base64EncodedPublicKey;
    }

    static class ReqSkuDetail {
        /**
         * The defaults stay in place when the JSON lacks the key, because Gson builds these
         * classes through their no-argument constructors.
         */
        String productType = BillingClient.SkuType.INAPP;
        List<String> productIds;
    }

    static class ReqPurchase {
        String productId;
        String productType = BillingClient.SkuType.INAPP;
    }

    static class PurchaseJsonSerializer implements JsonSerializer<Purchase> {
        @Override
        public JsonElement serialize(Purchase purchase, Type type, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("productId", purchase.getSku());
            jsonObject.addProperty("purchaseToken", purchase.getPurchaseToken());
            // The raw purchase JSON and its signature are passed on unchanged as strings.
            jsonObject.addProperty("purchaseData", purchase.getOriginalJson());
            jsonObject.addProperty("dataSignature", purchase.getSignature());
            return jsonObject;
        }
    }

    static class SkuDetailJsonSerializer implements JsonSerializer<SkuDetails> {
        @Override
        public JsonElement serialize(SkuDetails skuDetails, Type type, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("productId", skuDetails.getSku());
            jsonObject.addProperty("productPrice", skuDetails.getPrice());
            jsonObject.addProperty("productType", skuDetails.getType());
            // The price is in micro-units of the currency, e.g. 990000 for a price of 0.99.
            jsonObject.addProperty("priceAmountMicros", skuDetails.getPriceAmountMicros());
            jsonObject.addProperty("priceCurrency", skuDetails.getPriceCurrencyCode());
            jsonObject.addProperty("title", skuDetails.getTitle());
            jsonObject.addProperty("description", skuDetails.getDescription());
            return jsonObject;
        }
    }
}
