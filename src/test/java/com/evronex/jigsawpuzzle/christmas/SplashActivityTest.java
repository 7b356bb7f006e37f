/*
 * Drives the app's launcher activity under Robolectric and checks which activity the splash starts
 * and what its downloads leave in storage. TestSupport.reset leaves both ad networks unfilled
 * before each test. launch() is shared by both tests: it builds the launcher, checks the progress
 * bar, and pumps the main looper until the splash starts its next activity. It keeps the splash in
 * a field for later checks. stored() lets tests wait on files that download threads write in the
 * background.
 */
package com.evronex.jigsawpuzzle.christmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.evronex.ads.AdManager;
import com.evronex.mmit_utilities.AppUtils;
import com.evronex.mmit_utilities.BitmapDownloadTask;
import com.evronex.mmit_utilities.TextDownloadTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    @Rule
    public TemporaryFolder www = new TemporaryFolder();

    /**
     * Set by launch(), so a test must call launch() before reading it.
     */
    private Activity splash;

    @Before
    public void setUp() throws Exception
    {
        // Runs before each test, so a folder served or an ad setting changed by one test does not
        // carry into the next.
        TestSupport.reset();
    }

    private Intent launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The activity comes from the package's launch intent, so the test starts whatever the
        // manifest marks as launcher instead of naming a class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // The bar must show right after setup, before any no-fill answer has been posted and run.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar).getVisibility());

        ShadowActivity shadow = shadowOf(splash);
        // A one-element array because the lambda cannot assign a local; waitFor idles the main
        // looper so posted ad callbacks run between checks.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept on the first
        // non-null result.
        TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Whether file holds a whole PNG, up to its end chunk: the download may still be writing it.
     */
    private static boolean stored(File file)
    {
        try
        {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // A PNG ends with the 4-byte type "IEND" and a 4-byte CRC, so the type sits 8 bytes
            // from the end; the 6-byte file "stored" gives false.
            return bytes.length > 8 && new String(bytes, bytes.length - 8, 4, StandardCharsets.US_ASCII).equals("IEND");
        }
        catch (IOException e)
        {
            // A file not yet created reads as not stored, so waitFor keeps polling instead of
            // failing.
            return false;
        }
    }

    /**
     * The README's start: the launcher opens the menu once both ad networks report no
     * fill; the menu then shows the downloaded images, and AdManager holds the served settings.
     */
    @Test
    public void launcherOpensMenuAfterNoFill() throws Exception
    {
        Intent next = launch();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        File downloaded = new File(AppUtils.getStorageDir(), "Downloaded Images");
        // Both files must be complete before the menu is built, since its grid count is checked
        // next.
        TestSupport.waitFor(() -> stored(new File(downloaded, "gold_star.png")) && stored(new File(downloaded, "purple_diamond.png")));
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        assertEquals(5, ((GridView) menu.findViewById(R.id.imageGridView)).getAdapter().getCount());
        // reset sets version to 0, so this waits until the splash has read the served settings.
        TestSupport.waitFor(() -> AdManager.version == 5);
    }

    /**
     * Each listed image is stored scaled within 700 x 700; a stored image is not fetched
     * again, and a name that leaves the folder is skipped.
     */
    @Test
    public void downloadSkipsStoredImagesAndNamesOutsideFolder() throws Exception
    {
        // The same path as under stubs/www, so the app's request paths resolve inside this folder.
        File host = www.newFolder("projects", "JigsawPuzzles", "jigsaw_christmas");
        Files.write(new File(host, "images.xml").toPath(),
                "<?xml version=\"1.0\"?><images><imageid>gold_star</imageid><imageid>../escaped</imageid><imageid>purple_diamond</imageid></images>".getBytes());
        Path source = new File(TestSupport.WWW, "projects/JigsawPuzzles/jigsaw_christmas").toPath();
        Files.copy(source.resolve("gold_star.png"), host.toPath().resolve("gold_star.png"));
        // escaped.png lies one folder above the list, so the server would find it if "../escaped"
        // were followed.
        Files.copy(source.resolve("gold_star.png"), host.toPath().resolve("../escaped.png"));
        Files.copy(source.resolve("purple_diamond.png"), host.toPath().resolve("purple_diamond.png"));
        FileServer.start(www.getRoot());

        File downloaded = new File(AppUtils.getStorageDir(), "Downloaded Images");
        downloaded.mkdirs();
        File stored = new File(downloaded, "gold_star.png");
        // Six bytes that are not a PNG: they survive only if the download skips a name already
        // stored.
        Files.write(stored.toPath(), "stored".getBytes());

        launch();
        File purple = new File(downloaded, "purple_diamond.png");
        TestSupport.waitFor(() -> stored(purple));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(purple.getPath(), bounds);
        // The height is the limiting side here, so it scales to 700 and the width to 467, keeping
        // proportions.
        assertEquals(467, bounds.outWidth);
        assertEquals(700, bounds.outHeight);
        assertEquals("stored", new String(Files.readAllBytes(stored.toPath())));
        // This is where a "../escaped" name would land relative to Downloaded Images.
        assertFalse(new File(AppUtils.getStorageDir(), "escaped.png").exists());

        // A bare URL works too, and a failed text download reports null on the main thread.
        String listed = "http://www.puzzle-host.example/projects/JigsawPuzzles/jigsaw_christmas/";
        // A new file name, so nothing is skipped, with the same 700 x 700 bound.
        new BitmapDownloadTask(downloaded, "again.png", 700, 700).execute(listed + "gold_star.png");
        TestSupport.waitFor(() -> stored(new File(downloaded, "again.png")));
        Thread[] listener = new Thread[1];
        new TextDownloadTask(splash, response -> {
            // Only a null response records the thread, so a body for the missing file never ends
            // the wait.
            if (response == null) listener[0] = Thread.currentThread();
        }).execute(listed + "missing.xml");
        TestSupport.waitFor(() -> listener[0] != null);
        // The callback must run on the main looper's thread, not on the download thread.
        assertEquals(Looper.getMainLooper().getThread(), listener[0]);
    }
}
