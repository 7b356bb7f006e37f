/*
 * Shows a splash screen that opens the main menu through an ad launcher with a progress bar.
 * Meanwhile it fetches an image list and downloads any listed image not yet stored. The list and
 * each image come from baseUrl with its '#' replaced by the folder name. Each image download runs
 * as its own background task.
 */
package com.evronex.jigsawpuzzle.christmas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;

import com.evronex.ads.AdGatedLauncher;
import com.evronex.mmit_utilities.AppUtils;
import com.evronex.mmit_utilities.BitmapDownloadTask;
import com.evronex.mmit_utilities.TextDownloadTask;
import com.evronex.mmit_utilities.TextLoadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity
{
    private String baseUrl = "http://www.puzzle-host.example/projects/JigsawPuzzles/#/";

    /**
     * Compares canonical paths, which resolve '..' and links. The added separator keeps a sibling
     * folder whose name merely starts with the same text from passing. Any I/O error counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try
        {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    private void downloadImages()
    {
        try
        {
            final File folderDir = new File(AppUtils.getStorageDir(), "Downloaded Images/");
            final String xmlPath = baseUrl.replace("#", "jigsaw_christmas") + "images.xml";
            Log.d("XML=", xmlPath);

            if (!folderDir.exists())
            {
                folderDir.mkdirs();
            }

            new TextDownloadTask(this, new TextLoadListener()
            {
                @Override
                public void onLoaded(String response)
                {
                    // A null response means the list download failed; text without 'xml' is
                    // ignored as well.
                    if (response != null && response.contains("xml"))
                    {
                        ArrayList<String> imageNames = AppUtils.extractTagValues("imageid", response);

                        for (int i = 0; i < imageNames.size(); i++)
                        {
                            String url = baseUrl.replace("#", "jigsaw_christmas") + imageNames.get(i) + ".png";
                            String fileName = imageNames.get(i) + ".png";
                            File imageFile = new File(folderDir, fileName);

                            // Skips any image name, such as one containing '..', whose file would
                            // land outside folderDir.
                            if (!isInsideFolder(folderDir, imageFile))
                            {
                                continue;
                            }

                            // Images already on disk are not fetched again; each missing one is
                            // requested with 700 by 700 as its size and saved under its image id.
                            if (!imageFile.exists())
                            {
                                new BitmapDownloadTask(folderDir, fileName, 700, 700).execute(new String[]{url});
                            }
                        }
                    }
                }
            }).execute(new String[]{xmlPath});
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ProgressBar bar = findViewById(R.id.progressBar);
        new AdGatedLauncher().launchWithAd(this, new Intent(this, MainMenuActivity.class), bar);
        downloadImages();
    }
}
