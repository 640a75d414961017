/* Stand-in for the Unity Ads SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.unity3d.ads;

public interface IUnityAdsShowListener {
    void onUnityAdsShowFailure(String placement, UnityAds.UnityAdsShowError e, String message);
    void onUnityAdsShowStart(String placement);
    void onUnityAdsShowClick(String placement);
    void onUnityAdsShowComplete(String placement, UnityAds.UnityAdsShowCompletionState s);
}
