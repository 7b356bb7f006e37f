// Stand-in for the Google Mobile Ads SDK's interstitial: a load posts no fill to the main thread,
// or, with MobileAds.fill, a load; show() then posts the close.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        MobileAds.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener == null) return;
                loaded = MobileAds.fill;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailedToLoad(3); // no fill
            }
        });
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        if (!loaded) return;
        loaded = false;
        MobileAds.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onAdClosed();
            }
        });
    }
}
