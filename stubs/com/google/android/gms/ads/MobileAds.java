// Stand-in for Google Mobile Ads' MobileAds, an ad service: starting it needs nothing here, and
// each rewarded-video ad it hands out is a new one.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
