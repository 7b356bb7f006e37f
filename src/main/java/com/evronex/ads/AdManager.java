/*
 * Decides whether to show an interstitial, and which one, between an Audience Network ad and a
 * Google Mobile Ads ad, and reports progress to callers as AdCallback events. Construction starts
 * both SDKs and loads the interstitials. It also fetches a remote status reply that can block ads,
 * retune the mix of the two networks and persist new ad IDs. A watchdog answers the start callback
 * with EAdsClosed when no ad arrives in time. showInterstitialOnStart and showInterstitial either
 * show a ready ad or report closed at once; the ad listeners then deliver the loaded and closed
 * events.
 */
package com.evronex.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.evronex.mmit_utilities.AppUtils;
import com.evronex.mmit_utilities.MyApplication;
import com.evronex.mmit_utilities.TextDownloadTask;
import com.evronex.mmit_utilities.TextLoadListener;

/**
 * Holds its state in static fields shared by every instance. Each construction replaces
 * startLoadedCallback and the lifecycle listener that the one before registered.
 */
public class AdManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Replaced by a fresh instance on each loadFacebookInterstitial call, which destroys the old
     * one first.
     */
    private static com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Created once by loadGoogleInterstitial and then reused, so its ad unit ID is fixed when it
     * is built.
     */
    @SuppressLint("StaticFieldLeak")
    private static com.google.android.gms.ads.InterstitialAd googleInterstitial;
    /**
     * currentCallback hears every loaded and closed event from both networks and stays set until a
     * show call replaces or clears it. startClosedCallback is one-shot: each place that fires it
     * sets it to null.
     */
    private static AdCallback currentCallback, startClosedCallback;
    /**
     * Set to true by both show methods. Once it is true, showInterstitial registers its caller as
     * currentCallback rather than in the one-shot start slot.
     */
    private static boolean callbackPending = false;
    /**
     * The constructor's callback. It gets EAdsLoaded from whichever network loads first, or
     * EAdsClosed from the watchdog. Each path that fires it then nulls it, so it is answered once.
     */
    private static AdCallback startLoadedCallback;
    /**
     * Kept so that the next construction can unregister this instance's lifecycle callbacks.
     */
    private static AdManager registeredManager;
    /**
     * Set by the load-error listeners. When both are true, the watchdog stops waiting at its next
     * tick.
     */
    private static boolean facebookFailed, googleFailed;
    /**
     * Set when the status reply is exactly "3". It suppresses showing, reloading and banners.
     */
    public static boolean adsBlocked = false;
    public static boolean activityResumed = false;
    /**
     * Per-instance tick count, shared by the watchdog thread and the UI-thread checks that it
     * posts.
     */
    private int elapsedSeconds = 0;
    /**
     * Gates the Facebook interstitial. The status reply sets it from the IsShowFB tag.
     */
    public static boolean interstitialEnabled = true;
    /**
     * Cleared by the status reply when its IsShowFBonStart tag is 1.
     */
    public static boolean interstitialOnStart = true;
    /**
     * Compared with AppUtils.randomInt(1, 10) in the show methods. A roll at or below this value
     * sends the show to the Google ad.
     */
    public static int showPercent = 10;
    /**
     * version and counter are copied from the Version and Counter tags of the status reply.
     */
    public static int version = 0;
    public static int counter = 3;
    /**
     * Must be set before construction to take effect. It swaps the Google IDs for the test IDs and
     * makes the ID getters skip stored values.
     */
    public static boolean testMode = false;
    /**
     * Read by BannerAd.loadBanner to choose the network that it tries first.
     */
    public static boolean preferFacebookBanner = false;

    public AdManager(final Activity activity, AdCallback startCallback){
        // Replaces any start callback left by an earlier construction.
        startLoadedCallback = startCallback;
        com.facebook.ads.AudienceNetworkAds.initialize(MyApplication.getAppContext());
        MobileAds.initialize(MyApplication.getAppContext(), AdIds.appId);
        // Unregisters the previous manager before registering this one, so only the newest
        // instance updates activityResumed.
        MyApplication.instance.unregisterActivityLifecycleCallbacks(registeredManager);
        registeredManager = this;
        MyApplication.instance.registerActivityLifecycleCallbacks(this);
        // Watchdog: sleeps one second per pass while elapsedSeconds is at most 8, which gives up
        // to nine passes, and posts a check to the UI thread on each pass.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (elapsedSeconds <= 8){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Gives up when both networks have reported load errors, or when six
                            // or more ticks pass with no activity resumed. The posted check reads
                            // elapsedSeconds when it runs, and the watchdog may have incremented
                            // it by then.
                            if ((facebookFailed && googleFailed) || (elapsedSeconds >= 6 && !activityResumed)){
                                // 50 becomes 51 after the increment below, past the limit of 8, so
                                // the loop exits on its next test.
                                elapsedSeconds = 50; // to break thread
                                if (startLoadedCallback != null){
                                    startLoadedCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                                    startLoadedCallback = null;
                                }
                            }
                        }
                    });
                    // The increment follows the post, so the first check can see 0.
                    elapsedSeconds++;
                }
                // timeout: report closed if no ad has answered yet, on the UI thread like the
                // load listeners and the checks above, so the start hears it once
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (startLoadedCallback != null){
                            startLoadedCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                            startLoadedCallback = null;
                        }
                    }
                });
            }
        });
        thread.start();
        // The swap comes before the loads below, so they request the test Google unit.
        if(testMode){
            AdIds.googleInterstitialId = AdIds.testGoogleInterstitialId;
            AdIds.googleBannerId = AdIds.testGoogleBannerId;
        }
        // The status query carries the app's package name and version code.
        String url = "https://appstatus.example/admin/status_files/get_ads_visibility_status.php?urlversion=1&p=" + AppUtils.getAppPackageName() + "&v=" + AppUtils.getVersionCode() + "&xml=1";
        new TextDownloadTask(activity, new TextLoadListener() {
            @Override
            public void onLoaded(String result) {
                // A null result leaves every setting unchanged.
                if (result != null) {
                    Log.d("", url + "  Ad Status Xml---->>>>>  " + result);
                    if (result.trim().equals("3")) {
                        adsBlocked = true;
                        Log.d("", "    AD Block");
                    } else if (result.contains("ShowPerc")) {
                        try {
                            Log.d("", adsBlocked + "    AD  Not Block");
                            // Each tag is read as the first value that extractTagValues returns.
                            // Any exception lands in the empty catch below, which keeps the
                            // assignments already made (showPercent, for example) and skips the
                            // rest.
                            if (Integer.parseInt(AppUtils.extractTagValues("IsCheckUpdate", result).get(0)) == 1) {
                                String google_full_add = AppUtils.extractTagValues("GoogleFullAd", result).get(0);
                                String google_banner_add = AppUtils.extractTagValues("GoogleBannerAd", result).get(0);

                                String fb_ID = AppUtils.extractTagValues("FbUnitId", result).get(0);
                                int isFb = Integer.parseInt(AppUtils.extractTagValues("IsShowFB", result).get(0));
                                int isFbAdDelay = Integer.parseInt(AppUtils.extractTagValues("ISDelayFB", result).get(0));
                                showPercent = Integer.parseInt(AppUtils.extractTagValues("ShowPerc", result).get(0));
                                int isFbOnStartAds = Integer.parseInt(AppUtils.extractTagValues("IsShowFBonStart", result).get(0));
                                version = Integer.parseInt(AppUtils.extractTagValues("Version", result).get(0));
                                counter = Integer.parseInt(AppUtils.extractTagValues("Counter", result).get(0));

                                // Each getter returns the stored ID, or the AdIds default when
                                // none is stored.
                                String oldGoogleIntId = getGoogleInterstitialId(MyApplication.getAppContext(), AdIds.googleInterstitialId);
                                String oldGoogleBanId = getGoogleBannerId(MyApplication.getAppContext(), AdIds.googleBannerId);
                                String oldFbID = getFacebookInterstitialId(MyApplication.getAppContext());

                                // A server ID is stored only if it is longer than 10 characters
                                // and not already contained in the stored one. It is used the next
                                // time an ad object is built: loadFacebookInterstitial builds one
                                // on every call, while the Google interstitial is built only while
                                // googleInterstitial is null.
                                if(google_full_add.length() > 10 && !oldGoogleIntId.contains(google_full_add)) {
                                    saveGoogleInterstitialId(MyApplication.getAppContext(), google_full_add);
                                }
                                if(google_banner_add.length() > 10 && !oldGoogleBanId.contains(google_banner_add)) {
                                    saveGoogleBannerId(MyApplication.getAppContext(), google_banner_add);
                                }
                                if(fb_ID.length() > 10 && !oldFbID.contains(fb_ID)) {
                                    saveFacebookInterstitialId(MyApplication.getAppContext(), fb_ID);
                                }

                                // IsShowFB 1 enables the Facebook interstitial and sets
                                // showPercent to 0, so the random roll selects Google only if
                                // randomInt returns 0 or less. Any other value disables the
                                // Facebook interstitial.
                                if (isFb == 1) {
                                    interstitialEnabled = true;
                                    showPercent = 0;
                                } else {
                                    interstitialEnabled = false;
                                }

                                if (isFbOnStartAds == 1) {
                                    interstitialOnStart = false;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }).execute(url);
        // The Google interstitial loads on every construction; the Facebook one only if
        // interstitialEnabled is true at this point.
        loadGoogleInterstitial();
        if (interstitialEnabled) {
            loadFacebookInterstitial();
        }

    }

    /**
     * Start-screen show. It always puts the caller in the one-shot start slot and clears
     * currentCallback, so the ad's close event reaches only this caller.
     */
    static void showInterstitialOnStart(AdCallback adCallback){
        callbackPending = true;
        startClosedCallback = adCallback;

        currentCallback = null;
        // Nothing is shown while ads are blocked or no activity is resumed. In that case the else
        // at the end answers EAdsClosed at once.
        if (!adsBlocked && activityResumed) {
            boolean showFacebook = false;
            // The flag named showFacebook actually selects the Google branch below. It is true
            // when the roll is within showPercent, and it is forced on when the Facebook ad exists
            // but has not loaded, so Google fills in for it.
            if (AppUtils.randomInt(1, 10) <= showPercent) {
                showFacebook = true;
            }

            if (facebookInterstitial != null && !facebookInterstitial.isAdLoaded()){
                showFacebook = true;
            }

            if (googleInterstitial != null && googleInterstitial.isLoaded() && showFacebook) {
                // Before one network's ad is shown, the other network's ad is reloaded if it is
                // not ready, so the next show has both ads to choose from.
                if (interstitialEnabled && !facebookInterstitial.isAdLoaded()) {
                    loadFacebookInterstitial();
                }
                googleInterstitial.show();
            } else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && interstitialEnabled) {
                if (!googleInterstitial.isLoaded()) {
                    loadGoogleInterstitial();
                }
                facebookInterstitial.show();
                Log.d("ADD", "FACEBOOK AD SHOW");
            } else {
                // Neither ad is ready: fresh loads start, and the caller hears EAdsClosed at once
                // so its flow goes on.
                if (googleInterstitial != null && !googleInterstitial.isLoaded()) {
                    loadGoogleInterstitial();
                }
                if (facebookInterstitial != null && !facebookInterstitial.isAdLoaded()) {
                    loadFacebookInterstitial();
                }
                // currentCallback was nulled on entry, so in practice the start callback is the
                // one answered here.
                if (currentCallback != null) {
                    currentCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                } else if (startClosedCallback != null){
                    startClosedCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                    startClosedCallback = null;
                }
            }
        } else {
            if (startClosedCallback != null){
                startClosedCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                startClosedCallback = null;
            }
        }
    }

    /**
     * Returns the test ID in test mode; otherwise the stored ID, falling back to
     * AdIds.facebookInterstitialId.
     */
    private static String getFacebookInterstitialId(Context context) {
        if(testMode) return AdIds.testFacebookInterstitialId;
        SharedPreferences prefs = context.getSharedPreferences("FACEBOOK_INTERSTITIAL_ID", Context.MODE_PRIVATE);
        return prefs.getString("FACEBOOK_INTERSTITIAL_ID", AdIds.facebookInterstitialId);
    }

    /**
     * In test mode this returns AdIds.googleInterstitialId, which the constructor has already
     * swapped for the test ID. Otherwise it returns the stored ID, or defLId when none is stored.
     */
    private static String getGoogleInterstitialId(Context context, String defLId) {
        if(testMode) return AdIds.googleInterstitialId;
        SharedPreferences prefs = context.getSharedPreferences("GOOGLE_INTERSTITIAL_AD_ID", Context.MODE_PRIVATE);
        return prefs.getString("GOOGLE_INTERSTITIAL_AD_ID", defLId);
    }

    /**
     * Later shows. While a show is pending, the caller becomes currentCallback, which keeps
     * getting every load and close event from both networks until it is replaced. Before the first
     * show, the caller takes the one-shot start slot instead.
     */
    public static void showInterstitial(final AdCallback callback) {
        if (callbackPending) {
            currentCallback = callback;
        } else {
            callbackPending = true;
            currentCallback = null;
            startClosedCallback = callback;
        }
        // The choice of ad follows the same rules as in showInterstitialOnStart.
        if (!adsBlocked && activityResumed) {
            boolean showFacebook = false;
            if (AppUtils.randomInt(1, 10) <= showPercent) {
                showFacebook = true;
            }
            if (facebookInterstitial != null && !facebookInterstitial.isAdLoaded()) {
                showFacebook = true;
            }
            if (googleInterstitial != null && googleInterstitial.isLoaded() && showFacebook) {
                if (interstitialEnabled && !facebookInterstitial.isAdLoaded()) {
                    loadFacebookInterstitial();
                }
                googleInterstitial.show();
            } else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && interstitialEnabled) {
                if (!googleInterstitial.isLoaded()) {
                    loadGoogleInterstitial();
                }
                facebookInterstitial.show();
                Log.d("ADD", "FACEBOOK AD SHOW");
            } else {
                if (googleInterstitial != null && !googleInterstitial.isLoaded()) {
                    loadGoogleInterstitial();
                }
                if (facebookInterstitial != null && !facebookInterstitial.isAdLoaded()) {
                    loadFacebookInterstitial();
                }
                if (currentCallback != null) {
                    currentCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                } else if (startClosedCallback != null){
                    startClosedCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                    startClosedCallback = null;
                }
            }
        } else {
            // Ads are blocked or the app is in the background, so the caller hears EAdsClosed
            // right away, with currentCallback taking priority.
            if (currentCallback != null) {
                currentCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
            } else if (startClosedCallback != null){
                startClosedCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                startClosedCallback = null;
            }
        }
    }

    /**
     * Each ID lives in its own preferences file under a key of the same name. apply() writes the
     * value asynchronously.
     */
    private void saveGoogleInterstitialId(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("GOOGLE_INTERSTITIAL_AD_ID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("GOOGLE_INTERSTITIAL_AD_ID", id);
        editor.apply();
    }

    private void saveFacebookInterstitialId(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("FACEBOOK_INTERSTITIAL_ID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FACEBOOK_INTERSTITIAL_ID", id);
        editor.apply();
    }

    private void saveGoogleBannerId(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("GOOGLE_BANNER_ID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("GOOGLE_BANNER_ID", id);
        editor.apply();
    }

    /**
     * Returns testGoogleBannerId in test mode; otherwise the stored ID or defBId.
     */
    private String getGoogleBannerId(Context context, String defBId) {
        if(testMode) return AdIds.testGoogleBannerId;
        SharedPreferences prefs = context.getSharedPreferences("GOOGLE_BANNER_ID", Context.MODE_PRIVATE);
        return prefs.getString("GOOGLE_BANNER_ID", defBId);
    }


    /**
     * Builds a fresh ad from the currently stored ID, so server-supplied Facebook IDs take effect
     * on the next call. It does not request an ad while ads are blocked.
     */
    private static void loadFacebookInterstitial() {
        if (facebookInterstitial != null){
            facebookInterstitial.destroy();
        }
        facebookInterstitial = new com.facebook.ads.InterstitialAd(
                MyApplication.getAppContext(),
                getFacebookInterstitialId(MyApplication.getAppContext()));
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // currentCallback hears every load. The start callback hears only the first load
                // that reaches it, then is cleared.
                if (currentCallback != null) {
                    Log.d("", "ADD->  Facebook Add loaded  mCallbackHandler");
                    currentCallback.onEvent(AdCallback.AdEvent.EAdsLoaded);
                }
                if (startLoadedCallback != null) {
                    Log.d("", "ADD->  Facebook Add loaded  mAdsLoadedCallbackListenerForStart");
                    startLoadedCallback.onEvent(AdCallback.AdEvent.EAdsLoaded);
                    startLoadedCallback = null;
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.d("", "ADD->  Facebook Add Error  " + " " + error);
                // Read by the constructor's watchdog.
                facebookFailed = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // On close: notify currentCallback, reload this same instance for the next show,
                // then answer the one-shot start callback.
                if (currentCallback != null) {
                    Log.d("", "ADD-> else  Facebook Add Closed   mCallbackHandler!");
                    currentCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                }
                if (!adsBlocked && facebookInterstitial != null) {
                    facebookInterstitial.loadAd();
                }
                if (startClosedCallback != null) {
                    Log.d("", "ADD->  if Facebook Add Closed    mAdsClosedCallbackListenerForStart!");
                    startClosedCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                    startClosedCallback = null;
                } else {
                    Log.d("", "ADD-> else  Facebook Add Closed   mAdsClosedCallbackListenerForStart!");
                }
            }
        });
        if(!adsBlocked) facebookInterstitial.loadAd();
    }

    private static void loadGoogleInterstitial()
    {
        // The ad object and its listener are built only on the first call. Every call, including
        // later ones, requests a new ad.
        if(googleInterstitial == null){
            googleInterstitial = new com.google.android.gms.ads.InterstitialAd(MyApplication.getAppContext());
            googleInterstitial.setAdUnitId(getGoogleInterstitialId(MyApplication.getAppContext(), AdIds.googleInterstitialId));
            googleInterstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (currentCallback != null) {
                        Log.d("", "ADD->  Google Add loaded  mCallbackHandler");
                        currentCallback.onEvent(AdCallback.AdEvent.EAdsLoaded);
                    }
                    if (startLoadedCallback != null) {
                        Log.d("", "ADD->  Google Add loaded  mAdsLoadedCallbackListenerForStart");
                        startLoadedCallback.onEvent(AdCallback.AdEvent.EAdsLoaded);
                        startLoadedCallback = null;
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.d("", "ADD->  Google ad Failed to load " + i);
                    super.onAdFailedToLoad(i);
                    // Read by the constructor's watchdog.
                    googleFailed = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    // Same close order as the Facebook listener: currentCallback, then a reload
                    // unless ads are blocked, then the one-shot start callback.
                    if (currentCallback != null) {
                        currentCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                    }
                    if (!adsBlocked) {
                        if(googleInterstitial != null){
                            googleInterstitial.loadAd(new AdRequest.Builder().a(true).build());
                        }
                    }
                    if (startClosedCallback != null) {
                        startClosedCallback.onEvent(AdCallback.AdEvent.EAdsClosed);
                        startClosedCallback = null;
                    }
                }
            });
        }
        googleInterstitial.loadAd(new AdRequest.Builder().a(true).build());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Registered on the application, so this tracks whether any of its activities is between
        // resume and pause.
        activityResumed = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityResumed = false;

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
