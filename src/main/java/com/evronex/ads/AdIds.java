/*
 * Ad IDs read by AdManager and BannerAd. The interstitial and Google banner values here are only
 * defaults: a server-supplied ID stored in preferences takes their place in AdManager's getters.
 */
package com.evronex.ads;

public class AdIds {

    public static String appId = "YOUR_ADMOB_APP_ID";
    public static String facebookInterstitialId = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String facebookBannerId =       "YOUR_FB_BANNER_PLACEMENT_ID";
    public static String googleInterstitialId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String googleBannerId = "YOUR_ADMOB_BANNER_UNIT_ID";

    public static String testFacebookInterstitialId =       "YOUR_PLACEMENT_ID";
    public static String placeholderPlacementId =           "YOUR_PLACEMENT_ID";
    /**
     * When AdManager.testMode is set, the constructor copies these two over googleBannerId and
     * googleInterstitialId.
     */
    public static String testGoogleBannerId =               "ca-app-pub-3940256099942544/6300978111";
    public static String testGoogleInterstitialId =         "ca-app-pub-3940256099942544/1033173712";
}
