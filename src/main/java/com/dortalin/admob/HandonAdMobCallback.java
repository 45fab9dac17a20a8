package com.dortalin.admob;

/**
 * Events of the rewarded-video ad. onFail and onError get HandonSDK.getErrorInfo JSON, the others
 * a short text.
 */
public interface HandonAdMobCallback {
    void onReceive(String msg);
    void onFail(String msg);
    void onOpen(String msg);
    void onStart(String msg);
    void onFinish(String msg);
    void onCancel(String msg);
    void onError(String msg);
}
