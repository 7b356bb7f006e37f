// Stand-in for the Facebook Audience Network SDK's interstitial: a load posts no fill to the main
// thread, or, with AudienceNetworkAds.fill, a load; show() then posts the close.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
    private InterstitialAdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId)
    {
    }

    public void setAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        AudienceNetworkAds.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener == null) return;
                loaded = AudienceNetworkAds.fill;
                if (loaded) listener.onAdLoaded(InterstitialAd.this);
                else listener.onError(InterstitialAd.this, new AdError(1001, "No fill"));
            }
        });
    }

    public boolean isAdLoaded()
    {
        return loaded;
    }

    /**
     * Unlike the real SDK, no ad is displayed and onInterstitialDisplayed and onLoggingImpression
     * are never called; only the dismissal is posted.
     */
    public boolean show()
    {
        if (!loaded) return false;
        loaded = false;
        AudienceNetworkAds.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    public void destroy()
    {
        listener = null;
        loaded = false;
    }
}
