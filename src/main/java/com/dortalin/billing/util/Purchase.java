package com.dortalin.billing.util;

/**
 * A store purchase as the receipt check (Coroutine) sends it to the platform server: the
 * purchase's original JSON and the store's signature of it.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String originalJson, String signature) {
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase(originalJson:" + mOriginalJson + ", signature:" + mSignature + ")";
    }
}
