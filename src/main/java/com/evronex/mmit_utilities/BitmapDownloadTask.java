/*
 * Runs downloadBitmap in the background and passes its result to onBitmapLoaded on the UI thread,
 * where the empty default lets a subclass react. downloadBitmap opens the first URL and decodes
 * the stream. Only when decoding succeeds does it scale and save the bitmap through AppUtils.
 * Otherwise the bitmap field stays null, and onBitmapLoaded receives that null.
 */
package com.evronex.mmit_utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Downloads one image off the UI thread, scales it to width by height and saves it as fileName in
 * targetFolder.
 */
public class BitmapDownloadTask extends AsyncTask
{
    //region Variables

    private Bitmap bitmap = null;

    private int height;
    private int width;

    private File targetFolder;
    private String fileName;

    //endregion

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * Width comes before height here, the same order in which AppUtils.scaleBitmap receives them.
     */
    public BitmapDownloadTask(File targetFolder, String fileName, int width, int height)
    {
        this.targetFolder = targetFolder;
        this.fileName = fileName;
        this.width = width;
        this.height = height;
    }

    protected Bitmap downloadBitmap(String... url)
    {
        if (!targetFolder.exists())
        {
            targetFolder.exists();
        }

        try
        {
            URL mUrl = new URL(url[0]);

            // This switch is static and applies to every HttpURLConnection in the process, not
            // just this one.
            HttpURLConnection.setFollowRedirects(true);
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();

            // Only a 408 response skips reading; for other error statuses getInputStream throws,
            // and the IOException is printed below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_CLIENT_TIMEOUT)
            {
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();

                if (bitmap != null)
                {
                    bitmap = AppUtils.scaleBitmap(bitmap, width, height);
                    AppUtils.saveBitmap(targetFolder, bitmap, fileName);
                }
            }
            connection.disconnect();
        }
        catch (SocketTimeoutException e)
        {

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    //region Protected Methods

    protected void onBitmapLoaded(Bitmap bitmap)
    {
    }

    //endregion

    //region AsyncTask Methods

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Only the first URL is used. execute(url) hands it in an Object[], not a String[].
        return downloadBitmap((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object o)
    {
        onBitmapLoaded((Bitmap) o);
    }

    //endregion
}
