// Stand-in for Google Play Billing Library 6's BillingClient, the app's connection to the Play
// store. A plain stand-in: it connects at once, finds each product asked for, and answers unpaid
// (the billing flow ends USER_CANCELED with no purchase) unless a test has called the test-only
// setTestPurchase(), which makes the next billing flow end with a purchase of its product.
// Purchases it made are owned until consumed. Listeners run at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean sTestPurchase;

    /** Test-only: the next billing flow ends paid, with a purchase of its product. */
    public static void setTestPurchase() {
        sTestPurchase = true;
    }

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Set<String> mOwnedTokens = new HashSet<>();

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * In the real library this call is required and build() throws IllegalArgumentException
         * without it; here it does nothing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener set, unlike the real build(), which throws
         * IllegalArgumentException; with no listener, launchBillingFlow here would throw
         * NullPointerException.
         */
        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            found.add(new ProductDetails(p.getProductId()));
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        if (!sTestPurchase) {
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                    "The purchase of " + product.getProductId() + " was canceled."), null);
        } else {
            sTestPurchase = false;
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(newPurchase(product)));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private Purchase newPurchase(ProductDetails product) {
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + (1000 + RANDOM.nextInt(9000)) + "-" + (1000 + RANDOM.nextInt(9000)));
            json.put("packageName", mContext.getPackageName());
            json.put("productId", product.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("quantity", 1);
            json.put("acknowledged", false);
            String originalJson = json.toString();
            // The stand-in's signature: the Base64 SHA-256 digest of the purchase's JSON.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            mOwnedTokens.add(token);
            return new Purchase(originalJson, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        if (mOwnedTokens.remove(token)) {
            listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), token);
        } else {
            listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED,
                    "No owned purchase has the token " + token + "."), token);
        }
    }
}
