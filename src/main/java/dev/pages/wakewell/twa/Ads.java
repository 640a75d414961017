/*
 * Runs up to three ad SDKs, switched on by whichever ids in AdsConfig are non-empty. init starts
 * each enabled SDK and preloads its interstitial or rewarded ad. banner puts an AdMob banner into
 * a given slot. The show methods use whatever has finished loading. Readiness lives in static
 * fields (unityLoaded, startLoaded, interstitial, rewarded): load callbacks set them, and showing
 * or failing clears them before the next load is requested. Until a load callback has fired,
 * showInterstitial returns false and showRewarded runs its action at once.
 */
package dev.pages.wakewell.twa;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

/**
 * Shows whichever ad network is filled in, and nothing when none are.
 * Banner + interstitial (after an alarm is saved) + rewarded.
 */
public final class Ads {
    /**
     * Every member is static, so the class is never instantiated.
     */
    private Ads() {}

    /**
     * MainActivity.onCreate calls init each time the activity is created. The flag is set before
     * any SDK call, so later calls return at once instead of starting the SDKs and loads a second
     * time.
     */
    private static boolean inited = false;

    public static void init(Activity a) {
        if (inited) return;
        inited = true;

        // AdMob is started even when every AdMob id is empty. The completion status is ignored,
        // and the loads below do not wait for it.
        MobileAds.initialize(a, s -> {});
        if (!AdsConfig.INTERSTITIAL.isEmpty()) loadInterstitial(a);
        if (!AdsConfig.REWARDED.isEmpty()) loadRewarded(a);
        if (!AdsConfig.UNITY_GAME_ID.isEmpty()) {
            // The application context is handed to the SDK rather than the activity. The false
            // argument is Unity's test-mode switch.
            UnityAds.initialize(a.getApplicationContext(), AdsConfig.UNITY_GAME_ID, false,
                new IUnityAdsInitializationListener() {
                    // Unity loads its interstitial only after initialization completes. If
                    // initialization fails nothing is loaded, unityLoaded stays false, and the
                    // inited guard stops any second attempt in this process.
                    public void onInitializationComplete() { loadUnity(); }
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError e, String m) {}
                });
        }
        if (!AdsConfig.STARTAPP_APP_ID.isEmpty()) {
            StartAppSDK.init(a.getApplicationContext(), AdsConfig.STARTAPP_APP_ID);
            // startAd is created only here, so it stays null when the StartApp id is empty;
            // loadStart and showInterstitial both check for that.
            startAd = new StartAppAd(a.getApplicationContext());
            loadStart();
        }
    }

    /**
     * Returns null and adds nothing when BANNER is empty. Otherwise the view is added to the slot
     * at full width before its request is sent.
     */
    public static AdView banner(Activity a, ViewGroup slot) {
        if (AdsConfig.BANNER.isEmpty()) return null;
        AdView adView = new AdView(a);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AdsConfig.BANNER);
        slot.addView(adView, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /* ---- Unity Ads (interstitial) ---- */
    private static boolean unityLoaded = false;
    /**
     * A failed load only clears the flag and does not retry. The next load comes from the show
     * listener after an ad completes or fails to show.
     */
    private static void loadUnity() {
        UnityAds.load(AdsConfig.UNITY_INTERSTITIAL_PLACEMENT, new IUnityAdsLoadListener() {
            public void onUnityAdsAdLoaded(String id) { unityLoaded = true; }
            public void onUnityAdsFailedToLoad(String id, UnityAds.UnityAdsLoadError e, String m) { unityLoaded = false; }
        });
    }

    /* ---- StartApp (interstitial) ---- */
    private static StartAppAd startAd;
    private static boolean startLoaded = false;
    /**
     * Guards against the case where StartApp was never set up.
     */
    private static void loadStart() {
        if (startAd == null) return;
        startAd.loadAd(new AdEventListener() {
            public void onReceiveAd(Ad ad) { startLoaded = true; }
            public void onFailedToReceiveAd(Ad ad) { startLoaded = false; }
        });
    }

    /* ---- interstitial ---- */
    private static InterstitialAd interstitial;

    /**
     * A failed load leaves interstitial null with no retry here. showInterstitial requests a new
     * load whenever it finds nothing ready.
     */
    private static void loadInterstitial(Activity a) {
        InterstitialAd.load(a, AdsConfig.INTERSTITIAL, new AdRequest.Builder().build(),
            new InterstitialAdLoadCallback() {
                public void onAdLoaded(InterstitialAd ad) { interstitial = ad; }
                public void onAdFailedToLoad(LoadAdError e) { interstitial = null; }
            });
    }

    /**
     * Shows an interstitial if one is ready. Returns true when one is shown.
     */
    public static boolean showInterstitial(Activity a) {
        /* Unity first, then StartApp, then AdMob. */
        if (unityLoaded) {
            // The flag is cleared before showing, so a second call while this ad is on screen
            // falls through to the other networks instead of showing Unity again.
            unityLoaded = false;
            // Both completion and failure request the next Unity ad; start and click events need
            // no action.
            UnityAds.show(a, AdsConfig.UNITY_INTERSTITIAL_PLACEMENT, new IUnityAdsShowListener() {
                public void onUnityAdsShowFailure(String id, UnityAds.UnityAdsShowError e, String m) { loadUnity(); }
                public void onUnityAdsShowStart(String id) {}
                public void onUnityAdsShowClick(String id) {}
                public void onUnityAdsShowComplete(String id, UnityAds.UnityAdsShowCompletionState s) { loadUnity(); }
            });
            // Returns true as soon as the show is requested, even if the show fails later.
            return true;
        }
        // StartApp has the next priority. Its next ad is requested right after the show call,
        // without waiting for the ad to close.
        if (startLoaded && startAd != null) {
            startLoaded = false;
            startAd.showAd();
            loadStart();
            return true;
        }
        // Nothing is ready, so an AdMob load is requested for a later call and false is returned.
        // For example, a save made just after launch, before any load finishes, shows no ad.
        if (interstitial == null) {
            if (!AdsConfig.INTERSTITIAL.isEmpty()) loadInterstitial(a);
            return false;
        }
        // The next AdMob interstitial loads only after this one is dismissed or fails to show,
        // and interstitial stays set until then.
        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
            public void onAdDismissedFullScreenContent() {
                interstitial = null;
                loadInterstitial(a); /* preload the next one */
            }
            public void onAdFailedToShowFullScreenContent(AdError e) {
                interstitial = null;
                loadInterstitial(a);
            }
        });
        // The callback is attached before show so that dismissal and show failure both clear the
        // field and reload.
        interstitial.show(a);
        return true;
    }

    /* ---- rewarded ---- */
    private static RewardedAd rewarded;

    /**
     * Same pattern as loadInterstitial: a success fills rewarded, a failure nulls it, and there is
     * no retry here.
     */
    private static void loadRewarded(Activity a) {
        RewardedAd.load(a, AdsConfig.REWARDED, new AdRequest.Builder().build(),
            new RewardedAdLoadCallback() {
                public void onAdLoaded(RewardedAd ad) { rewarded = ad; }
                public void onAdFailedToLoad(LoadAdError e) { rewarded = null; }
            });
    }

    /**
     * When no rewarded ad is loaded, including when REWARDED is empty, the action runs right away
     * and a load is requested, so callers get the action whether or not an ad can be watched.
     */
    public static void showRewarded(Activity a, Runnable onEarned) {
        if (rewarded == null) {
            if (!AdsConfig.REWARDED.isEmpty()) loadRewarded(a);
            onEarned.run(); /* nothing to watch: just run the action */
            return;
        }
        // The callback must be in place before show, or a dismissal or show failure would neither
        // clear the field nor reload.
        rewarded.setFullScreenContentCallback(new FullScreenContentCallback() {
            public void onAdDismissedFullScreenContent() {
                rewarded = null;
                loadRewarded(a);
            }
            public void onAdFailedToShowFullScreenContent(AdError e) {
                rewarded = null;
                loadRewarded(a);
                onEarned.run(); /* the ad could not show: just run the action */
            }
        });
        // onEarned runs when the reward is granted or the ad fails to show. Closing the ad early
        // skips it, and the dismiss callback still reloads.
        rewarded.show(a, item -> onEarned.run());
    }
}
