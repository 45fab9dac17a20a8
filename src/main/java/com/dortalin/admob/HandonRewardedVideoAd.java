package com.dortalin.admob;

import android.text.TextUtils;

import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * The rewarded-video ad over Mobile Ads' RewardedVideoAd: loads and shows it, and passes each of
 * its events to the HandonAdMobCallback. Messages go into JSON text between single quotes in
 * HandonSDK.callSDKResult, so they hold none.
 */
public class HandonRewardedVideoAd implements RewardedVideoAdListener {
    private static final String LOG_TAG = "HandonRewardedVideoAd";

    private final RewardedVideoAd mRewardedVideoAd;
    private HandonAdMobCallback mCallback;
    // Ad unit of the last load request; show plays the loaded ad only for this one.
    private String mAdUnitId;
    // Set when the shown ad rewards, so that its close is not reported as a cancel.
    private boolean mRewarded;

    HandonRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        mRewardedVideoAd = rewardedVideoAd;
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }

    public void setResultCallBack(HandonAdMobCallback callback) {
        mCallback = callback;
    }

    public void loadRewardedVideoAd(String adUnitId) {
        HandonLog.d(LOG_TAG, "loadRewardedVideoAd adUnitId:" + adUnitId);
        mAdUnitId = adUnitId;
        mRewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    public void show(String adUnitId) {
        HandonLog.d(LOG_TAG, "show adUnitId:" + adUnitId);
        if (TextUtils.equals(adUnitId, mAdUnitId) && mRewardedVideoAd.isLoaded()) {
            mRewarded = false;
            mRewardedVideoAd.show();
        } else if (mCallback != null) {
            // Unity can call rvAdShow before any callback is set; then there is no one to tell.
            mCallback.onError(HandonSDK.getErrorInfo(HandonSDK.ERROR_ADMOB_NOTLOADEDAD,
                    "No rewarded video ad loaded for adUnitId:" + adUnitId));
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        mCallback.onReceive("Rewarded video ad loaded. adUnitId:" + mAdUnitId);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        String code = errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST
                ? HandonSDK.ERROR_ADMOB_INVALIDADUNITID : HandonSDK.ERROR_ADMOB_FAILLOAD;
        mCallback.onFail(HandonSDK.getErrorInfo(code, String.valueOf(errorCode),
                "Rewarded video ad failed to load. adUnitId:" + mAdUnitId));
    }

    @Override
    public void onRewardedVideoAdOpened() {
        mCallback.onOpen("Rewarded video ad opened.");
    }

    @Override
    public void onRewardedVideoStarted() {
        mCallback.onStart("Rewarded video started.");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        mRewarded = true;
        mCallback.onFinish("Rewarded video finished.");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (!mRewarded) mCallback.onCancel("Rewarded video ad closed without reward.");
    }
}
