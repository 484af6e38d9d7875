/*
 * Each call builds a new PrefStore over the private file named by PREFS_NAME. The system hands
 * back the same SharedPreferences object for the same name, so every PrefStore shares its data.
 */
package com.ully.android;

import android.content.Context;

/** Hands out the PrefStore over the helpers' own preference file. */
public class PrefsFactory {
    private static final String PREFS_NAME = "ully_prefs";

    public static PrefStore get(Context context) {
        return new PrefStore(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }
}
