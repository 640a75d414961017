/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context c) { super(c); }
    public void setAdSize(AdSize size) {}
    public void setAdUnitId(String id) {}
    /** No fill: the view stays empty. */
    public void loadAd(AdRequest request) {}
}
