// Stand-in for Google Play Billing Library's ProductDetails: a product the store found.
package com.android.billingclient.api;

public class ProductDetails {
    private final String mProductId;

    ProductDetails(String productId) {
        mProductId = productId;
    }

    String getProductId() {
        return mProductId;
    }
}
