/*
 * Drives MainMenuActivity under Robolectric. setUp builds the menu through create, start and
 * resume, so the grid already holds three names. Tests fetch the adapter through the grid view and
 * use the controller's pause and resume to make the menu rebuild after files change in the
 * imported folder. They cover the intent sent to PuzzleActivity, the picker round trip and saved
 * file, two-step deletion, and the back path through ExitAppActivity.
 */
package com.evronex.jigsawpuzzle.christmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;

import com.evronex.mmit_utilities.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest
{
    /**
     * The source for picked and copied images; its saved size of 700 x 525 follows from its aspect
     * ratio.
     */
    private static final File PNG = new File(TestSupport.WWW, "projects/JigsawPuzzles/jigsaw_christmas/gold_star.png");

    /**
     * Kept so tests can pause and resume the menu, which rebuilds the grid.
     */
    private ActivityController<MainMenuActivity> controller;
    private MainMenuActivity menu;
    /**
     * The same path as the menu's getImportedDir().
     */
    private final File importedDir = new File(AppUtils.getStorageDir(), "Imported Images");

    @Before
    public void setUp() throws Exception
    {
        TestSupport.reset();
        // setup() runs through onResume, which builds the first adapter.
        controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        menu = controller.get();
    }

    private ImageGridAdapter adapter()
    {
        // Fetched each time, because every resume and every delete replaces the adapter.
        return (ImageGridAdapter) ((GridView) menu.findViewById(R.id.imageGridView)).getAdapter();
    }

    /**
     * A null convertView makes getView inflate a new cell.
     */
    private CheckBox checkBox(int position)
    {
        return adapter().getView(position, null, null).findViewById(R.id.deleteCheckBox);
    }

    /**
     * A tap starts the puzzle with the image's position, every name, the size and the mode.
     */
    @Test
    public void tapStartsPuzzle()
    {
        ((Spinner) menu.findViewById(R.id.sizeSpinner)).setSelection(1);
        ((Spinner) menu.findViewById(R.id.modeSpinner)).setSelection(1);
        ((GridView) menu.findViewById(R.id.imageGridView)).performItemClick(null, 1, 0);

        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("imageIndex", -1));
        assertEquals(adapter().names, intent.getStringArrayListExtra("imagesUriArray"));
        assertEquals(3, adapter().names.size());
        // Size spinner position 1 plus 2 gives 3 for both rows and columns.
        assertEquals(3, intent.getIntExtra("mRows", 0));
        assertEquals(3, intent.getIntExtra("mColumn", 0));
        // Mode spinner position 1 maps through MODES to code 1.
        assertEquals(1, intent.getIntExtra("modeStatus", -1));
        // Unlike Back, a tap leaves the menu open beneath the puzzle.
        assertFalse(menu.isFinishing());
    }

    /**
     * A picked image is scaled within 700 x 700 into "Imported Images" and joins the grid.
     */
    @Test
    public void importedImageJoinsGrid() throws Exception
    {
        menu.findViewById(R.id.importButton).performClick();
        Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://pictures/picked");
        // Lets the content resolver open the picked URI, which loadScaledBitmap needs.
        shadowOf(menu.getContentResolver()).registerInputStream(picked, new FileInputStream(PNG));
        // The result is delivered while the menu is paused, and the resume then rebuilds the grid
        // so the saved file shows.
        controller.pause();
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        controller.resume();

        File[] imported = importedDir.listFiles();
        assertEquals(1, imported.length);
        Bitmap saved = BitmapFactory.decodeFile(imported[0].getPath());
        // Bounded by 700 x 700, so this source comes out 700 wide and 525 tall.
        assertEquals(700, saved.getWidth());
        assertEquals(525, saved.getHeight());
        // The three earlier names plus the import; the import is last because the imported folder
        // is added last.
        assertEquals(4, adapter().getCount());
        assertEquals(Uri.fromFile(imported[0]).toString(), adapter().names.get(3));
    }

    /**
     * Delete mode shows check boxes on imported images only; a delete with nothing checked
     * deletes nothing; a cell recycled for another image shows that image's check, and only the
     * checked image is deleted.
     */
    @Test
    public void deleteModeDeletesCheckedImportedImages() throws Exception
    {
        // Two imported files after the three asset cells, so the rebuild gives positions 3 and 4.
        File image = new File(importedDir, "picked.png");
        Files.copy(PNG.toPath(), image.toPath());
        Files.copy(PNG.toPath(), new File(importedDir, "other.png").toPath());
        controller.pause().resume();
        View deleteButton = menu.findViewById(R.id.deleteButton);

        deleteButton.performClick();
        // Position 0 comes from the assets and gets no check box; position 3 comes from the
        // imported folder and does.
        assertEquals(View.GONE, checkBox(0).getVisibility());
        assertEquals(View.VISIBLE, checkBox(3).getVisibility());
        // The second press with nothing checked shows the toast, deletes nothing and rebuilds out
        // of delete mode.
        deleteButton.performClick();
        assertEquals("No image selected", ShadowToast.getTextOfLatestToast());
        assertTrue(image.exists());
        assertFalse(adapter().deleteMode);

        // Delete mode is entered again on the adapter made by that rebuild.
        deleteButton.performClick();
        View cell = adapter().getView(3, null, null);
        ((CheckBox) cell.findViewById(R.id.deleteCheckBox)).setChecked(true);
        // The cell checked for position 3 is reused for position 4 and shows unchecked, while the
        // selection stays as position 3.
        assertFalse(((CheckBox) adapter().getView(4, cell, null).findViewById(R.id.deleteCheckBox)).isChecked());
        assertEquals(Collections.singletonList(3), adapter().selectedPositions);
        // The path is read before deleting, because the rebuild changes names.
        File checked = new File(Uri.parse(adapter().names.get(3)).getPath());
        deleteButton.performClick();
        assertFalse(checked.exists());
        // Five cells minus the one deleted.
        assertEquals(4, adapter().getCount());
    }

    /**
     * Back opens the exit screen, whose back button returns to the menu before the countdown
     * ends.
     */
    @Test
    public void backOpensExitScreenWhoseBackReturnsToMenu() throws Exception
    {
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        Intent exitIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ExitAppActivity.class.getName(), exitIntent.getComponent().getClassName());

        // The exit screen is built from the intent the menu sent.
        ExitAppActivity exit = Robolectric.buildActivity(ExitAppActivity.class, exitIntent).setup().get();
        // Waits until the countdown text has appeared before pressing back.
        TestSupport.waitFor(() -> TestSupport.text(exit.getWindow().getDecorView(), R.id.exitCounterText).startsWith("Exiting in"));
        exit.findViewById(R.id.backAppButton).performClick();
        ShadowActivity shadow = shadowOf(exit);
        // The exit screen's back button starts a new menu and finishes itself.
        assertEquals(MainMenuActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
    }
}
