// Stand-in for Google Mobile Ads' RewardedVideoAdListener: the events of a rewarded-video ad.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();
    void onRewardedVideoAdFailedToLoad(int errorCode);
    void onRewardedVideoAdOpened();
    void onRewardedVideoStarted();
    void onRewarded(RewardItem reward);
    void onRewardedVideoAdClosed();
}
