// Stand-in for the Facebook Audience Network SDK's initializer. Ad services are not rebuilt here:
// every load reports no fill, unless a test sets fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds
{
    /**
     * Set only by tests: loads then fill, and a shown ad closes at once.
     */
    public static boolean fill = false;

    public static void initialize(Context context)
    {
    }

    static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
