/*
 * Drives one purchase as a chain of asynchronous callbacks: start connects, the setup callback
 * queries the products, the query callback launches the flow, onPurchasesUpdated sends each
 * purchase to the receipt check, and the check's success consumes it. whereToUse, setContentsList,
 * setBillingModuleCallback and setObjString must all run before start: the activity builds the
 * client, the list is iterated, and the callback is called with no null check. The single instance
 * keeps these settings and the client across starts. Every failing step ends the chain with a FAIL
 * to Unity, and fail builds that message for the store's steps.
 */
package com.dortalin.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;
import com.dortalin.SDKCallback;
import com.dortalin.billing.util.Coroutine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play in-app purchase for HandonSDK.billingStart. start() connects to the store, queries
 * the products of the contents list and launches the purchase of the first one found. A completed
 * purchase has its receipt checked by the platform server (Coroutine) and is then consumed. Unity
 * hears the outcome on the object and method of setObjString, as lib "BILLING": SUCCESS with
 * product_id and the server's status, or FAIL with the ERROR_BILLING_* code of the failed step
 * and the store's response code as subcode.
 */
public class HandonBillingMod implements PurchasesUpdatedListener {
    private static final String LOG_TAG = "HandonSDK Billing";

    /**
     * Created on the first getInstance call and shared afterwards, so a later start reuses the
     * previous activity, list, callback and Unity target unless they are set again.
     */
    private static HandonBillingMod m_instance = null;

    /**
     * Builds the BillingClient on the first start and hosts the purchase screen in launchPurchase.
     */
    private Activity mActivity;
    /**
     * Kept as the caller's own list, not a copy; each entry becomes one queried product.
     */
    private List<String> mContentsList;
    /**
     * Hears the response code of the connection and of the product query, whether or not that code
     * is OK.
     */
    private HandonBillingCallback mCallback;
    /**
     * mObjName and mObjMethod name the Unity object and method of every result, both SUCCESS and
     * FAIL.
     */
    private String mObjName;
    private String mObjMethod;
    /**
     * Null until the first start, then kept; its listener is this module, so purchase outcomes
     * arrive in onPurchasesUpdated.
     */
    private BillingClient mBillingClient;

    public static HandonBillingMod getInstance() {
        if (m_instance == null) {
            m_instance = new HandonBillingMod();
        }
        return m_instance;
    }

    /**
     * Returns this so that the calls chain, as in
     * getInstance().whereToUse(activity).setContentsList(ids).
     */
    public HandonBillingMod whereToUse(Activity activity) {
        mActivity = activity;
        return this;
    }

    public HandonBillingMod setContentsList(List<String> contentsList) {
        mContentsList = contentsList;
        return this;
    }

    public void setBillingModuleCallback(HandonBillingCallback callback) {
        mCallback = callback;
    }

    public void setObjString(String objName, String objMethod) {
        mObjName = objName;
        mObjMethod = objMethod;
    }

    public void start() {
        HandonLog.d(LOG_TAG, "start - contents:" + mContentsList);
        // One store connection for the module; the store answers startConnection again when it is
        // already connected.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                HandonLog.d(LOG_TAG, "onBillingSetupFinished - code:" + billingResult.getResponseCode());
                // The callback hears the code before the check below, so it is told of failed
                // connections as well.
                mCallback.onStoreConnection(HandonBillingMod.this, billingResult.getResponseCode());
                // Any non-OK setup stops here: Unity gets FAIL with ERROR_BILLING_SETUP and the
                // setup's response code as subcode.
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    fail(HandonSDK.ERROR_BILLING_SETUP, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    return;
                }
                queryProducts();
            }

