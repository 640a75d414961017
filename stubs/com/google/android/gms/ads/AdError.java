/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.google.android.gms.ads;

public class AdError {}
