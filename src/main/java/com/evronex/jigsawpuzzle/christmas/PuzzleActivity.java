/*
 * Runs one jigsaw game screen. It cuts a loaded picture into a grid of tab-shaped pieces, scatters
 * them along the bottom of the board, counts time and moves, and ends a round with an animation,
 * an interstitial ad and a result dialog. onCreate reads the grid size and mode from the intent,
 * builds the board through setupBoard (which calls loadNextImage and then createTiles) and starts
 * a countdown or stopwatch thread. The timer threads, the public updateMoves and
 * checkPuzzleComplete, and the dialogs all share the paused, running and timeSeconds fields. Mode
 * 1 counts down from a time limit, mode 3 ends the game at a move limit, and every other mode runs
 * a stopwatch.
 */
package com.evronex.jigsawpuzzle.christmas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.d_2;
import com.evronex.ads.AdCallback;
import com.evronex.ads.AdManager;
import com.evronex.ads.BannerAd;
import com.evronex.ads.BannerCallback;
import com.evronex.mmit_utilities.AppUtils;
import com.evronex.mmit_utilities.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PuzzleActivity extends Activity {
    /**
     * Holds the piece views. setupBoard only adds to it, so a caller that rebuilds the board must
     * call removeAllViews first, as continueAfterAd does.
     */
    private RelativeLayout puzzleLayout;
    /**
     * Replaced on each setupBoard run and scanned by isSolved, so it stays null until the first
     * posted setup has run.
     */
    private ArrayList<PuzzlePieceView> tiles;
    private FrameLayout previewFrame = null;
    private ImageView puzzleImage;
    private TextView timerText = null;
    private TextView movesText = null;
    private ArrayList<String> imageUris;
    private FrameLayout gameAnimFrame;
    private FloatingActionButton pauseButton;
    /**
     * rows and columns default to a 2x2 grid until onCreate reads the intent. timeSeconds is the
     * shown clock value; UI-thread runnables write it and timer threads read it. initialTime and
     * moveLimit are recomputed in onCreate from rows times columns. imageIndex picks the picture
     * from loadNextImage's combined list.
     */
    private int rows = 2, columns = 2, timeSeconds = 0, mode = 0, imageIndex = 0, initialTime = 75, moveLimit = 18;
    /**
     * paused stops the current timer loop and makes the pause button and updateMoves ignore input
     * until continueAfterAd clears it. running set to false stops timer loops for the rest of the
     * activity's life and is cleared just before leaving.
     */
    private boolean paused = false, running = true;
    /**
     * Banner helper that adjustPauseButtonMargin loads and onDestroy releases.
     */
    private BannerAd adHelper = new BannerAd(this);

    /**
     * setupBoard() loads the next image, shows it as background and preview and scatters the shuffled puzzle pieces.
     *
     * @param imageView - the background image view.
     * @param rl        - the layout holding the puzzle pieces.
     */
    private void setupBoard(final ImageView imageView, final RelativeLayout rl) {
        // Posting defers the work to the UI queue, so the layout sizes read below come from a
        // measured layout rather than the zero sizes seen during onCreate.
        imageView.post(new Runnable() {
            @Override
            @SuppressLint({"NewApi", "StaticFieldLeak", "ClickableViewAccessibility"})
            public void run() {
                imageView.setVisibility(View.VISIBLE);
                // createTiles reads the bitmap back from this same image view, so it must run
                // after setImageBitmap here.
                Bitmap b = loadNextImage();
                imageView.setImageBitmap(b);

                previewFrame.setVisibility(View.VISIBLE);
                ImageView preview = findViewById(R.id.previewImageView);
                preview.setImageBitmap(b);
                previewFrame.setVisibility(View.GONE);

                //allow us to drag the puzzle tiles
                tiles = createTiles();
                // One listener is shared by every piece of this board and is given the activity,
                // through which it can reach the public methods below.
                PieceTouchListener pListener = new PieceTouchListener(PuzzleActivity.this);
                // Later-added views draw above earlier ones in a RelativeLayout, so shuffling
                // before the add loop gives a different stacking order each round.
                Collections.shuffle(tiles);
                for (PuzzlePieceView piece : tiles) {
                    piece.setOnTouchListener(pListener);
                    rl.addView(piece);
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) piece.getLayoutParams();
                    // pieceWidth and pieceHeight are set in createTiles(). The left margin is
                    // random but keeps the whole piece inside the layout, and nextInt() needs the
                    // layout to be wider than the piece. The top margin puts the piece's bottom
                    // edge on the layout's bottom edge.
                    lParams.leftMargin = new Random().nextInt(rl.getWidth() - piece.pieceWidth);
                    lParams.topMargin = rl.getHeight() - piece.pieceHeight;
                    piece.setLayoutParams(lParams);
                }

                // Pieces are cut before the background is hidden, so this preference only affects
                // display. Here the view is set GONE, while the pause dialog's switch uses
                // INVISIBLE.
                if (!AppUtils.getPrefBoolean(PuzzleActivity.this, true, "BACKGROUND_STATE_PREFAB"))
                    imageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * continueAfterAd() shows an interstitial ad before continuing to another, either proceeding to a new image,
     * restarting an image or displaying the preview.
     *
     * @param restart  - whether to continue while restarting the puzzle.
     * @param newImage - whether to continue while loading a new puzzle.
     * @param preview  - whether to continue while showing preview.
     */
    private void continueAfterAd(boolean restart, boolean newImage, boolean preview) {
        // Restores the pause icon before the ad, because the pause dialog and end screen switched
        // it to play.
        pauseButton.setImageResource(android.R.drawable.ic_media_pause);

        AdManager.showInterstitial(new AdCallback() {
            @Override
            public void onEvent(AdCallback.AdEvent event) {
                // Any other ad event is ignored, which leaves paused true and no timer running.
                if (event == AdCallback.AdEvent.EAdsClosed) {
                    // Cleared before a timer restarts, because both timer loops exit at once while
                    // paused is set.
                    paused = false;

                    // Restart and new image both reset the clock and rebuild the board; they
                    // differ only in whether imageIndex advances. Example: in mode 1 on a 3x3
                    // board initialTime is 45, so the countdown starts again at 45.
                    if (restart || newImage) {
                        if (mode == 1)
                            timeSeconds = initialTime;
                        else timeSeconds = 0;
                        // The old pieces must go before setupBoard adds a new set, or both sets
                        // would stay in the layout.
                        puzzleLayout.removeAllViews();
                        // loadNextImage wraps the index back to 0 once it passes the last image.
                        if (newImage) imageIndex++;
                        setupBoard(puzzleImage, puzzleLayout);
                        // Resets the shown move count. updateMoves returns early while paused,
                        // which is why paused is cleared above first.
                        updateMoves(0);
                    } else if (preview) previewFrame.setVisibility(View.VISIBLE);
                    else
                        timeSeconds = (mode == 1)?timeSeconds + 1:timeSeconds - 1;

                    // A plain resume first shifts timeSeconds by one second: one is added in
                    // countdown mode and one taken away otherwise. Every closed-ad path, including
                    // preview, then starts a fresh timer thread here.
                    if (mode == 1) startCountdown();
                    else startStopwatch();
                }
            }
        });
    }

    /**
     * getImageBounds returns the bounds of the image in an ImageView.
     *
     * @param imageView - the image in the ImageView.
     * @return array holding left, top, width and height of the image.
     */
    private int[] getImageBounds(ImageView imageView) {
        // The order is left, top, width, height. All four are zero when there is no view or no
        // drawable.
        int[] bounds = new int[4];
        //matrix to get current scaling values
        Matrix m;
        if (null == imageView || null == imageView.getDrawable()) return bounds;

        //get the values
        float[] f = new float[9];
        // The image matrix maps drawable pixels to view pixels. Only its scale entries are read;
        // the offsets are recomputed below as centered padding.
        m = imageView.getImageMatrix();
        m.getValues(f);

        //scale values from the image matrix
        float scaleX = f[Matrix.MSCALE_X];
        float scaleY = f[Matrix.MSCALE_Y];

        //actual image
        Drawable actualImage = imageView.getDrawable();
        int bitmapWidth = actualImage.getIntrinsicWidth();
        int bitmapHeight = actualImage.getIntrinsicHeight();

        //calculate rectangle
        int actualWidth = Math.round(bitmapWidth * scaleX);
        int actualHeight = Math.round(bitmapHeight * scaleY);
        bounds[2] = actualWidth;
        bounds[3] = actualHeight;

        //store boundaries
        int actualPaddingX = (imageView.getWidth() - actualWidth) / 2;
        int actualPaddingY = (imageView.getHeight() - actualHeight) / 2;
        bounds[0] = actualPaddingX;
        bounds[1] = actualPaddingY;

        return bounds;
    }

    /**
     * calculateTimeLimit computes the time limit for the given number of puzzle pieces.
     *
     * @param numPieces - number of puzzle pieces.
     * @return the new time limit.
     */
    private int calculateTimeLimit(int numPieces) {
        // Five seconds per piece up to 20 pieces, six up to 30, and eight beyond. Examples: 2x2
        // gives 20, 5x5 gives 150 and 6x6 gives 288.
        if (numPieces <= 20) return numPieces * 5;
        else if (numPieces <= 30) return numPieces * 6;
        return numPieces * 8;
    }

    /**
     * loadNextImage() loads the next image to solve.
     *
     * @return the loaded image file.
     */
    private Bitmap loadNextImage() {
        Bitmap b = null;
        try {
            AssetManager am = getAssets();
            // All images share one index range: asset files first, then files in the downloaded
            // folder, then files in the imported folder.
            String[] imageNames = am.list("puzzle_images");

            //get search directories
            File downloadedDir = new File(AppUtils.getStorageDir(), "/Downloaded Images");
            File importedDir = new File(AppUtils.getStorageDir(), "/Imported Images");

            //get images downloaded
            File[] downloadedImages = downloadedDir.listFiles();
            //get images imported
            File[] importedImages = importedDir.listFiles();

            // If either folder cannot be listed, listFiles returns null and reading its length
            // throws. The outer catch then prints the stack trace and the method returns null.
            int totalImages = imageNames.length + downloadedImages.length + importedImages.length;
            // Example: with 10 assets, 3 downloaded and 2 imported files the total is 15, so an
            // index of 15 or more wraps to 0.
            if (imageIndex >= totalImages) imageIndex = 0;

            Log.d("STATUS", imageIndex + " : " + imageNames.length + " : " + downloadedImages.length + " : " + importedImages.length);
            // In that example, indices 0 to 9 read an asset.
            if (imageIndex < imageNames.length) {//load image from assets
                BufferedInputStream bis = null;
                try {
                    InputStream in = getAssets().open("puzzle_images/" + imageNames[imageIndex]);
                    bis = new BufferedInputStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                b = BitmapFactory.decodeStream(bis);
                if (bis != null) bis.close();
                // Asset images go through the same 700 by 700 size that file images get from
                // loadScaledBitmap below.
                b = AppUtils.scaleBitmap(b, 700.0f, 700.0f);
            } else if (imageIndex >= imageNames.length && imageIndex < imageNames.length + downloadedImages.length) {//load downloaded image
                // Example: index 12 becomes 12 - 10 = 2, the third downloaded file.
                int idx = imageIndex - (imageNames.length);
                Uri bUri = Uri.fromFile(downloadedImages[idx]);
                b = AppUtils.loadScaledBitmap(this, bUri, 700, 700);
            } else if (imageIndex >= (imageNames.length + downloadedImages.length)) {//load imported image
                // Example: index 14 becomes 14 - 13 = 1, the second imported file.
                int idx = imageIndex - (imageNames.length + downloadedImages.length);
                Log.d("STATUS", idx + "");
                Uri bUri = Uri.fromFile(importedImages[idx]);
                b = AppUtils.loadScaledBitmap(this, bUri, 700, 700);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * calculateMoveLimit computes the move limit for the given number of puzzle pieces.
     *
     * @param numPieces - number of puzzle pieces.
     * @return the new move limit.
     */
    private int calculateMoveLimit(int numPieces) {
        // Three moves per piece up to 20 pieces, four up to 30, and five beyond. Examples: 2x2
        // allows 12, 5x5 allows 100 and 6x6 allows 180.
        if (numPieces <= 20) return numPieces * 3;
        else if (numPieces <= 30) return numPieces * 4;
        return numPieces * 5;
    }

    /**
     * adjustPauseButtonMargin() loads the banner ad first determining if it should be used and then adjusts the
     * margins of the pause button to align with the bottom of the ad if actually used.
     */
    private void adjustPauseButtonMargin() {
        // The answer arrives through the callback. The button keeps its layout margins unless a
        // banner is reported available.
        adHelper.loadBanner(new BannerCallback() {
            @Override
            public void onResult(boolean available) {
                //if an ad is being shown reposition the pause button so that it doesn't overlap with it
                if (available) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pauseButton.getLayoutParams();
                    // Layout margins are raw pixel values.
                    layoutParams.rightMargin = 10;
                    layoutParams.bottomMargin = d_2.a.a(PuzzleActivity.this) + 5;
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = 0;
                    pauseButton.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * createTiles() creates puzzle pieces for the puzzle.
     *
     * @return the list of created puzzle pieces.
     */
    private ArrayList<PuzzlePieceView> createTiles() {
        // Reads the background view that setupBoard has just filled. Without a bitmap drawable on
        // it, the cast below cannot succeed.
        ImageView image = findViewById(R.id.imageView);
        ArrayList<PuzzlePieceView> res = new ArrayList<>();
        Bitmap bm = ((BitmapDrawable) image.getDrawable()).getBitmap();

        int[] imgBounds = getImageBounds(image);
        int bx = imgBounds[0];
        int by = imgBounds[1];
        int bw = imgBounds[2];
        int bh = imgBounds[3];
        // Twice the padding, one band for each side.
        int px = Math.abs(bx) * 2;
        int py = Math.abs(by) * 2;

        // Scales the bitmap to its shown size, so piece pixels line up with screen pixels.
        bm = Bitmap.createScaledBitmap(bm, bw, bh, true);
        // Crops |left| pixels from both sides and |top| pixels from the top and bottom. When the
        // image overflows the view, for example top -25 on a 1050-tall image, this keeps rows 25
        // to 1024: the 1000 rows the view shows.
        bm = Bitmap.createBitmap(bm, Math.abs(bx), Math.abs(by), bw - px, bh - py);

        // Integer division drops any remainder, so a few pixels on the right and bottom of the
        // cropped image (fewer than the column or row count) belong to no piece.
        int xPos = 0, pieceWidth = (bm.getWidth() / columns);
        int yPos = 0, pieceHeight = (bm.getHeight() / rows);
        Bitmap piece;
        Canvas canvas;
        Paint paint;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                //determine current pointer extra offsets
                int offsetLeft = (c > 0) ? pieceWidth / 3 : 0;
                int offsetTop = (r > 0) ? pieceHeight / 3 : 0;

                //create the piece
                int new_x = xPos - offsetLeft;
                int new_y = yPos - offsetTop;
                int new_w = pieceWidth + offsetLeft;
                int new_h = pieceHeight + offsetTop;
                // new_x plus new_w always equals xPos plus pieceWidth. The last column therefore
                // ends at columns times pieceWidth, which never exceeds the cropped width, and the
                // same holds for rows.
                piece = Bitmap.createBitmap(bm, new_x, new_y, new_w, new_h);
                final PuzzlePieceView tPuzzlePiece = new PuzzlePieceView(getApplicationContext());
                tPuzzlePiece.setImageBitmap(piece);
                // Records where this extended bitmap's top-left corner sits when the piece is in
                // place: the cut position shifted by the image view's left and top.
                tPuzzlePiece.targetX = new_x + image.getLeft();
                tPuzzlePiece.targetY = new_y + image.getTop();
                tPuzzlePiece.pieceWidth = new_w;
                tPuzzlePiece.pieceHeight = new_h;

                //draw the piece outline with its tabs
                Bitmap overlay = Bitmap.createBitmap(new_w, new_h, Bitmap.Config.ARGB_8888);

                // Tab depth follows the piece height on all four sides, while each borrowed strip
                // is one third of the piece's width or height. A left tab therefore fits in its
                // strip only while a quarter of the height is at most a third of the width.
                int tabDepth = pieceHeight / 4;
                canvas = new Canvas(overlay);
                Path path = new Path();
                // The path starts at the corner of the piece's own cell and skips the borrowed
                // strips; only tabs reach into them.
                path.moveTo(offsetLeft, offsetTop);

                //top side
                if (r == 0) {
                    path.lineTo(piece.getWidth(), offsetTop);
                } else {
                    path.lineTo((piece.getWidth() - offsetLeft) / 3 + offsetLeft, offsetTop);
                    // Endpoints at 1/3 and 2/3 of the edge, with control points at 1/6 and 5/6
                    // pushed tabDepth outward, bulge the top tab into the offset strip. The right
                    // and bottom sides use the same shape pushed inward, making the matching
                    // socket.
                    path.cubicTo((piece.getWidth() - offsetLeft) / 6 + offsetLeft, offsetTop - tabDepth,
                            offsetLeft + (piece.getWidth() - offsetLeft) / 6 * 5, offsetTop - tabDepth,
                            offsetLeft + (piece.getWidth() - offsetLeft) / 3 * 2, offsetTop);
                    path.lineTo(piece.getWidth(), offsetTop);
                }

                //right side
                if (c == columns - 1) {
                    path.lineTo(piece.getWidth(), piece.getHeight());
                } else {
                    path.lineTo(piece.getWidth(), (piece.getHeight() - offsetTop) / 3 + offsetTop);
                    path.cubicTo(piece.getWidth() - tabDepth, (piece.getHeight() - offsetTop) / 6 + offsetTop,
                            piece.getWidth() - tabDepth, (piece.getHeight() - offsetTop) / 6 * 5 + offsetTop,
                            piece.getWidth(), offsetTop + (piece.getHeight() - offsetTop) / 3 * 2);
                    path.lineTo(piece.getWidth(), piece.getHeight());
                }

                //bottom side
                if (r != rows - 1) {
                    path.lineTo((piece.getWidth() - offsetLeft) / 3 * 2 + offsetLeft, piece.getHeight());
                    path.cubicTo((piece.getWidth() - offsetLeft) / 6 * 5 + offsetLeft, piece.getHeight() - tabDepth,
                            (piece.getWidth() - offsetLeft) / 6 + offsetLeft, piece.getHeight() - tabDepth,
                            (piece.getWidth() - offsetLeft) / 3 + offsetLeft, piece.getHeight());
                }
                // Ends at the bottom-left corner of the piece's own cell, where the left side
                // begins.
                path.lineTo(offsetLeft, piece.getHeight());

                //left side
                if (c == 0) {
                    path.close();
                } else {
                    path.lineTo(offsetLeft, (piece.getHeight() - offsetTop) / 3 * 2 + offsetTop);
                    path.cubicTo(offsetLeft - tabDepth, (piece.getHeight() - offsetTop) / 6 * 5 + offsetTop,
                            offsetLeft - tabDepth, (piece.getHeight() - offsetTop) / 6 + offsetTop,
                            offsetLeft, offsetTop + (piece.getHeight() - offsetTop) / 3);

                    path.close();
                }

                paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);

                // The filled path acts as a mask: drawing the piece with SRC_IN keeps its pixels
                // only where the path is opaque, so the borrowed strips show only where a tab
                // reaches into them.
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(piece, 0, 0, paint);

                // A wide half-transparent white stroke, with a narrower half-transparent black
                // stroke on top, gives each outline a light rim around a dark core.
                Paint border = new Paint();
                border.setColor(0x80FFFFFF);
                border.setStyle(Paint.Style.STROKE);
                border.setStrokeWidth(8.0f);
                canvas.drawPath(path, border);

                Paint border2 = new Paint();
                border2.setColor(0x80000000);
                border2.setStyle(Paint.Style.STROKE);
                border2.setStrokeWidth(3.0f);
                canvas.drawPath(path, border2);

                // Replaces the plain cut bitmap set earlier with the masked and outlined one.
                tPuzzlePiece.setImageBitmap(overlay);
                res.add(tPuzzlePiece);

                // Positions advance by the cell size, not the extended size, so each new piece
                // starts on the cell grid.
                xPos += pieceWidth;
            }
            yPos += pieceHeight;
            xPos = 0;
        }
        return res;
    }

    /**
     * Start the thread that runs the stopwatch.
     */
    private void startStopwatch() {
        // Each call starts a new thread. The loop exits at its next check once paused is set or
        // running is cleared.
        new Thread(new Runnable() {
            @Override
            @SuppressLint("DefaultLocale")
            public void run() {
                while (!paused && running) {
                    // minutes and seconds are taken before this tick's increment, so the first
                    // display after a start shows the starting value. Example: timeSeconds 75
                    // shows 01:15.
                    final int minutes = timeSeconds / 60;
                    final int seconds = timeSeconds % 60;
                    PuzzleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String formattedTime = String.format("%02d:%02d", minutes, seconds);
                            timerText.setText(formattedTime);
                            // Incremented on the UI thread after the value is shown.
                            timeSeconds++;
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Start the thread that counts the remaining time down.
     */
    private void startCountdown() {
        new Thread(new Runnable() {
            @Override
            @SuppressLint("DefaultLocale")
            public void run() {
                // Stops on pause or exit, or once a tick has shown 00:00 and taken timeSeconds
                // below zero.
                while (timeSeconds >= 0 && !paused && running) {
                    final int minutes = timeSeconds / 60;
                    final int seconds = timeSeconds % 60;
                    PuzzleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String formattedTime = String.format("%02d:%02d", minutes, seconds);
                            timerText.setText(formattedTime);
                            // Decremented on the UI thread after display, so a full run shows
                            // 00:00 last.
                            timeSeconds--;
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Only a countdown that ran out reaches the end screen. A loop stopped by pause
                // with time left, or by running being cleared, skips this.
                if (timeSeconds < 0 && running) {
                    timeSeconds = -5;
                    // showEndScreen() touches views, so it runs on the UI thread.
                    PuzzleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEndScreen(true);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A piece counts as placed once its draggable flag is false. The scan returns true for an
     * empty list.
     */
    private boolean isSolved() {
        for (PuzzlePieceView piece : tiles)
            if (piece.draggable) return false;
        return true;
    }

    /**
     * Public entry for other classes. It opens the win screen only when no piece is still
     * draggable.
     */
    public void checkPuzzleComplete() {
        if (isSolved()) showEndScreen(false);
    }

    @SuppressLint("DefaultLocale")
    public void updateMoves(int currentMoves) {
        // While paused, the display is frozen and no loss can be triggered.
        if (paused) return;
        if (mode == 3) {
            movesText.setText(String.format("%02d/%02d", currentMoves, moveLimit));
        } else {
            movesText.setText(String.format("%02d", currentMoves));
        }
        // Equality is used, so only the call whose count equals moveLimit opens the end screen.
        if (moveLimit == currentMoves && mode == 3 && !paused) {
            showEndScreen(true);
        }
    }

    @SuppressLint("SetTextI18n")
    public void showPauseDialog(final Context ctx) {
        //update button state
        pauseButton.setImageResource(android.R.drawable.ic_media_play);
        // Stops the running timer loop at its next check and blocks the pause button and
        // updateMoves until continueAfterAd clears the flag.
        paused = true;

        //inflate the dialog layout
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert layoutInflater != null;
        View view = layoutInflater.inflate(R.layout.dialog_pause, null, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside cannot dismiss the dialog, so play continues only through its buttons;
        // the back key leaves the screen.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog's window exists once create() has run, which is why these window calls come
        // after builder.create().
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //hide background image if user wants to
        boolean backgroundStatePref = AppUtils.getPrefBoolean(ctx, true, "BACKGROUND_STATE_PREFAB");
        Switch hideBackground = view.findViewById(R.id.backgroundSwitch);
        hideBackground.setChecked(backgroundStatePref);
        hideBackground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                      @Override
                                                      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                          AppUtils.savePrefBoolean(ctx, isChecked, "BACKGROUND_STATE_PREFAB");
                                                          // INVISIBLE, unlike GONE, keeps the view's place in
                                                          // the layout.
                                                          if (isChecked) puzzleImage.setVisibility(View.VISIBLE);
                                                          else puzzleImage.setVisibility(View.INVISIBLE);
                                                      }
                                                  }
        );

        //show user puzzle preview
        View previewButton = view.findViewById(R.id.previewImageButton);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview flag makes continueAfterAd show the preview frame after the ad
                // without changing the board.
                continueAfterAd(false, false, true);
                dialog.cancel();
            }
        });

        //restart the current puzzle
        View restartButton = view.findViewById(R.id.restartPuzzleButton);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart keeps imageIndex, so setupBoard loads, cuts and reshuffles the same
                // picture.
                continueAfterAd(true, false, false);
                dialog.cancel();
            }
        });

        //resume the game
        View dialogResumeButton = view.findViewById(R.id.dialogResumeButton);
        dialogResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no flags set, continueAfterAd only shifts the clock and restarts the timer.
                continueAfterAd(false, false, false);
                dialog.cancel();
            }
        });

        //allow user to leave screen when back button is pressed
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Clearing running ends the timer loops before leaving. The activity finishes only
                // after the interstitial reports it closed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    running = false;
                    dialog.cancel();
                    AdManager.showInterstitial(new AdCallback() {
                        @Override
                        public void onEvent(AdCallback.AdEvent event) {
                            if (event == AdCallback.AdEvent.EAdsClosed)
                                PuzzleActivity.this.finish();
                        }
                    });
                }
                // Returning false leaves the key unconsumed, so the dialog's default key handling
                // still runs.
                return false;
            }
        });
        dialog.show();
    }

    @SuppressLint("SetTextI18n")
    public void showResultDialog(final Context ctx, final String message) {
        //update button state
        pauseButton.setImageResource(android.R.drawable.ic_media_play);
        // Stops the timer and blocks input, as the pause dialog does.
        paused = true;

        //inflate the dialog layout
        final LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert layoutInflater != null;
        final View view = layoutInflater.inflate(R.layout.dialog_complete, null, true);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //get title to display on result dialog according to user results
        TextView dialogTitle = view.findViewById(R.id.dialogTitleText);
        // The message also shapes the layout below: only text containing complete, in any letter
        // case, keeps the next-puzzle button.
        dialogTitle.setText(message);

        View puzzleButton = view.findViewById(R.id.puzzleButton);
        puzzleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back key, this button finishes the activity on any ad event, not only
                // when the ad closes.
                dialog.cancel();
                running = false;
                AdManager.showInterstitial(new AdCallback() {
                    @Override
                    public void onEvent(AdCallback.AdEvent event) {
                        PuzzleActivity.this.finish();
                    }
                });
            }
        });

        //restart the current puzzle
        View restartButton = view.findViewById(R.id.restartPuzzleButton);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueAfterAd(true, false, false);
                dialog.cancel();
            }
        });

        //next puzzle
        View nextPuzzleButton = view.findViewById(R.id.nextPuzzleButton);
        nextPuzzleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart together with new image: continueAfterAd advances imageIndex before
                // rebuilding.
                continueAfterAd(true, true, false);
                dialog.cancel();
            }
        });

        //if user lost hide next puzzle button
        if (!message.toLowerCase().contains("complete")) {
            nextPuzzleButton.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) restartButton.getLayoutParams();
            lParams.rightMargin = 15;
            lParams.bottomMargin = 0;
            lParams.leftMargin = 15;
            lParams.topMargin = 45;
            restartButton.setLayoutParams(lParams);
        }

        //allow user to leave screen when back button is pressed
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    running = false;
                    AdManager.showInterstitial(new AdCallback() {
                        @Override
                        public void onEvent(AdCallback.AdEvent event) {
                            if(event == AdCallback.AdEvent.EAdsClosed) PuzzleActivity.this.finish();
                        }
                    });
                }
                return false;
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already begins finishing the activity. Clearing running then stops
        // the timer loop, and the ad callback calls finish only when the ad closes.
        super.onBackPressed();
        running = false;
        AdManager.showInterstitial(new AdCallback() {
            @Override
            public void onEvent(AdCallback.AdEvent event) {
                if(event == AdCallback.AdEvent.EAdsClosed) PuzzleActivity.this.finish();
            }
        });
    }

    /**
     * onCreate() sets up the views and buttons, reads the puzzle settings from the intent, starts the timer and
     * loads the banner ad.
     *
     * @param savedInstanceState - last saved state to which this activity restores on restart if previously killed
     */
    @Override
    @SuppressLint({"SetTextI18n", "StaticFieldLeak"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);

        puzzleLayout = findViewById(R.id.layout);
        puzzleImage = findViewById(R.id.imageView);
        timerText = findViewById(R.id.timerTextView);
        previewFrame = findViewById(R.id.previewFrameLayout);
        movesText = findViewById(R.id.movesTextView);
        gameAnimFrame = findViewById(R.id.gameAnimFrameLayout);
        gameAnimFrame.setVisibility(View.GONE);
        pauseButton = findViewById(R.id.pauseFloatingButton);
        pauseButton.setImageResource(android.R.drawable.ic_media_pause);

        Intent intent = getIntent();
        // These extra keys must match those set by the launching screen. Rows and columns default
        // to 2x2 and mode to 0, a stopwatch game.
        imageIndex = intent.getIntExtra("imageIndex", -1);
        imageUris = intent.getStringArrayListExtra("imagesUriArray");
        rows = intent.getIntExtra("mRows", 2);
        columns = intent.getIntExtra("mColumn", 2);
        mode = intent.getIntExtra("modeStatus", 0);

        // The list only guards against a launch without images. The picture itself comes from
        // imageIndex through loadNextImage.
        if (imageUris == null || imageUris.size() == 0) {
            Toast.makeText(this, "Bad image file.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Both limits depend on the piece count. For example, 3x4 gives 12 pieces, a 60 second
        // limit and a limit of 36 moves.
        initialTime = calculateTimeLimit(rows * columns);
        timeSeconds = initialTime;
        moveLimit = calculateMoveLimit(rows * columns);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a dialog or end screen holds the game paused.
                if (paused) return;
                showPauseDialog(PuzzleActivity.this);
            }
        });

        // The board is built later on the UI queue, so the timer below starts before the pieces
        // appear.
        setupBoard(puzzleImage, puzzleLayout);

        //close preview on button click
        View previewClose = findViewById(R.id.closePreviewImage);
        previewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewFrame.setVisibility(View.GONE);
            }
        });

        //allow preview to be slid around
        previewFrame.setOnTouchListener(new DragTouchListener(previewFrame));
        previewFrame.setVisibility(View.GONE);

        //start countdown or stopwatch depending on mode
        if (mode == 1) startCountdown();
        else {
            timeSeconds = 0;
            startStopwatch();
        }
        // Shows the starting count, 00, or 00/limit in mode 3.
        updateMoves(0);
        // The banner result may arrive later; only then is the pause button moved.
        adjustPauseButtonMargin();
    }

    /**
     * Reached from the countdown thread's UI post, from updateMoves and from checkPuzzleComplete.
     * It sets paused first, so the timer loop exits and updateMoves stops reacting.
     */
    void showEndScreen(final boolean gameOver) {
        //update button state
        paused = true;
        pauseButton.setImageResource(android.R.drawable.ic_media_play);

        int soundFileToPlay, resourceId;
        if (gameOver) {
            resourceId = R.drawable.gameover;
            soundFileToPlay = R.raw.game_over;
        } else {
            resourceId = R.drawable.completed;
            soundFileToPlay = R.raw.game_win_sound;
        }

        MyApplication.playSound(soundFileToPlay);
        PuzzleActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameAnimFrame.setVisibility(View.VISIBLE);

                //get the child in animation frame
                View child = gameAnimFrame.getChildAt(0);
                // The first child of the animation frame shows the game-over or completed picture
                // as its background.
                child.setBackgroundResource(resourceId);
                Animation anim = AnimationUtils.loadAnimation(PuzzleActivity.this, R.anim.translate);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                // fillAfter keeps the animation's final state on screen until the frame is hidden.
                anim.setFillAfter(true);
                child.setAnimation(anim);
            }
        });

        //show results after a second
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The one second wait runs on its own thread so the UI keeps animating; the ad
                    // is then shown from the UI thread.
                    Thread.sleep(1000);

                    PuzzleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.showInterstitial(new AdCallback() {
                                @Override
                                public void onEvent(AdCallback.AdEvent event) {
                                    // The animation frame is hidden on any ad event. Only a close
                                    // event goes on to the result dialog, so other events leave
                                    // the game paused with no dialog.
                                    gameAnimFrame.setVisibility(View.GONE);

                                    if (event == AdCallback.AdEvent.EAdsClosed) {
                                        String message = (gameOver) ? "GAME OVER" : "COMPLETE";
                                        gameAnimFrame.setVisibility(View.GONE);
                                        showResultDialog(PuzzleActivity.this, message);
                                    }
                                }
                            });
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner helper created along with this activity.
        if (adHelper != null) adHelper.destroy();
    }
}
