package com.netease.android.cloudgame.utils

import java.security.MessageDigest

/**
 * Hex digests of text: MD5 names cache files and answers a page's hash request, SHA-256 hides the
 * salted password sent at login.
 */
object HashUtils {
    private fun hex(algorithm: String, text: String): String =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun hash(text: String?): String = hex("MD5", text.orEmpty())

    @JvmStatic
    fun digest(text: String): String = hex("SHA-256", text)
}
