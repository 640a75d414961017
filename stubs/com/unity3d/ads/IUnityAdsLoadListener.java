/* Stand-in for the Unity Ads SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placement);
    void onUnityAdsFailedToLoad(String placement, UnityAds.UnityAdsLoadError e, String message);
}
