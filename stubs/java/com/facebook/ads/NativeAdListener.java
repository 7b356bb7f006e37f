// Stand-in for the Facebook Audience Network SDK's native ad listener (b, c, d are minified).
package com.facebook.ads;

public interface NativeAdListener
{
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);
}
