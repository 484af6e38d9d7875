/*
 * Provides the pieces of a config request separately. buildBasicParams gathers client fields into
 * a JSONObject. buildHeaders sets the form content type and can add a signature of the data
 * string, and buildBody wraps that same string as the single form field. The caller must pass the
 * identical data string to both, or the signature will not match the body.
 */
package com.ully.android;

import android.content.Context;

import com.green.utils.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;

/**
 * Builds the parts of a config request: the "basic" JSON block that describes the client, the
 * headers, and the form body that carries the (encrypted) JSON as its "data" field.
 */
public class RequestHelper {

    public static JSONObject buildBasicParams(Context context, int versionCode, String uid, String productId,
                                              String channel, String entrance, String userType) throws JSONException {
        JSONObject basic = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null uid, channel or other string
        // is left out of the block.
        basic.put("package", context.getPackageName());
        basic.put("version_code", versionCode);
        basic.put("uid", uid);
        basic.put("product_id", productId);
        basic.put("channel", channel);
        basic.put("entrance", entrance);
        basic.put("user_type", userType);
        return basic;
    }

    /** With sign set, the headers also carry the MD5 of data so the server can check the body. */
    public static Headers buildHeaders(String data, boolean sign) {
        Headers.Builder builder = new Headers.Builder()
                .add("Content-Type", "application/x-www-form-urlencoded");
        if (sign) {
            // The hash is taken over the raw data string, not over its url-encoded form in the
            // body.
            builder.add("X-Sign", Md5Utils.md5(data));
        }
        return builder.build();
    }

    public static RequestBody buildBody(String data) {
        // FormBody url-encodes the value, so the data string may contain any characters.
        return new FormBody.Builder().add("data", data).build();
    }
}