            @Override
            public void onBillingServiceDisconnected() {
                HandonLog.d(LOG_TAG, "onBillingServiceDisconnected");
            }
        });
    }

    private void queryProducts() {
        // Every id is queried as a one-time INAPP product, so an id that exists only as a
        // subscription comes back as not found.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : mContentsList) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
        }
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        HandonLog.d(LOG_TAG, "onProductDetailsResponse - code:" + billingResult.getResponseCode());
                        // As in the setup callback, the code is reported before it is checked.
                        mCallback.onCheckProduct(HandonBillingMod.this, billingResult.getResponseCode());
                        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                            fail(HandonSDK.ERROR_BILLING_QUARYINVECTORY, billingResult.getResponseCode(), billingResult.getDebugMessage());
                            return;
                        }
                        // An OK answer with no product: none of the ids is on sale.
                        if (productDetailsList.isEmpty()) {
                            fail(HandonSDK.ERROR_BILLING_QUARYINVECTORY, billingResult.getResponseCode(), "No product found: " + mContentsList);
                            return;
                        }
                        // Only the first returned product is bought. Any further ids that the
                        // store found are ignored.
                        launchPurchase(productDetailsList.get(0));
                    }
                });
    }

    private void launchPurchase(ProductDetails productDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()))
                .build();
        // This result tells only whether the purchase screen could open. What the user does there
        // arrives later in onPurchasesUpdated.
        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, params);
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            fail(HandonSDK.ERROR_BILLING_PURCHASE, billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    /**
     * The outcome of the billing flow. purchases is null when nothing was bought.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        HandonLog.d(LOG_TAG, "onPurchasesUpdated - code:" + billingResult.getResponseCode());
        // A null list counts as failure even with an OK code. In that case Unity sees subcode "0",
        // the OK code, in the FAIL.
        if (billingResult.getResponseCode() != BillingResponseCode.OK || purchases == null) {
            fail(HandonSDK.ERROR_BILLING_PURCHASE, billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
        }
        // Each purchase is checked on its own, so Unity can hear one result per purchase.
        for (Purchase purchase : purchases) {
            checkReceipt(purchase);
        }
    }

    /**
     * The platform server checks the receipt in the background; the callbacks run on the main
     * thread. A failed check arrives as Coroutine's ERROR_BILLING_CHECKRECEIPT info.
     */
    private void checkReceipt(final Purchase purchase) {
        // The store's purchase is rewrapped as the util Purchase, which holds only the original
        // JSON and the signature that the server check needs.
        Coroutine.BackgroundTask(new com.dortalin.billing.util.Purchase(purchase.getOriginalJson(), purchase.getSignature()),
                new SDKCallback() {
                    @Override
                    public void onSuccess(String status) {
                        // Consuming waits for the server's acceptance, and the server's status
                        // text is carried through to the SUCCESS message.
                        consume(purchase, status);
                    }

                    @Override
                    public void onFail(String errorResultMsg) {
                        HandonLog.e(LOG_TAG, "checkReceipt fail : " + errorResultMsg);
                        // errorResultMsg already holds error info, so it is sent as it is rather
                        // than through fail.
                        HandonSDK.callSDKResult(mObjName, mObjMethod, "BILLING", "FAIL", errorResultMsg);
                    }
                });
    }

    private void consume(final Purchase purchase, final String status) {
        // Consuming by purchase token lets the same product be bought again.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                HandonLog.d(LOG_TAG, "onConsumeResponse - code:" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    // The receipt was accepted, but a failed consume still ends in FAIL, here with
                    // ERROR_BILLING_PURCHASEFINISH.
                    fail(HandonSDK.ERROR_BILLING_PURCHASEFINISH, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    return;
                }
                JSONObject info = new JSONObject();
                try {
                    // Only the first product id of the purchase is reported.
                    info.put("product_id", purchase.getProducts().get(0));
                    info.put("status", status);
                } catch (JSONException e) {
                    // A JSON error is only printed. SUCCESS is still sent with the keys that were
                    // put before it.
                    e.printStackTrace();
                }
                HandonSDK.callSDKResult(mObjName, mObjMethod, "BILLING", "SUCCESS", info.toString());
            }
        });
    }

    /**
     * Shared by the store's failing steps: the response code becomes the subcode text, so a
     * response of 1 is sent as "1".
     */
    private void fail(String errorCode, int responseCode, String msg) {
        HandonLog.e(LOG_TAG, "fail - code:" + errorCode + ", response:" + responseCode + ", msg:" + msg);
        HandonSDK.callSDKResult(mObjName, mObjMethod, "BILLING", "FAIL",
                HandonSDK.getErrorInfo(errorCode, String.valueOf(responseCode), msg));
    }
}
