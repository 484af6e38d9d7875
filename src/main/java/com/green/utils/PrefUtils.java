/*
 * Typed reads and writes of key/value pairs in one private SharedPreferences file named
 * "pref_app", looked up by that name on each call. A missing key reads as false, 0, null or the
 * caller's default. Writes go through apply(), so the new value can be read at once, while saving
 * to disk happens in the background with no result reported. Reading a key that was stored with a
 * different type throws ClassCastException.
 */
package com.green.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    public static boolean getBoolean(Context context,
                                      String key) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public static float getFloat(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        return prefs.getFloat(key, 0);
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }


    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit();
        // apply() updates the in-memory preferences right away and does not wait for the disk
        // write, so a failed write is never reported here.
        editor.putString(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value).apply();

    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value).apply();
    }

}
