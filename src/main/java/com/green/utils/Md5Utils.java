/*
 * Hashes a string with MD5 into 32 lowercase hex digits and returns "" for null; if MD5 is
 * unavailable, the input comes back unchanged.
 */
package com.green.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String in){
        if(in==null) return "";
        String result=in;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash depends on that encoding.
            digest.update(in.getBytes());
            byte[] r = digest.digest();
            StringBuilder sb = new StringBuilder("");
            for(int b : r){
                // Turns the signed byte into 0–255 and pads below 16, so each byte gives two
                // digits: -1 becomes 255 and "ff", and 10 becomes "0a".
                b=b<0 ? 256+b : b;
                if (b<16) sb.append("0");
                sb.append(Integer.toHexString(b));
            }
            result=sb.toString();

        } catch (NoSuchAlgorithmException e ){
            e.printStackTrace();
        }
        return result;
    }
}
