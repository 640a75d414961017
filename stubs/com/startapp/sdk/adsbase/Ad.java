/* Stand-in for the StartApp SDK (ad services are not rebuilt): only what Ads.java calls; no ad is ever filled. */
package com.startapp.sdk.adsbase;

public class Ad {}
