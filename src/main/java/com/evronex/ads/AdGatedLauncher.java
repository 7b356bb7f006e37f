/*
 * Starts a given activity only after the startup ad step ends, then finishes the current activity.
 * launchWithAd shows the progress bar and builds an AdManager. The first EAdsLoaded in the process
 * shows the start interstitial, and the launch follows that ad's close. An EAdsClosed from the
 * manager's timeout launches straight away.
 */
package com.evronex.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class AdGatedLauncher {
    public static boolean adShown = false;

    private ProgressBar progressBar = null;
    private Intent intent = null;

    public void launchWithAd(final Activity activity, final Intent launchIntent, final ProgressBar progressBar){
        this.progressBar = progressBar;
        this.progressBar.setVisibility(View.VISIBLE);
        this.intent = launchIntent;
        new AdManager(activity, new AdCallback() {
            @Override
            public void onEvent(AdEvent event) {
                // adShown is static, so only the first launch in the process goes through an ad.
                if (event == AdEvent.EAdsLoaded && !adShown) {
                    adShown = true;
                    AdManager.showInterstitialOnStart(new AdCallback() {
                        @Override
                        public void onEvent(AdEvent event) {
                            if (event == AdEvent.EAdsClosed) {
                                activity.startActivity(launchIntent);
                                activity.finish();
                            }
                        }
                    });
                } else if(event == AdEvent.EAdsClosed) {
                    activity.startActivity(launchIntent);
                    activity.finish();
                }
            }
        });

    }
}
