// Stand-in for the Google Mobile Ads SDK's banner view: a load posts no fill to the main thread,
// or, with MobileAds.fill, a load. The listener is read when the answer arrives.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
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
                if (MobileAds.fill) listener.onAdLoaded();
                else listener.onAdFailedToLoad(3); // no fill
            }
        });
    }

    public void destroy()
    {
        listener = null;
    }
}
