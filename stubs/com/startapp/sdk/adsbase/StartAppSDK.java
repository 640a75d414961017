/* Stand-in for the StartApp SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context c, String appId) {}
}
