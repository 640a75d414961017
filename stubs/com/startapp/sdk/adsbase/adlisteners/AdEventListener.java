/* Stand-in for the StartApp SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);
    void onFailedToReceiveAd(Ad ad);
}
