/*
 * Stand-in for an SDK config update read by VersionConfig: two version numbers, -1 when unset.
 */
package com.facebook.internal;

public class VersionConfigUpdate {
    public int minVersion = -1;
    public int maxVersion = -1;
}
