// Stand-in for the Google Mobile Ads SDK's ad request (Builder.a is minified).
package com.google.android.gms.ads;

public class AdRequest
{
    public static class Builder
    {
        public Builder a(boolean value)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
