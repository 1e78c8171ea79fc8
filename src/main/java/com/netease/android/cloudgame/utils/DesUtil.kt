/*
 * Encrypts text with Triple DES in CBC mode with PKCS5 padding and returns the result as Base64.
 * The key is the UTF-8 bytes of a string and the IV is a long written as 8 big-endian bytes.
 */
package com.netease.android.cloudgame.utils

import android.util.Base64
import logging.Logger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Des3加密工具类
 */
object DesUtil {
    private const val sKeyAlgorithm = "DESede"
    private const val sCipherAest = "DESede/CBC/PKCS5Padding"

    /**
     * Big-endian, so 1L becomes seven zero bytes and then 0x01. Eight bytes match the DES block
     * size that a CBC IV needs.
     */
    fun longToBytes(x: Long): ByteArray {
        val buffer = ByteBuffer.allocate(8)
        buffer.order(ByteOrder.BIG_ENDIAN)
        buffer.putLong(x)
        return buffer.array()
    }

    /**
     * 3des加密
     *
     * @param srcData 普通文本
     */
    fun encrypt(srcData: String, sKey: String, sIV: Long): String? {
        val keyData = sKey.toByteArray(kotlin.text.Charsets.UTF_8)
        val ivData = longToBytes(sIV)
        val spec = SecretKeySpec(keyData, sKeyAlgorithm)
        val iv = IvParameterSpec(ivData)
        // Any failure in getting, initialising or running the cipher, such as a key of the wrong
        // length, is logged and yields null instead of throwing.
        val encData = try {
            val cipher = Cipher.getInstance(sCipherAest)
            cipher.init(Cipher.ENCRYPT_MODE, spec, iv)
            cipher.doFinal(srcData.toByteArray(kotlin.text.Charsets.UTF_8))
        } catch (e: Exception) {
            Logger.error("DesUtil", e, "des encrypt fail")
            null
        } ?: return null
        // NO_WRAP keeps the output on one line with no newlines.
        return Base64.encodeToString(encData, Base64.NO_WRAP)
    }
}
