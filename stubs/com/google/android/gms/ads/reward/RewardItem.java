// Stand-in for Google Mobile Ads' RewardItem, the reward of a rewarded-video ad. The project reads
// none of its members.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
