/*
 * Makes a view draggable by handing each touch event to a GestureDetector. The detector's scroll
 * callbacks then set the view's translation to follow the raw finger position.
 */
package com.evronex.jigsawpuzzle.christmas;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener
{
    private GestureDetector gestureDetector;
    private View target;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        private float startX;
        private float startY;

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Remembers where the finger is relative to the current translation, so the view keeps
            // its grab offset instead of jumping under the finger.
            startX = e.getRawX() - target.getTranslationX();
            startY = e.getRawY() - target.getTranslationY();
            // Returning true here makes onTouch claim the down event, which keeps the following
            // move events coming.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            target.setTranslationX(e2.getRawX() - startX);
            target.setTranslationY(e2.getRawY() - startY);
            return true;
        }
    };

    public DragTouchListener(View target)
    {
        this.gestureDetector = new GestureDetector(target.getContext(), gestureListener);
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }
}
