// Stand-in for the Facebook Audience Network SDK's load error.
package com.facebook.ads;

public class AdError
{
    private final int code;
    private final String message;

    AdError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString()
    {
        return code + ": " + message;
    }
}
