/* Stand-in for the Unity Ads SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

public class UnityAds {
    public enum UnityAdsInitializationError {}
    public enum UnityAdsLoadError { NO_FILL }
    public enum UnityAdsShowError { NOT_READY }
    public enum UnityAdsShowCompletionState {}

    public static void initialize(Context c, String gameId, boolean testMode, IUnityAdsInitializationListener l) {
        l.onInitializationComplete();
    }

    public static void load(String placement, IUnityAdsLoadListener l) {
        l.onUnityAdsFailedToLoad(placement, UnityAdsLoadError.NO_FILL, "stand-in: no fill");
    }

    public static void show(Activity a, String placement, IUnityAdsShowListener l) {
        l.onUnityAdsShowFailure(placement, UnityAdsShowError.NOT_READY, "stand-in: no ad");
    }
}
