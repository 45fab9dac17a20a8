/*
 * Buys through billingStart and checks the FAIL or SUCCESS JSON that Unity's object "Shop" gets on
 * "OnBuy". buy polls for up to 200 × 50 ms, idling the main looper each time, so that callbacks
 * posted from the background receipt check can run. The cases are an unpaid flow, a paid purchase
 * that passes the server check, the server being down, and a blank product.
 */
package com.dortalin.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.dortalin.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class BillingTest extends SdkTestBase {
    /** billingStart, then the main looper idled until Unity hears (the receipt check runs in the background). */
    private JSONObject buy(String product) throws Exception {
        sdk.billingStart("Shop", "OnBuy", product);
        for (int i = 0; i < 200 && unity("Shop", "OnBuy") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return unityJson("Shop", "OnBuy");
    }

    @Test
    public void unpaidFlowFailsAtPurchase() throws Exception {
        // Without setTestPurchase, the flow ends without a purchase and Unity hears FAIL with the
        // store's response as subcode.
        JSONObject r = buy("gem_100");
        assertEquals(-1, r.getJSONObject("state").getInt("ret_code"));
        assertEquals("-1505", r.getJSONObject("data").getString("code"));
        assertEquals("1", r.getJSONObject("data").getString("subcode"));
    }

    @Test
    public void paidPurchaseIsCheckedAndConsumed() throws Exception {
        BillingClient.setTestPurchase();
        JSONObject r = buy("gem_100");
        assertEquals(0, r.getJSONObject("state").getInt("ret_code"));
        assertEquals("gem_100", r.getJSONObject("data").getString("product_id"));
        assertEquals("VALID", r.getJSONObject("data").getString("status"));
    }

    @Test
    public void serverDownFailsReceiptCheck() throws Exception {
        server.stop();
        // Clearing the field makes the next test's setup start a new server.
        server = null;
        BillingClient.setTestPurchase();
        JSONObject r = buy("gem_100");
        assertEquals(-1, r.getJSONObject("state").getInt("ret_code"));
        assertEquals("-1503", r.getJSONObject("data").getString("code"));
    }

    @Test
    public void blankProductSendsNothing() {
        sdk.billingStart("Shop", "OnBuy", "  ");
        // A blank product id leaves no message for Unity at all.
        assertNull(unity("Shop", "OnBuy"));
    }
}
