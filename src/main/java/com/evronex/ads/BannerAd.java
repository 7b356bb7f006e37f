/*
 * Shows a banner in an activity, from either a Google AdView in the layout or an Audience Network
 * native banner rendered into a container, and falls back to the other network when a load fails.
 * loadBanner picks the first network from AdManager.preferFacebookBanner. Each failure from either
 * network bumps the same failCount, and the other network is tried only while the count is at most
 * 2. The optional BannerCallback hears true on each load and false on each failure.
 */
package com.evronex.ads;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evronex.jigsawpuzzle.christmas.R;

import java.util.ArrayList;
import java.util.List;

public class BannerAd {

    private Activity activity;
    private NativeBannerAd facebookNativeAd =  null;
    private AdView googleBanner = null;
    private NativeAdLayout nativeAdLayout = null;
    private LinearLayout nativeAdContainer;
    /**
     * Counts failures of both networks together. Example: Google fails (1) so Facebook is tried;
     * Facebook fails (2) so Google is tried; Google fails again (3) and nothing further is tried.
     */
    private int googleBannerViewId, facebookContainerId, failCount = 0;
    /**
     * Static, so the request is built once and shared by every BannerAd.
     */
    public static AdRequest googleBannerRequest;
    public BannerCallback listener = null;

    /**
     * Fixes the view IDs used later. The activity's layout must contain both views by the time a
     * banner loads.
     */
    public BannerAd(Activity activity) {
        this.activity = activity;
        googleBannerViewId = R.id.google_banner_ad_id;
        facebookContainerId = R.id.facebook_native_banner_ad_container;
    }

    /**
     * Drops any earlier view binding and inflates native_banner_ad_unit into the container. It
     * then puts the AdChoices view at index 0 and fills in the texts. The call-to-action button is
     * INVISIBLE, still taking its space, when the ad has none. Only the title and that button are
     * registered as clickable, with the icon view given as the ad icon.
     */
    private void renderNativeAd(NativeBannerAd nativeAd) {
        nativeAd.unregisterView();
        nativeAdLayout = activity.findViewById(facebookContainerId);
        LayoutInflater inflater = LayoutInflater.from(activity);
        nativeAdContainer = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, nativeAdLayout, false);
        nativeAdLayout.addView(nativeAdContainer);
        final RelativeLayout adChoicesContainer = nativeAdContainer.findViewById(R.id.ad_choices_container);
        final AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);
        TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdContainer.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdContainer.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdContainer.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(nativeAdContainer, nativeAdIconView, clickableViews);
    }

    private void loadFacebookBanner(){
        // Each call builds a new native banner, loaded by loadAd at the end.
        facebookNativeAd = new NativeBannerAd(activity, AdIds.facebookBannerId);
        facebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("FACEBOOK BANNER", "Native ad is loaded and ready to be displayed!");
                renderNativeAd(facebookNativeAd);
                if(listener != null) listener.onResult(true);
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // Hides the container so an empty slot takes no space, then falls back to Google
                // while failCount is at most 2.
                nativeAdLayout = activity.findViewById(facebookContainerId);
                if(nativeAdLayout.getVisibility() == View.VISIBLE) {
                    nativeAdLayout.setVisibility(View.GONE);
                }
                failCount++;
                if(failCount <= 2) {
                    loadGoogleBanner();
                }
                if(listener != null)listener.onResult(false);
            }
            @Override public void onMediaDownloaded(Ad ad) { }
            @Override public void onAdClicked(Ad ad) { }
            @Override public void onLoggingImpression(Ad ad) { }

        });
        facebookNativeAd.loadAd();
    }

    private void loadGoogleBanner(){
        // While ads are blocked, the Facebook fallback ends here and the listener hears nothing
        // more.
        if (AdManager.adsBlocked) return;
        googleBanner = activity.findViewById(googleBannerViewId);
        // The view stays hidden until onAdLoaded makes it visible.
        googleBanner.setVisibility(View.GONE);
        if(googleBannerRequest == null) {
            googleBannerRequest = new AdRequest.Builder().a(true).build();
        }
        if (googleBanner == null) {
            googleBanner = activity.findViewById(googleBannerViewId);
            googleBanner.setVisibility(View.GONE);
        }
        if (googleBannerRequest != null && googleBanner != null) {
            // The listener is attached just after the load request, on the same view.
            googleBanner.loadAd(googleBannerRequest);
            googleBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if(googleBanner.getVisibility() == View.GONE) {
                        Log.d("GOOGLE BANNER:", " : GOOGLE BANNER Showing Now!");
                        googleBanner.setVisibility(View.VISIBLE);
                    }
                    if(listener != null) listener.onResult(true);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    if(googleBanner.getVisibility() == View.VISIBLE) {
                        googleBanner.setVisibility(View.GONE);
                    }
                    Log.d("GOOGLE BANNER:", " : GOOGLE BANNER Failed to load!");
                    if(listener != null) listener.onResult(false);
                    failCount++;
                    // The fallback to Facebook also requires AdManager.interstitialEnabled, the
                    // server's IsShowFB switch.
                    if(AdManager.interstitialEnabled && failCount <= 2) {
                        loadFacebookBanner();
                    }
                }
            });
        }
    }

    /**
     * Does nothing while ads are blocked; otherwise it releases whichever banner objects exist.
     */
    public void destroy() {
        if (AdManager.adsBlocked) return;
        if(googleBanner != null) googleBanner.destroy();
        if(facebookNativeAd != null) facebookNativeAd.destroy();
    }

    public void loadBanner(BannerCallback listener) {
        // When ads are blocked, this returns before storing the listener, so the caller gets no
        // result at all.
        if (AdManager.adsBlocked) return;
        this.listener = listener;
        if(AdManager.preferFacebookBanner) {
            loadFacebookBanner();
        } else {
            loadGoogleBanner();
        }
    }
}
