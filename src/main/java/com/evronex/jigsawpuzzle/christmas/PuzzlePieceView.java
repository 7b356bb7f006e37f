/*
 * An image view for one puzzle piece that carries its target margins, its size, and whether it may
 * still be dragged.
 */
package com.evronex.jigsawpuzzle.christmas;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

public class PuzzlePieceView extends AppCompatImageView
{
    //region Variables

    public int targetX;
    public int targetY;

    public int pieceHeight;
    public int pieceWidth;

    public boolean draggable;

    //endregion

    //region Constructors

    public PuzzlePieceView(Context context)
    {
        super(context);
        draggable = true;
    }

    //endregion
}
