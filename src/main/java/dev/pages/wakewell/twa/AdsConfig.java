package dev.pages.wakewell.twa;

/**
 * Ad network ids. An empty id leaves that network switched off.
 */
public final class AdsConfig {
    private AdsConfig() {}

    /* ===== AdMob ===== */
    
    public static final String APP_ID = "";           /* ca-app-pub-xxxxxxxxxxxxxxxx~xxxxxxxxxx */
    /**
     * An empty value means no banner. Ads.banner() returns null.
     */
    public static final String BANNER = "";           /* ca-app-pub-xxxxxxxxxxxxxxxx/xxxxxxxxxx */
    public static final String INTERSTITIAL = "";     /* shown after an alarm is saved */
    public static final String REWARDED = "";

    /* ===== Unity Ads ===== */
    public static final String UNITY_GAME_ID = "";
    /**
     * Used only when UNITY_GAME_ID is set.
     */
    public static final String UNITY_INTERSTITIAL_PLACEMENT = "Interstitial_Android";
    public static final String UNITY_BANNER_PLACEMENT = "Banner_Android";

    /* ===== StartApp ===== */
    public static final String STARTAPP_APP_ID = "";
}
