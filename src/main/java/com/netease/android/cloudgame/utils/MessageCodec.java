package com.netease.android.cloudgame.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Session encoding of API v2, web socket and push messages: AES (ECB, PKCS5 padding) under the
 * first 16 bytes of SHA-256 of the session key, as Base64 text. Without a key, text passes as it
 * is, and so does text that is not such a cipher text.
 */
public class MessageCodec {
    private SecretKeySpec key;

    public void setKey(String sessionKey) {
        if (TextUtils.isEmpty(sessionKey)) {
            key = null;
            return;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(sessionKey.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isBinary() {
        return false;
    }

    public String encode(String text) {
        if (key == null || text == null) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decode(String text) {
        if (key == null || TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }
}
