/*
 * Two static helpers that turn text into Base64 of its bytes in a charset and back; decrypt undoes
 * encrypt when given the same charset.
 */
package unnamed;

import android.util.Base64;

/**
 * The config protocol's encoding: the text's bytes in the given charset, as Base64 (no line
 * breaks). The server decodes the request and encodes its answer the same way.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String encrypt(String data, String charset) throws Exception {
        return Base64.encodeToString(data.getBytes(charset), Base64.NO_WRAP);
    }

    public static String decrypt(String data, String charset) throws Exception {
        // DEFAULT decoding accepts input with or without line breaks; an unknown charset name
        // throws through the declared Exception.
        return new String(Base64.decode(data, Base64.DEFAULT), charset);
    }
}
