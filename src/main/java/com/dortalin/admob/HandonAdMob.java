package com.dortalin.admob;

import android.app.Activity;

import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Starts Mobile Ads with the main activity and holds the one rewarded-video ad. Each new
 * HandonAdMob replaces the ad; the static calls act on the latest one.
 */
public class HandonAdMob {
    private static final String LOG_TAG = "HandonAdMob";

    private static Activity sActivity;
    private static RewardedVideoAd sRewardedVideoAd;
    private static HandonRewardedVideoAd sHandonRewardedVideoAd;

    public HandonAdMob() {
        HandonLog.d(LOG_TAG, "HandonAdMob init");
        sActivity = HandonSDK.instance().getMainActivity();
        MobileAds.initialize(sActivity);
        sRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(sActivity);
        sHandonRewardedVideoAd = new HandonRewardedVideoAd(sRewardedVideoAd);
    }

    public static HandonRewardedVideoAd getHandonRewardedVideoAd() {
        return sHandonRewardedVideoAd;
    }

    public static void onResume() {
        HandonLog.d(LOG_TAG, "onResume");
        sRewardedVideoAd.resume(sActivity);
    }

    public static void onPause() {
        HandonLog.d(LOG_TAG, "onPause");
        sRewardedVideoAd.pause(sActivity);
    }

    public static void onDestroy() {
        HandonLog.d(LOG_TAG, "onDestroy");
        sRewardedVideoAd.destroy(sActivity);
    }
}
