/*
 * Tests banner loading on the puzzle screen. The tests set the static fill flags on MobileAds and
 * AudienceNetworkAds, and AdManager's preferFacebookBanner and adsBlocked, before opening a puzzle
 * through TestSupport.startPuzzle. The activity starts a banner load on its own, and some tests
 * call BannerAd.loadBanner again to record each network attempt. Checks cover the two banner
 * views' visibility, the pause button's bottom margin and the success flags passed to the
 * listener.
 */
package com.evronex.jigsawpuzzle.christmas;

import static com.evronex.jigsawpuzzle.christmas.TestSupport.pass;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.evronex.ads.AdManager;
import com.evronex.ads.BannerAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest
{
    /**
     * Every test assigns this, and tearDown relies on it being set.
     */
    private PuzzleActivity puzzle;
    /**
     * Each success flag given to the listener, in call order.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception
    {
        // Runs before any test sets the static flags, which outlive a single test instance.
        TestSupport.reset();
    }

    @After
    public void tearDown() throws Exception
    {
        // In the fallback test this closes only the second puzzle; the first one is closed inside
        // the test.
        puzzle.onBackPressed();
        pass(0);
    }

    /**
     * Reads 10 with no banner and 55 once a banner shows, per the asserts below.
     */
    private int pauseButtonBottomMargin()
    {
        return ((ViewGroup.MarginLayoutParams) puzzle.findViewById(R.id.pauseFloatingButton).getLayoutParams()).bottomMargin;
    }

    private int visibility(int id)
    {
        return puzzle.findViewById(id).getVisibility();
    }

    /**
     * With no fill the banner tries Google, Facebook, then Google once more, reports false
     * each time and leaves the screen as it was.
     */
    @Test
    public void emptyBannerLeavesScreenAsItWas() throws Exception
    {
        // With no fill set, the activity's own load leaves both banner views hidden and the margin
        // at 10.
        puzzle = TestSupport.startPuzzle(0, 0, 0);
        assertEquals(10, pauseButtonBottomMargin());
        assertEquals(View.GONE, visibility(R.id.google_banner_ad_id));
        assertEquals(View.GONE, visibility(R.id.facebook_native_banner_ad_container));

        new BannerAd(puzzle).loadBanner(results::add);
        pass(0);
        // Three attempts: Google, Facebook, then Google again, each failing.
        assertEquals(Arrays.asList(false, false, false), results);
    }

    /**
     * A filled Google banner shows and lifts the pause button above it.
     */
    @Test
    public void filledBannerLiftsPauseButton() throws Exception
    {
        // Set before the puzzle opens, so the activity's own load fills.
        com.google.android.gms.ads.MobileAds.fill = true;
        puzzle = TestSupport.startPuzzle(0, 0, 0);
        assertEquals(View.VISIBLE, visibility(R.id.google_banner_ad_id));
        assertEquals(55, pauseButtonBottomMargin());
    }

    /**
     * When the first network fails the other one is tried: Google, then a Facebook native banner
     * rendered into its container; with preferFacebookBanner, Facebook, then Google.
     */
    @Test
    public void failedBannerFallsBackToOtherNetwork() throws Exception
    {
        // Only Facebook fills, so Google fails first and the native banner is rendered instead.
        com.facebook.ads.AudienceNetworkAds.fill = true;
        puzzle = TestSupport.startPuzzle(0, 0, 0);
        assertEquals(View.GONE, visibility(R.id.google_banner_ad_id));
        // The native ad's title is rendered into native_ad_title inside the container.
        assertEquals("Stand-in ad", text(puzzle.findViewById(R.id.facebook_native_banner_ad_container), R.id.native_ad_title));
        // A Facebook banner lifts the pause button by the same margin as a Google one.
        assertEquals(55, pauseButtonBottomMargin());
        puzzle.onBackPressed();

        com.facebook.ads.AudienceNetworkAds.fill = false;
        com.google.android.gms.ads.MobileAds.fill = true;
        // This reverses the order, so the flags read false for Facebook and then true for Google.
        AdManager.preferFacebookBanner = true;
        puzzle = TestSupport.startPuzzle(0, 0, 0);
        new BannerAd(puzzle).loadBanner(results::add);
        pass(0);
        assertEquals(Arrays.asList(false, true), results);
        assertEquals(View.GONE, visibility(R.id.facebook_native_banner_ad_container));
        assertEquals(View.VISIBLE, visibility(R.id.google_banner_ad_id));
    }

    /**
     * With ads blocked no banner loads and the listener is never called.
     */
    @Test
    public void blockedAdsLoadNoBanner() throws Exception
    {
        com.google.android.gms.ads.MobileAds.fill = true;
        // Set before the puzzle opens, so even the activity's own load shows nothing.
        AdManager.adsBlocked = true;
        puzzle = TestSupport.startPuzzle(0, 0, 0);
        new BannerAd(puzzle).loadBanner(results::add);
        pass(0);
        assertTrue(results.isEmpty());
        assertEquals(View.GONE, visibility(R.id.google_banner_ad_id));
        assertEquals(10, pauseButtonBottomMargin());
    }
}
