/*
 * Converts between UTF-8 text and Base64 with no line wrapping, and decodes a JSON object that is
 * stored Base64-encoded inside one field of another JSON object; every failure is logged instead
 * of thrown.
 */
package com.netease.haima.core;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public final class Base64Codec {
    //从base64解码字符串
    public static String base64Decode(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            byte[] result = Base64.decode(encoded, Base64.NO_WRAP);
            return new String(result, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("HMEncrypt", e);
        }
        return encoded;
    }

    //从base64解码json (json的某一个字段经过base64编码)
    public static JSONObject decodeJsonField(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        JSONObject retValue = null;
        String value = base64Decode(json.optString(key));
        try {
            retValue = new JSONObject(value);
        } catch (JSONException e) {
            Logger.error("HMEncrypt", e);
        }
        return retValue;
    }

    /**
     * Mirrors base64Decode: "" for null or empty input, and the original value if encoding throws.
     */
    public static String base64Encode(String value) {
        String retValue = "";
        if (TextUtils.isEmpty(value)) {
            return retValue;
        }
        try {
            byte[] result = Base64.encode(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            return new String(result, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("HMEncrypt", e);
        }
        return value;
    }
}
