/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {}
    public void onAdFailedToLoad(LoadAdError e) {}
}
