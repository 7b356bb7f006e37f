/*
 * Builds the puzzle picker. On every resume it fills a new grid adapter with thumbnails from the
 * bundled assets, then from the downloaded folder, then from the imported folder, and records each
 * image's URI string in the adapter's names list. A tap hands PuzzleActivity the cell's position,
 * the whole names list, a square board size and a mode code. Import saves a picked image into the
 * imported folder, where the next rebuild finds it. Delete works through the adapter's shared
 * deleteMode flag and selectedPositions list, and Back opens the exit screen.
 */
package com.evronex.jigsawpuzzle.christmas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.evronex.mmit_utilities.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lists every puzzle image in the order PuzzleActivity.loadNextImage() counts them: the assets,
 * then the downloaded images, then the imported ones. Only imported images can be deleted.
 */
public class MainMenuActivity extends Activity
{
    //region Variables

    private static final int PICK_IMAGE_REQUEST = 1;
    /**
     * The modes PuzzleActivity knows, in the order of the mode spinner: stopwatch, countdown and
     * move limit.
     */
    private static final int[] MODES = {0, 1, 3};

    private GridView gridView;
    private Spinner sizeSpinner;
    private Spinner modeSpinner;
    /**
     * Replaced by every loadGrid(), so the click handlers read this field when they run and must
     * not keep an older adapter.
     */
    private ImageGridAdapter adapter;

    //endregion

    //region Private Methods

    private File getImportedDir()
    {
        // The import handler and the grid builder both use this path, so a saved import lands
        // where the next rebuild looks.
        return new File(AppUtils.getStorageDir(), "Imported Images");
    }

    private void addFolder(File folder, boolean deletable)
    {
        // Unsorted, as loadNextImage() lists them, so grid positions are its image indices.
        for (File file : folder.listFiles())
        {
            Uri uri = Uri.fromFile(file);
            adapter.addItem(AppUtils.loadScaledBitmap(this, uri, 200, 200), uri.toString(), deletable);
        }
    }

    /**
     * The order of adding sets each cell's position, and that position is the index into names
     * that PuzzleActivity receives. For example, with 3 assets and no downloads, the first
     * imported image is position 3.
     */
    private void loadGrid()
    {
        // A fresh adapter also drops any earlier selections and delete mode.
        adapter = new ImageGridAdapter(this);
        File downloadedDir = new File(AppUtils.getStorageDir(), "Downloaded Images");
        // loadNextImage() fails on a missing folder, so both are made here.
        downloadedDir.mkdirs();
        getImportedDir().mkdirs();

        // The catch sits outside the loop, so a failing asset skips the assets after it, but both
        // folders are still added.
        try
        {
            for (String name : getAssets().list("puzzle_images"))
            {
                InputStream in = getAssets().open("puzzle_images/" + name);
                Bitmap bitmap = AppUtils.scaleBitmap(BitmapFactory.decodeStream(in), 200, 200);
                in.close();
                adapter.addItem(bitmap, "file:///android_asset/puzzle_images/" + name, false);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        addFolder(downloadedDir, false);
        addFolder(getImportedDir(), true);
        // Swapping in the new adapter redraws the whole grid.
        gridView.setAdapter(adapter);
    }

    /**
     * Each selected position is mapped through names to its URI, then to a filesystem path.
     */
    private void deleteSelected()
    {
        // With nothing selected the loop does nothing, and the rebuild below still leaves delete
        // mode.
        if (adapter.selectedPositions.isEmpty())
        {
            Toast.makeText(this, R.string.nothing_selected, Toast.LENGTH_SHORT).show();
        }

        for (int position : adapter.selectedPositions)
        {
            new File(Uri.parse(adapter.names.get(position)).getPath()).delete();
        }

        // Cleared before the rebuild, because those positions refer to the old grid.
        adapter.selectedPositions.clear();
        // The new adapter starts outside delete mode.
        loadGrid();
    }

    //endregion

    //region Activity Methods

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a picker result that came back OK with a content URI is saved.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            // Bounded by 700 x 700 with the aspect ratio kept, so a 4:3 image comes out 700 x 525.
            Bitmap bitmap = AppUtils.loadScaledBitmap(this, data.getData(), 700, 700);

            if (bitmap != null)
            {
                // The millisecond timestamp keeps repeated imports from overwriting one another.
                // The grid is not refreshed here; onResume, which runs after this result, rebuilds
                // it.
                AppUtils.saveBitmap(getImportedDir(), bitmap, "imported_" + System.currentTimeMillis() + ".png");
            }
        }
    }

    /**
     * Finishing removes the menu from the back stack; the exit screen's own back button starts a
     * new menu.
     */
    @Override
    public void onBackPressed()
    {
        startActivity(new Intent(this, ExitAppActivity.class));
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebuilt each time, so new downloads, imports and deletions show.
        loadGrid();
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // No adapter is built here; onResume follows onCreate and builds it before any click can
        // arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        gridView = findViewById(R.id.imageGridView);
        sizeSpinner = findViewById(R.id.sizeSpinner);
        modeSpinner = findViewById(R.id.modeSpinner);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // In delete mode a tap does not start a game.
                if (adapter.deleteMode)
                {
                    return;
                }

                // The size spinner starts at 2 x 2.
                int size = sizeSpinner.getSelectedItemPosition() + 2;
                // For example, spinner position 1 gives 3, so the board is 3 x 3.
                Intent intent = new Intent(MainMenuActivity.this, PuzzleActivity.class);
                intent.putExtra("imageIndex", position);
                // The full list goes along so the puzzle can move on to other images by index.
                intent.putStringArrayListExtra("imagesUriArray", adapter.names);
                intent.putExtra("mRows", size);
                intent.putExtra("mColumn", size);
                // Spinner position 2 maps to code 3, so code 2 is never sent.
                intent.putExtra("modeStatus", MODES[modeSpinner.getSelectedItemPosition()]);
                startActivity(intent);
            }
        });

        findViewById(R.id.importButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picked image returns through onActivityResult under PICK_IMAGE_REQUEST.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            }
        });

        findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The first press shows the check boxes, the next deletes what is checked.
                if (adapter.deleteMode)
                {
                    deleteSelected();
                }
                else
                {
                    // notifyDataSetChanged redraws the cells so they pick up the new flag.
                    adapter.deleteMode = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
