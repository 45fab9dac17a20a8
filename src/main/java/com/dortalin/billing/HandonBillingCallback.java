package com.dortalin.billing;

/**
 * Steps of HandonBillingMod.start(), each with the store's response code
 * (BillingClient.BillingResponseCode).
 */
public interface HandonBillingCallback {
    void onCheckProduct(HandonBillingMod billingMod, int billing_status);
    void onStoreConnection(HandonBillingMod billingMod, int billing_status);
}
