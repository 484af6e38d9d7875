/*
 * Looks up this app's own PackageInfo by its package name and returns the version code, mapping
 * NameNotFoundException to 0.
 */
package com.ully.android;

import android.content.Context;
import android.content.pm.PackageManager;

/** Reads the app's own package info. */
public class AppIdHelper {

    /** The installed version code, or 0 if the package manager does not know this package. */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
