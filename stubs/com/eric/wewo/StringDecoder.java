/*
 * Stand-in for the hidden-string helper of an outside SDK: it decodes nothing
 * and hands its argument back as it is, so no hidden string is revealed.
 */
package com.eric.wewo;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
