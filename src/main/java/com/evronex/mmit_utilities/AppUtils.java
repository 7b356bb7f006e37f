package com.evronex.mmit_utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens, the ads and the downloads. Calls without a Context use
 * MyApplication.getAppContext().
 */
public class AppUtils
{
    private static Random random = new Random();

    public static String getAppPackageName()
    {
        return MyApplication.getAppContext().getPackageName();
    }

    /**
     * 0 when the package can't be read.
     */
    public static int getVersionCode()
    {
        Context context = MyApplication.getAppContext();
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return 0;
        }
    }

    /**
     * The contents of every &lt;tag&gt;...&lt;/tag&gt; in text, in order.
     */
    public static ArrayList<String> extractTagValues(String tag, String text)
    {
        ArrayList<String> values = new ArrayList<>();
        Matcher matcher = Pattern.compile("<" + Pattern.quote(tag) + ">(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL).matcher(text);

        while (matcher.find())
        {
            values.add(matcher.group(1));
        }

        return values;
    }

    /**
     * Both ends are included.
     */
    public static int randomInt(int min, int max)
    {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Scales bitmap to fit within width by height, keeping its aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height)
    {
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    /**
     * Saves bitmap as a PNG named fileName in folder, making the folder if it is missing.
     */
    public static void saveBitmap(File folder, Bitmap bitmap, String fileName)
    {
        folder.mkdirs();

        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName)))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The folder that holds "Downloaded Images" and "Imported Images".
     */
    public static File getStorageDir()
    {
        return MyApplication.getAppContext().getFilesDir();
    }

    /**
     * Loads the image at uri scaled within width by height, or null when it can't be read.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int width, int height)
    {
        try (InputStream in = context.getContentResolver().openInputStream(uri))
        {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return (bitmap == null) ? null : scaleBitmap(bitmap, width, height);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean getPrefBoolean(Context context, boolean defaultValue, String key)
    {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void savePrefBoolean(Context context, boolean value, String key)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
