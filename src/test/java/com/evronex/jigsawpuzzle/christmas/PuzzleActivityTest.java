/*
 * Plays PuzzleActivity through the TestSupport helpers. start() closes any running puzzle and
 * opens a new one from a menu position, size index and mode index, keeping the decor view for
 * reading text. Each piece exposes targetX and targetY, where it snaps, and a draggable flag that
 * clears once it is placed. Tests cover dealing and snapping, the countdown and move-limit modes
 * and their per-piece limits, the pause and result dialog buttons, and the release of sound
 * players.
 */
package com.evronex.jigsawpuzzle.christmas;

import static com.evronex.jigsawpuzzle.christmas.TestSupport.awaitResult;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.board;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.dialog;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.drag;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.pass;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.placeAll;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.startPuzzle;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.text;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.touch;
import static com.evronex.jigsawpuzzle.christmas.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.evronex.mmit_utilities.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest
{
    /**
     * Null until the first start().
     */
    private PuzzleActivity puzzle;
    /**
     * The text views are read through this decor view.
     */
    private View root;

    @Before
    public void setUp() throws Exception
    {
        TestSupport.reset();
    }

    /**
     * Back ends the timer threads.
     */
    @After
    public void tearDown() throws Exception
    {
        if (puzzle != null) puzzle.onBackPressed();
        pass(0);
    }

    /**
     * Indices as on the menu spinners: sizeIndex 0 gives 2 x 2, and modeIndex 2 gives the move
     * limit (code 3).
     */
    private void start(int position, int sizeIndex, int modeIndex) throws Exception
    {
        // Closes the previous puzzle before the next one opens.
        if (puzzle != null) puzzle.onBackPressed();
        puzzle = startPuzzle(position, sizeIndex, modeIndex);
        root = puzzle.getWindow().getDecorView();
    }

    private Dialog pause()
    {
        Dialog before = dialog();
        puzzle.findViewById(R.id.pauseFloatingButton).performClick();
        // Confirms a new dialog replaced the last one, so the dialog returned is the pause dialog.
        assertNotEquals(before, dialog());
        assertTrue(dialog().isShowing());
        return dialog();
    }

    private void click(Dialog dialog, int id) throws Exception
    {
        dialog.findViewById(id).performClick();
        pass(0);
    }

    /**
     * Image heights tell the images apart: position 2 is 700 tall, position 0 is 560.
     */
    private Bitmap image()
    {
        return ((BitmapDrawable) ((ImageView) puzzle.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    /**
     * The clock, once shown, has counted down at most two seconds from limit.
     */
    private void assertCountdownFrom(int limit) throws Exception
    {
        waitFor(() -> !text(root, R.id.timerTextView).isEmpty());
        String[] clock = text(root, R.id.timerTextView).split(":");
        // Minutes times 60 plus seconds; for example, a limit of 20 with the clock at "00:19"
        // gives an elapsed time of 1.
        int elapsed = limit - Integer.parseInt(clock[0]) * 60 - Integer.parseInt(clock[1]);
        assertTrue("elapsed " + elapsed, elapsed >= 0 && elapsed <= 2);
    }

    private PuzzlePieceView piece(int index)
    {
        // Child order on the board is the piece index.
        return (PuzzlePieceView) board(puzzle).getChildAt(index);
    }

    /**
     * A 2 x 2 board is dealt along the bottom, a piece dropped on its target snaps and every
     * release counts; the last piece brings the end screen, then COMPLETE; each sound's player is
     * released once it ends.
     */
    @Test
    public void solvingShowsComplete() throws Exception
    {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every player created, so each one's state can be checked once the sounds end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start(0, 0, 0);
        RelativeLayout board = board(puzzle);
        assertEquals(4, board.getChildCount());
        for (View piece : TestSupport.childrenOf(board))
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) piece.getLayoutParams();
            // Each piece's bottom edge touches the board's bottom: topMargin plus height equals
            // the board height.
            assertEquals(board.getHeight(), params.topMargin + piece.getHeight());
        }

        PuzzlePieceView first = piece(0);
        // 100 px off target: the piece stays loose, but the release still counts as a move.
        drag(first, first.targetX + 100, first.targetY + 100);
        assertTrue(first.draggable);
        drag(first, first.targetX, first.targetY);
        assertFalse(first.draggable);
        // Two releases give "02", counting the one that snapped.
        assertEquals("02", text(root, R.id.movesTextView));

        // Taken before solving, so awaitResult waits for a dialog other than this one.
        Dialog before = dialog();
        placeAll(puzzle);
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.gameAnimFrameLayout).getVisibility());
        assertEquals("COMPLETE", awaitResult(before));
        // One more second lets the sounds finish, so their players reach END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /**
     * A piece snaps only when both axes are within a tenth of its diagonal.
     */
    @Test
    public void snapToleranceHoldsOnBothAxes() throws Exception
    {
        start(0, 0, 0);
        PuzzlePieceView piece = piece(0);
        // A tenth of the diagonal, truncated; for example, a 300 x 200 piece has a diagonal of
        // about 360.6, giving 36.
        int tolerance = (int) (Math.sqrt(Math.pow(piece.getWidth(), 2) + Math.pow(piece.getHeight(), 2)) / 10);

        // One pixel past on x alone keeps the piece loose.
        drag(piece, piece.targetX + tolerance + 1, piece.targetY);
        assertTrue(piece.draggable);
        drag(piece, piece.targetX, piece.targetY - tolerance - 1);
        assertTrue(piece.draggable);
        // Exactly the tolerance on both axes snaps, even though the straight-line distance is
        // larger, so each axis is checked on its own.
        drag(piece, piece.targetX - tolerance, piece.targetY + tolerance);
        assertFalse(piece.draggable);
    }

    /**
     * Mode 1 counts down from 5 s a piece and runs out into GAME OVER, without a next button.
     */
    @Test
    public void countdownRunsOutIntoGameOver() throws Exception
    {
        start(0, 0, 1);
        // Four pieces at 5 s a piece give 20 s.
        assertCountdownFrom(20);
        assertEquals("GAME OVER", awaitResult(null));
        assertEquals(View.GONE, dialog().findViewById(R.id.nextPuzzleButton).getVisibility());
    }

    /**
     * Mode 3 shows moves against the limit and ends exactly when the limit is reached.
     */
    @Test
    public void moveLimitEndsTheGameWhenReached() throws Exception
    {
        start(0, 0, 2);
        // Four pieces at 3 moves a piece give 12.
        assertEquals("00/12", text(root, R.id.movesTextView));
        PuzzlePieceView piece = piece(0);
        for (int move = 1; move < 12; move++)
        {
            drag(piece, piece.targetX + 100, piece.targetY + 100);
            // The count is zero-padded to two digits.
            if (move == 5) assertEquals("05/12", text(root, R.id.movesTextView));
        }
        // Eleven misses leave the game running.
        assertEquals(View.GONE, puzzle.findViewById(R.id.gameAnimFrameLayout).getVisibility());

        // The twelfth move reaches the limit.
        drag(piece, piece.targetX + 100, piece.targetY + 100);
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.gameAnimFrameLayout).getVisibility());
        assertEquals("GAME OVER", awaitResult(null));
    }

    /**
     * The time limit is 5, 6 or 8 s a piece and the move limit 3, 4 or 5 moves a piece, for up to
     * 20 pieces, up to 30 and more.
     */
    @Test
    public void limitsFollowThePieceCount() throws Exception
    {
        // At 5, 6 and 8 s a piece: 16 pieces give 80, 25 give 150, 36 give 288; the move limits at
        // 3, 4 and 5 give 48, 100 and 180.
        int[] seconds = {80, 150, 288};
        String[] moves = {"00/48", "00/100", "00/180"};
        for (int band = 0; band < 3; band++)
        {
            // Size indices 2, 3 and 4 give 4 x 4, 5 x 5 and 6 x 6 boards.
            start(0, band + 2, 1);
            assertCountdownFrom(seconds[band]);
            start(0, band + 2, 2);
            assertEquals(moves[band], text(root, R.id.movesTextView));
        }
    }

    /**
     * Pausing stops the clock; the switch hides the background and is remembered for the
     * next board; restart deals again; the preview drags and closes; resume restarts the clock;
     * Back leaves the game.
     */
    @Test
    public void pauseDialogButtonsWork() throws Exception
    {
        start(0, 0, 0);
        // The string compare works because the clock is zero-padded mm:ss.
        waitFor(() -> text(root, R.id.timerTextView).compareTo("00:01") >= 0);
        PuzzlePieceView piece = piece(0);
        // One piece is placed before pausing, so the later restart is seen to free it again.
        drag(piece, piece.targetX, piece.targetY);
        Dialog dialog = pause();
        pass(1200);
        String stopped = text(root, R.id.timerTextView);
        pass(1200);
        // Two 1.2 s passes leave the clock unchanged while paused.
        assertEquals(stopped, text(root, R.id.timerTextView));

        Switch background = dialog.findViewById(R.id.backgroundSwitch);
        assertTrue(background.isChecked());
        background.setChecked(false);
        assertEquals(View.INVISIBLE, puzzle.findViewById(R.id.imageView).getVisibility());
        // The choice is saved under BACKGROUND_STATE_PREFAB, which is how the next board remembers
        // it.
        assertFalse(AppUtils.getPrefBoolean(puzzle, true, "BACKGROUND_STATE_PREFAB"));

        click(dialog, R.id.restartPuzzleButton);
        assertEquals("00", text(root, R.id.movesTextView));
        assertEquals(4, board(puzzle).getChildCount());
        for (View each : TestSupport.childrenOf(board(puzzle))) assertTrue(((PuzzlePieceView) each).draggable);
        // After the restart, the saved choice keeps the image hidden, now GONE rather than
        // INVISIBLE.
        assertEquals(View.GONE, puzzle.findViewById(R.id.imageView).getVisibility());

        click(pause(), R.id.previewImageButton);
        View preview = puzzle.findViewById(R.id.previewFrameLayout);
        assertEquals(View.VISIBLE, preview.getVisibility());
        touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        touch(preview, MotionEvent.ACTION_MOVE, 160, 140);
        assertEquals(60f, preview.getTranslationX(), 0.5f);
        // The preview moves by the same 60 x 40 as the drag.
        assertEquals(40f, preview.getTranslationY(), 0.5f);
        puzzle.findViewById(R.id.closePreviewImage).performClick();
        assertEquals(View.GONE, preview.getVisibility());

        dialog = pause();
        pass(1200);
        String paused = text(root, R.id.timerTextView);
        click(dialog, R.id.dialogResumeButton);
        waitFor(() -> !text(root, R.id.timerTextView).equals(paused));

        // Back on the pause dialog finishes the activity.
        pause().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(0);
        assertTrue(puzzle.isFinishing());
    }

    /**
     * Next loads the following image, wrapping to the first after the last; restart deals the
     * same image; the menu button ends the game.
     */
    @Test
    public void resultDialogButtonsWork() throws Exception
    {
        // Position 2 is the last of the three images, so Next wraps to position 0, whose image is
        // 560 tall.
        start(2, 0, 0);
        assertEquals(700, image().getHeight());
        placeAll(puzzle);
        awaitResult(null);
        Dialog result = dialog();
        click(result, R.id.nextPuzzleButton);
        assertEquals(560, image().getHeight());
        assertEquals(4, board(puzzle).getChildCount());

        placeAll(puzzle);
        // Waits for a result dialog other than the previous one.
        awaitResult(result);
        result = dialog();
        click(result, R.id.restartPuzzleButton);
        // Restart keeps the same image, shown by the unchanged 560 height.
        assertEquals(560, image().getHeight());
        assertEquals("00", text(root, R.id.movesTextView));

        placeAll(puzzle);
        awaitResult(result);
        click(dialog(), R.id.puzzleButton);
        assertTrue(puzzle.isFinishing());
    }
}
