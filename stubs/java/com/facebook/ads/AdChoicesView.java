// Stand-in for the Facebook Audience Network SDK's ad choices view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View
{
    public AdChoicesView(Context context, NativeBannerAd ad, NativeAdLayout layout)
    {
        super(context);
    }
}
