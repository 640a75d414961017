/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public interface OnInitializationCompleteListener { void onInitializationComplete(Object status); }

    public static void initialize(Context c, OnInitializationCompleteListener l) { l.onInitializationComplete(null); }
}
