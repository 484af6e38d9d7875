/*
 * Stand-in for the hidden-string helper of an outside SDK: it decodes nothing
 * and hands its argument back as it is, so no hidden string is revealed.
 */
package com.abs.tikit;

public final class TextDecoder {
    private TextDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
