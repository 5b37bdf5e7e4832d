/*
 * Robolectric tests of MGGoogleIAP against the billing stub, reading each reply back as the script
 * event it produced. Every test starts from an empty store, a new activity and a fresh RSA key
 * pair whose public half goes to init. Purchases are queued with paid, signed by that key or
 * another, then bought, listed or consumed through MGGoogleIAP's static calls.
 */
package com.mg.cc2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.telvatec.camcard.CamcardActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MGGoogleIAPTest {
    private static final String BUY = "{\"productId\":\"gems\"}";

    private KeyPair storeKeys;
    private ActivityController<CamcardActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The stub's store is static, so it is cleared, and initialized is reset so that init runs
        // again in every test.
        BillingClient.reset();
        MGGoogleIAP.INSTANCE.initialized = false;
        storeKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        controller = Robolectric.buildActivity(CamcardActivity.class).setup();
        MGGoogleIAP.init("{\"base64EncodedPublicKey\":\"" + Base64.encodeToString(storeKeys.getPublic().getEncoded(), Base64.NO_WRAP) + "\"}");
        // Lets anything init posted to the main looper run before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject last(String request) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = JsEvents.of(MGGoogleIAP.MG_GG_IAP_EVENT);
        // Searches from the newest event back, so a request made twice is judged by its latest
        // reply.
        for (int i = events.size() - 1; i >= 0; i--) {
            JSONObject event = new JSONObject(events.get(i));
            if (event.getString("request").equals(request)) {
                return event;
            }
        }
        throw new AssertionError("no " + request + " event in " + events);
    }

    /**
     * Queues the purchase so the stub's next purchase flow for gems succeeds with it. Signing with
     * any key but storeKeys' private one yields a purchase BillingManager rejects.
     */
    private static void paid(String token, PrivateKey signer) throws Exception {
        String json = "{\"productId\":\"gems\",\"purchaseToken\":\"" + token + "\"}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer);
        signature.update(json.getBytes("UTF-8"));
        BillingClient.payNextPurchase(new Purchase(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP)));
    }

    @Test
    public void initConnectsOnceAndReportsSuccess() throws Exception {
        // setUp already ran init, so this second call must add no event: exactly one init event,
        // with response 0.
        MGGoogleIAP.init("{}");

        assertEquals("{\"request\":\"init\",\"response\":0}", last("init").toString());
        assertEquals(1, JsEvents.of(MGGoogleIAP.MG_GG_IAP_EVENT).size());
    }

    @Test
    public void destroyingTheActivityEndsTheConnection() throws Exception {
        // Destroying the activity ends the billing connection, so the stub answers -1 with no
        // list, which is sent as an empty array.
        controller.pause().stop().destroy();
        MGGoogleIAP.listPurchase();

        assertEquals("{\"request\":\"list_purchase\",\"response\":-1,\"data\":[]}", last("list_purchase").toString());
    }

    @Test
    public void listProductSendsTheStoresProducts() throws Exception {
        // coins is not in the store and is left out; fields the product JSON lacks come out as
        // empty strings.
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"gems\",\"type\":\"inapp\",\"price_amount_micros\":1990000}"));
        MGGoogleIAP.listProduct("{\"productIds\":[\"gems\",\"coins\"]}");

        assertEquals("{\"request\":\"list_product\",\"response\":0,\"data\":[{\"productId\":\"gems\",\"productPrice\":\"\","
                + "\"productType\":\"inapp\",\"priceAmountMicros\":1990000,\"priceCurrency\":\"\",\"title\":\"\",\"description\":\"\"}]}",
                last("list_product").toString());
    }

    @Test
    public void signedPurchaseIsReportedAndListed() throws Exception {
        paid("token-1", storeKeys.getPrivate());
        MGGoogleIAP.purchase(BUY);
        MGGoogleIAP.listPurchase();

        assertEquals(0, last("purchase").getInt("response"));
        assertEquals("token-1", last("purchase").getJSONObject("data").getString("purchaseToken"));
        assertEquals("token-1", last("list_purchase").getJSONArray("data").getJSONObject(0).getString("purchaseToken"));
    }

    @Test
    public void unpaidOrBadlySignedPurchaseIsNotReported() throws Exception {
        // Nothing is paid, so the stub reports USER_CANCELED (1) with no purchase, and no data is
        // sent.
        MGGoogleIAP.purchase(BUY);
        assertEquals("{\"request\":\"purchase\",\"response\":1}", last("purchase").toString());

        paid("token-1", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        MGGoogleIAP.purchase(BUY);
        MGGoogleIAP.listPurchase();
        // The badly signed purchase still reports OK (0) but without data. The listing filters it
        // out although the stub owns it.
        assertEquals("{\"request\":\"purchase\",\"response\":0}", last("purchase").toString());
        assertEquals("{\"request\":\"list_purchase\",\"response\":0,\"data\":[]}", last("list_purchase").toString());
    }

    @Test
    public void consumeRemovesTheOwnedPurchase() throws Exception {
        paid("token-1", storeKeys.getPrivate());
        MGGoogleIAP.purchase(BUY);
        MGGoogleIAP.consumePurchase("token-1");
        assertEquals("{\"request\":\"consume_purchase\",\"response\":0,\"data\":\"token-1\"}", last("consume_purchase").toString());

        // The first consume removed token-1, so the second gets ITEM_NOT_OWNED (8).
        MGGoogleIAP.consumePurchase("token-1");
        assertEquals("{\"request\":\"consume_purchase\",\"response\":8,\"data\":\"token-1\"}", last("consume_purchase").toString());
    }
}
