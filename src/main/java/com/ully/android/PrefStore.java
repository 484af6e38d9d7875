/*
 * Wraps one SharedPreferences. Reads pass the caller's default straight through, and each put
 * opens its own editor and applies a single value. The constructor is package-private, so
 * instances are created only from inside com.ully.android.
 */
package com.ully.android;

import android.content.SharedPreferences;

/** Typed reads and writes on one SharedPreferences file; writes are applied asynchronously. */
public class PrefStore {
    private final SharedPreferences prefs;

    PrefStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
