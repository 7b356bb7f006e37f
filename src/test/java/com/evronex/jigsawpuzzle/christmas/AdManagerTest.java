package com.evronex.jigsawpuzzle.christmas;

import static com.evronex.jigsawpuzzle.christmas.TestSupport.pass;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.text;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.evronex.ads.AdCallback.AdEvent;
import com.evronex.ads.AdGatedLauncher;
import com.evronex.ads.AdManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest
{
    @Rule
    public TemporaryFolder www = new TemporaryFolder();

    private final List<AdEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception
    {
        TestSupport.reset();
    }

    /**
     * Starts the splash, which builds AdManager, and waits until it opens the menu.
     */
    private void launch() throws Exception
    {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).getNextStartedActivity() != null);
    }

    /**
     * Serves body as the status answer, or no answer at all when body is null.
     */
    private void serveStatus(String body) throws Exception
    {
        File status = new File(www.getRoot(), "admin/status_files/get_ads_visibility_status.php");
        status.getParentFile().mkdirs();
        if (body != null) Files.write(status.toPath(), body.getBytes());
        FileServer.start(www.getRoot());
    }

    private static String saved(String name)
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, null);
    }

    /**
     * When the watchdog runs out with no ad answered, the start hears it once, on the main
     * thread.
     */
    @Test
    public void timeoutReachesStartOnceOnMainThread() throws Exception
    {
        serveStatus(null);
        Field facebookFailed = AdManager.class.getDeclaredField("facebookFailed");
        facebookFailed.setAccessible(true);
        facebookFailed.set(null, false);
        // Facebook never loads, so only Google fails, and the watchdog runs its 9 seconds.
        AdManager.interstitialEnabled = false;
        AdManager.activityResumed = true;
        List<Thread> threads = new ArrayList<>();
        new AdManager(Robolectric.buildActivity(Activity.class).setup().get(), event -> {
            events.add(event);
            threads.add(Thread.currentThread());
        });
        waitFor(() -> !events.isEmpty());
        pass(200);
        assertEquals(Collections.singletonList(AdEvent.EAdsClosed), events);
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }

    /**
     * The served answer sets the shown share, version, counter and Facebook flags, and saves
     * the new ids.
     */
    @Test
    public void servedAnswerSetsAdSettings() throws Exception
    {
        launch();
        waitFor(() -> AdManager.version == 5);
        assertEquals(7, AdManager.showPercent);
        assertEquals(4, AdManager.counter);
        assertFalse(AdManager.interstitialEnabled);
        assertFalse(AdManager.interstitialOnStart);
        assertEquals("ca-app-pub-0000000000000000/1111111111", saved("GOOGLE_INTERSTITIAL_AD_ID"));
        assertEquals("ca-app-pub-0000000000000000/2222222222", saved("GOOGLE_BANNER_ID"));
        assertEquals("000000000000000_111111111111111", saved("FACEBOOK_INTERSTITIAL_ID"));
    }

    /**
     * An unreachable answer changes nothing, and with nothing loaded an interstitial
     * closes at once; a body of "3" blocks ads.
     */
    @Test
    public void unreachableChangesNothingAndThreeBlocksAds() throws Exception
    {
        serveStatus(null);
        launch();
        assertEquals(0, AdManager.version);
        assertEquals(10, AdManager.showPercent);
        assertTrue(AdManager.interstitialEnabled);
        assertNull(saved("GOOGLE_INTERSTITIAL_AD_ID"));
        AdManager.showInterstitial(events::add);
        assertEquals(Collections.singletonList(AdEvent.EAdsClosed), events);

        serveStatus("3");
        launch();
        waitFor(() -> AdManager.adsBlocked);
    }

    /**
     * The start ad shows once an ad loads and the menu opens after it closes; a loaded
     * interstitial closes later, not at once, and loads again; after the pause dialog's ad the
     * game goes on; with no activity resumed, or ads blocked, it closes at once.
     */
    @Test
    public void loadedInterstitialsShowAndClose() throws Exception
    {
        serveStatus(null);
        com.google.android.gms.ads.MobileAds.fill = true;
        com.facebook.ads.AudienceNetworkAds.fill = true;
        launch();
        assertTrue(AdGatedLauncher.adShown);

        PuzzleActivity puzzle = TestSupport.startPuzzle(0, 0, 0);
        AdManager.showInterstitial(events::add);
        assertTrue(events.isEmpty());
        pass(0);
        assertEquals(AdEvent.EAdsClosed, events.get(0));
        assertEquals(AdEvent.EAdsLoaded, events.get(events.size() - 1));

        View root = puzzle.getWindow().getDecorView();
        puzzle.findViewById(R.id.pauseFloatingButton).performClick();
        pass(1200);
        String paused = text(root, R.id.timerTextView);
        TestSupport.dialog().findViewById(R.id.dialogResumeButton).performClick();
        waitFor(() -> !text(root, R.id.timerTextView).equals(paused));
        puzzle.onBackPressed();
        pass(0);

        AdManager.activityResumed = false;
        events.clear();
        AdManager.showInterstitial(events::add);
        assertEquals(Collections.singletonList(AdEvent.EAdsClosed), events);
        AdManager.activityResumed = true;
        AdManager.adsBlocked = true;
        AdManager.showInterstitial(events::add);
        assertEquals(2, events.size());
    }
}
