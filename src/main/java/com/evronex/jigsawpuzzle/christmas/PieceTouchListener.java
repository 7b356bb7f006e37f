/*
 * Drags a puzzle piece by changing its RelativeLayout margins, and snaps it onto its target
 * margins when it is dropped close enough. Each finger lift counts as a move and is reported to
 * the PuzzleActivity. A snap also plays a sound, locks the piece and asks the activity to check
 * for completion. Locked pieces still consume their touches but no longer move.
 */
package com.evronex.jigsawpuzzle.christmas;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.evronex.mmit_utilities.MyApplication;

public class PieceTouchListener implements View.OnTouchListener
{
    //region Variables

    private float dragOffsetX;
    private float dragOffsetY;

    private PuzzleActivity activity;
    /**
     * Counts every ACTION_UP handled by this listener, whether or not the piece snapped.
     */
    private int tapCount = 0;

    //endregion

    //region Constructors

    PieceTouchListener(PuzzleActivity activity)
    {
        this.activity = activity;
    }

    //endregion

    //region Private Methods
    private void bringToTop(View v)
    {
        // Re-adding the piece at child index 0 makes it draw first, beneath its siblings, so a
        // placed piece does not cover loose ones.
        ViewGroup parent = (ViewGroup) v.getParent();

        if (parent != null)
        {
            parent.removeView(v);
            parent.addView(v, 0);
        }
    }

    //endregion

    //region View.OnTouchListener Methods

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        final float xValue = event.getRawX();
        final float yValue = event.getRawY();

        // A piece snaps into place when dropped within a tenth of its diagonal from the target
        double diagonal = Math.sqrt(Math.pow(v.getWidth(), 2) + Math.pow(v.getHeight(), 2));
        // For example, a 300 by 400 piece has a diagonal of 500, so it snaps when each margin is
        // within 50 pixels of its target.
        double tolerance = diagonal / 10;

        PuzzlePieceView pieceView = ((PuzzlePieceView) v);

        if (!pieceView.draggable)
        {
            return true;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:

                // The offset between finger and margin keeps the grab point under the finger
                // during ACTION_MOVE.
                dragOffsetX = xValue - layoutParams.leftMargin;
                dragOffsetY = yValue - layoutParams.topMargin;
                pieceView.bringToFront();

                break;

            case MotionEvent.ACTION_MOVE:

                layoutParams.leftMargin = (int) (xValue - dragOffsetX);
                layoutParams.topMargin = (int) (yValue - dragOffsetY);

                v.setLayoutParams(layoutParams);

                break;

            case MotionEvent.ACTION_UP:

                tapCount++;

                int xDifference = StrictMath.abs(pieceView.targetX - layoutParams.leftMargin);
                int yDifference = StrictMath.abs(pieceView.targetY - layoutParams.topMargin);

                // Each axis is checked on its own, so the snap area is a square; with target (100,
                // 200) and tolerance 50, a drop at (130, 240) snaps.
                if (xDifference <= tolerance && yDifference <= tolerance)
                {
                    MyApplication.playSound(R.raw.puzzle_exist);
                    layoutParams.leftMargin = pieceView.targetX;
                    layoutParams.topMargin = pieceView.targetY;
                    pieceView.setLayoutParams(layoutParams);
                    pieceView.draggable = false;
                    bringToTop(pieceView);

                    Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.puzzle_exist);
                    pieceView.setAnimation(animation);

                    activity.checkPuzzleComplete();
                }

                activity.updateMoves(tapCount);

                break;

            default:

                break;
        }

        return true;
    }

    //endregion
}
