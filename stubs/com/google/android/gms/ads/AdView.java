/*
 * Stand-in for Google Mobile Ads' banner view: it never holds an ad, so destroy() frees nothing.
 */
package com.google.android.gms.ads;

/**
 * Not a View here, unlike Google's, which is a ViewGroup.
 */
public class AdView {
    public void destroy() {
    }
}
