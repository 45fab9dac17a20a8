/*
 * Outcome of an asynchronous step: a result text, or an error text.
 */
package com.dortalin;

public interface SDKCallback {
    void onSuccess(String resultMsg);
    void onFail(String errorResultMsg);
}
