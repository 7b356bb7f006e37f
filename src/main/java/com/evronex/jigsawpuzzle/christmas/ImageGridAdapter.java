/*
 * Backs a grid of bitmaps in which, in delete mode, items added as deletable show a checkbox whose
 * state is kept in selectedPositions. addItem appends to three parallel lists that share one
 * index, and getView reads them by grid position. Callers read names and selectedPositions to
 * learn which files were picked.
 */
package com.evronex.jigsawpuzzle.christmas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter
{
    //region Variables

    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Same index as bitmaps and deletable; addItem appends to all three together, which keeps the
     * lists the same length.
     */
    public ArrayList<String> names = new ArrayList<String>();
    /**
     * Holds grid positions, not file names, as boxed Integers.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    private ArrayList<Boolean> deletable = new ArrayList<Boolean>();

    public boolean deleteMode = false;
    private Context context;

    //endregion

    //region Constructors

    ImageGridAdapter(Context context)
    {
        this.context = context;
    }

    //endregion

    //region Public Methods

    public void addItem(Bitmap bitmap, String fileName, boolean deleteAble)
    {
        bitmaps.add(bitmap);
        names.add(fileName);
        deletable.add(deleteAble);
    }

    //endregion

    @Override
    public int getCount()
    {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_element, null);
        }

        ImageView imageView = convertView.findViewById(R.id.gridImageview);
        CheckBox checkBox = convertView.findViewById(R.id.deleteCheckBox);

        imageView.setImageBitmap(bitmaps.get(position));

        // Both conditions are needed: items added as not deletable never show a box, even in
        // delete mode.
        if (deletable.get(position) && deleteMode)
        {
            checkBox.setVisibility(View.VISIBLE);
            // A recycled view shows the check of the position it showed before, and its old
            // listener must not hear the reset.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectedPositions.contains(position));

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        selectedPositions.add(position);
                    }
                    else
                    {
                        // The cast picks remove(Object), which drops the value position; without
                        // it the int would be taken as a list index.
                        selectedPositions.remove((Integer) position);
                    }
                }
            });
        }
        else
        {
            // Hiding the box also covers recycled views that showed one for another position.
            checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }
}
