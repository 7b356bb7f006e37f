/*
 * Receives true when a banner loads and false when a load fails.
 */
package com.evronex.ads;

public interface BannerCallback {
    void onResult(boolean result);
}
