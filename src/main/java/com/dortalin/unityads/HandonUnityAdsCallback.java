/*
 * Callback for each ad placement's error, readiness, start and finish, keyed by placement ID.
 */
package com.dortalin.unityads;

public interface HandonUnityAdsCallback {
    void onError(String placementId, String message);
    void onReady(String placementId);
    void onStart(String placementId);
    void onFinish(String placementId, String result);
}
