package com.evronex.jigsawpuzzle.christmas;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evronex.ads.AdGatedLauncher;
import com.evronex.ads.AdManager;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.FileServer;

/**
 * What the tests share: the stand-in servers, the ad settings put back to their defaults, sound,
 * and a wait for work that runs on real threads.
 */
final class TestSupport
{
    static final File WWW = new File("stubs/www");

    /**
     * Serves stubs/www, with no ad filled and AdManager's public settings at their defaults.
     */
    static void reset() throws Exception
    {
        FileServer.start(WWW);
        com.google.android.gms.ads.MobileAds.fill = false;
        com.facebook.ads.g.fill = false;
        AdManager.adsBlocked = false;
        AdManager.activityResumed = false;
        AdManager.interstitialEnabled = true;
        AdManager.interstitialOnStart = true;
        AdManager.showPercent = 10;
        AdManager.version = 0;
        AdManager.counter = 3;
        AdManager.preferFacebookBanner = false;
        AdGatedLauncher.adShown = false;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * Runs the main looper until condition holds, for at most 15 s of real time.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
