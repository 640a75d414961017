/* Stand-in for the StartApp SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.startapp.sdk.adsbase;

import android.content.Context;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {
    public StartAppAd(Context c) {}
    public void loadAd(AdEventListener l) { l.onFailedToReceiveAd(this); }
    public void showAd() {}
}
