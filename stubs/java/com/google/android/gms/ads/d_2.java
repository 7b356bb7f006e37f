// Stand-in for the Google Mobile Ads SDK's ad size (minified name d_2): a is the 320 x 50 dp
// banner, and a(context) its height in pixels on that screen.
package com.google.android.gms.ads;

import android.content.Context;

public final class d_2
{
    public static final d_2 a = new d_2(50);

    private final int heightDp;

    private d_2(int heightDp)
    {
        this.heightDp = heightDp;
    }

    public int a(Context context)
    {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
