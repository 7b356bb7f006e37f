// Stand-in for the Google Mobile Ads SDK's entry point. Ad services are not rebuilt here: every
// load reports no fill, unless a test sets fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds
{
    /**
     * Set only by tests: loads then fill, and a shown ad closes at once.
     */
    public static boolean fill = false;

    public static void initialize(Context context, String appId)
    {
    }

    static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
