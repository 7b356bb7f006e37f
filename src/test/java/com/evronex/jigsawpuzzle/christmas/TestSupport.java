package com.evronex.jigsawpuzzle.christmas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evronex.ads.AdGatedLauncher;
import com.evronex.ads.AdManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
        // A splash's ad watchdog runs for up to 9 s and reports to whichever start waits then, so
        // those of earlier tests end first, and what they post runs now.
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith(AdManager.class.getName() + "$")))
            {
                waitFor(() -> !thread.isAlive());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        FileServer.start(WWW);
        com.google.android.gms.ads.MobileAds.fill = false;
        com.facebook.ads.AudienceNetworkAds.fill = false;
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
     * Runs the main looper until condition holds, for at most 30 s of real time.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper for millis of real time.
     */
    static void pass(long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Opens the menu, chooses a size and a mode by their spinner positions, taps an image and
     * starts the puzzle from the menu's intent, once its board is dealt.
     */
    static PuzzleActivity startPuzzle(int position, int sizeIndex, int modeIndex) throws Exception
    {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ((Spinner) menu.findViewById(R.id.sizeSpinner)).setSelection(sizeIndex);
        ((Spinner) menu.findViewById(R.id.modeSpinner)).setSelection(modeIndex);
        ((GridView) menu.findViewById(R.id.imageGridView)).performItemClick(null, position, 0);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        PuzzleActivity puzzle = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        waitFor(() -> board(puzzle).getChildCount() > 0);
        return puzzle;
    }

    static RelativeLayout board(PuzzleActivity puzzle)
    {
        return puzzle.findViewById(R.id.layout);
    }

    static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog dialog()
    {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Drags piece from where it lies to the margins x, y and lets go.
     */
    static void drag(View piece, int x, int y)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) piece.getLayoutParams();
        touch(piece, MotionEvent.ACTION_DOWN, params.leftMargin, params.topMargin);
        touch(piece, MotionEvent.ACTION_MOVE, x, y);
        touch(piece, MotionEvent.ACTION_UP, x, y);
    }

    static void touch(View view, int action, float x, float y)
    {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags every piece to its target.
     */
    static void placeAll(PuzzleActivity puzzle)
    {
        for (View piece : childrenOf(board(puzzle)))
        {
            drag(piece, ((PuzzlePieceView) piece).targetX, ((PuzzlePieceView) piece).targetY);
        }
    }

    /**
     * Waits for a result dialog newer than before and returns its title.
     */
    static String awaitResult(Dialog before) throws InterruptedException
    {
        waitFor(() -> dialog() != before && dialog().isShowing());
        return text(dialog().getWindow().getDecorView(), R.id.dialogTitleText);
    }

    static List<View> childrenOf(RelativeLayout layout)
    {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) children.add(layout.getChildAt(i));
        return children;
    }
}
