// Stand-in for the Facebook Audience Network SDK's interstitial listener (b, c, d are minified).
package com.facebook.ads;

public interface InterstitialAdListener
{
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
