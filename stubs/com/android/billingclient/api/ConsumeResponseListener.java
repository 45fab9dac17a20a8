// Stand-in for Google Play Billing Library's ConsumeResponseListener: the answer to
// BillingClient.consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
