// Stand-in for the Facebook Audience Network SDK's ad choices view (minified name e).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class e extends View
{
    public e(Context context, NativeBannerAd ad, NativeAdLayout layout)
    {
        super(context);
    }
}
