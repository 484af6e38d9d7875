/*
 * Stand-in for Google Mobile Ads' native content ad: it never holds an ad, so destroy() frees
 * nothing.
 */
package com.google.android.gms.ads.formats;

public class NativeContentAd {
    public void destroy() {
    }
}
