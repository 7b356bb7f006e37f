/*
 * Callback through which the ad code reports that an ad has loaded or closed.
 */
package com.evronex.ads;

public interface AdCallback {
    enum AdEvent {EAdsLoaded, EAdsClosed}
    void onEvent(AdEvent event);
}
