package com.netease.android.cloudgame.utils

import java.io.File
import java.security.MessageDigest

object FileUtils {
    /** Deletes a file, or a folder with all it holds. */
    @JvmStatic
    fun deleteFile(file: File?): Boolean = file != null && file.deleteRecursively()

    /** Whether [file]'s MD5 is [md5] (hex, any case); false for a missing file or checksum. */
    @JvmStatic
    fun checkMd5(file: File?, md5: String?): Boolean {
        if (file == null || !file.isFile || md5.isNullOrEmpty()) return false
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }.equals(md5, ignoreCase = true)
    }
}
