package com.evronex.mmit_utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a URL as text and hands it to listener.
 */
public class TextDownloadTask extends AsyncTask
{
    //region Variables

    @SuppressLint("StaticFieldLeak")
    private Activity activity;
    private TextLoadListener listener;
    private StringBuilder textBuffer = new StringBuilder();

    //endregion

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    //region Constructor

    public TextDownloadTask(Activity activity, TextLoadListener listener)
    {
        this.listener = listener;
        this.activity = activity;
    }

    //endregion

    protected Void downloadText(String... stringUrl)
    {
        try
        {
            URL url = new URL(stringUrl[0]);
            URLConnection connection = url.openConnection();
            // Connecting and reading each time out after 8 seconds, which leads to the catch
            // below.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);

            InputStream input = connection.getInputStream();   // Read all the text returned by the server
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            String str;
            while ((str = in.readLine()) != null)
            {
                // Line breaks become '\n', and the text always ends with one.
                textBuffer.append(str).append('\n');
            }
            in.close();

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // An empty body produces no callback at all.
                    if (textBuffer.length() != 0)
                    {
                        listener.onLoaded(textBuffer.toString());
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Like the success path, this call runs on the UI thread.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onLoaded(null);
                }
            });
            Log.d("Excep:=", "Exception=============");
            e.printStackTrace();
        }

        return null;
    }

    //region Protected Methods

    protected void onTextDownloaded(Void o)
    {

    }

    //endregion

    //region AsyncTask Methods

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Only the first URL is read; execute(url) hands it in an Object[], not a String[]. An
        // AsyncTask runs only once, so textBuffer never mixes two downloads.
        return downloadText((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object object)
    {
        onTextDownloaded((Void) object);
    }

    //endregion
}
