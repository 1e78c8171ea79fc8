package com.netease.android.cloudgame.utils

import java.security.MessageDigest

object HashUtils {
    /** SHA-256 of the UTF-8 text, as lower-case hex (the password sign-in hashes salt + password with it). */
    @JvmStatic
    fun digest(text: String): String {
        return MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
