// Stand-in for Google Mobile Ads' RewardedVideoAd, an ad service: a load for a non-empty ad unit
// id fills at once, an empty one fails as an invalid request (error code 1); show on a loaded ad
// opens, starts, rewards and closes it at once, unless a test has called the test-only
// setTestClosedBeforeReward(), by which the viewer closes the next shown ad before its reward.
// destroy drops the ad and the listener; pause and resume have no playback to act on.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static boolean sClosedBeforeReward;

    /** Test-only: the next shown ad opens, starts and closes with no reward. */
    public static void setTestClosedBeforeReward() {
        sClosedBeforeReward = true;
    }

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = !TextUtils.isEmpty(adUnitId);
        if (listener == null) return;
        if (loaded) listener.onRewardedVideoAdLoaded();
        else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        if (!sClosedBeforeReward) listener.onRewarded(new RewardItem() {
        });
        sClosedBeforeReward = false;
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        loaded = false;
        listener = null;
    }
}
