/*
 * Reads and writes three settings in a private SharedPreferences file named after the app_name
 * string: two magnify switches that default to on, and a colour that defaults to white. Every call
 * fetches the preferences again. Setters use commit, which writes synchronously, and ignore the
 * boolean it returns.
 */
package com.km.draw.magic.cutcollage;

import android.content.Context;
import android.graphics.Color;

import com.km.draw.magic.R;

public class PrefsUtils {
    public static void setCutMagnifyEnabled(Context context, boolean value)
    {
        // The key text, spaces included, must exactly match the key used by the matching getter,
        // or the getter will only ever return its default.
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("cut magnify enable",value).commit();
    }

    public static void setAdvanceEditMagnifyEnabled(Context context, boolean value)
    {
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("advance edit magnify enable",value).commit();
    }

    public static boolean isCutMagnifyEnabled(Context context)
    {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("cut magnify enable", true);
    }

    public static boolean isAdvanceEditMagnifyEnabled(Context context)
    {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("advance edit magnify enable", true);
    }

    public static void setColor(Context context, int color)
    {
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("setColor",color).commit();
    }

    public static int getColor(Context context)
    {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("setColor", Color.WHITE);
    }
}
