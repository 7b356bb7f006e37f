// Stand-in for the Facebook Audience Network SDK's native banner: a load posts no fill to the
// main thread, or, with AudienceNetworkAds.fill, a load of a plain stand-in ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd implements Ad
{
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId)
    {
    }

    public void setAdListener(NativeAdListener listener)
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
                if (AudienceNetworkAds.fill) listener.onAdLoaded(NativeBannerAd.this);
                else listener.onError(NativeBannerAd.this, new AdError(1001, "No fill"));
            }
        });
    }

    /**
     * These are fixed texts, whereas the real SDK returns the served ad's fields; its
     * registerViewForInteraction, empty below, tracks clicks.
     */
    public String getAdCallToAction()
    {
        return "Open";
    }

    public boolean hasCallToAction()
    {
        return true;
    }

    public String getAdvertiserName()
    {
        return "Stand-in ad";
    }

    public String getAdSocialContext()
    {
        return "";
    }

    public String getSponsoredTranslation()
    {
        return "Sponsored";
    }

    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews)
    {
    }

    public void unregisterView()
    {
    }

    public void destroy()
    {
        listener = null;
    }
}
