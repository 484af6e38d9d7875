/*
 * Stand-in for an obfuscated Facebook SDK config update read by Pvmld: two version numbers,
 * -1 when unset.
 */
package com.facebook.internal;

public class zWkiW {
    public int mDVdb = -1;
    public int PkjMI = -1;
}
