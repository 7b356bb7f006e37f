/*
 * Keeps the running Application in a static field so static helpers can reach a context, and plays
 * short sound resources.
 */
package com.evronex.mmit_utilities;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

public class MyApplication extends Application
{
    /**
     * Null until onCreate runs, so getAppContext and playSound must not be called before the
     * application is created.
     */
    public static Application instance;

    public static Context getAppContext()
    {
        return instance.getApplicationContext();
    }

    public static String getAppLabel(Context context)
    {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void playSound(int resource)
    {
        // Creates a new player for each sound and releases it when the sound ends.
        MediaPlayer player = MediaPlayer.create(MyApplication.getAppContext(), resource);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mp.release();
            }
        });
        player.start();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }
}
