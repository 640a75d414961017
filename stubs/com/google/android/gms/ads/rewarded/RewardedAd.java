/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    public interface OnUserEarnedRewardListener { void onUserEarnedReward(Object reward); }

    private RewardedAd() {}

    public static void load(Context c, String unitId, AdRequest r, RewardedAdLoadCallback cb) {
        cb.onAdFailedToLoad(new LoadAdError());
    }

    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }
    /* No ad service here, so nothing can show: the failure is reported. */
    public void show(Activity a, OnUserEarnedRewardListener l) { callback.onAdFailedToShowFullScreenContent(new AdError()); }
}
