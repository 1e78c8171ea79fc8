package com.netease.android.cloudgame.plugin.game.service

import com.netease.android.cloudgame.utils.HashUtils
import com.netease.android.cloudgame.utils.StorageUtil
import java.io.File

/**
 * Where the game package downloaded from a URL lives in the app's own storage: a temp file while it
 * downloads, the final .apk once it is complete. Both are named by the URL's hash.
 */
object GameFileManager {

    private fun dir(): File? = StorageUtil.getDownloadDir(true).takeIf { it.isDirectory }

    fun tempFile(url: String): File? = dir()?.let { File(it, HashUtils.hash(url) + ".tmp") }

    fun finalFile(url: String): File? = dir()?.let { File(it, HashUtils.hash(url) + ".apk") }

    fun finalFilePath(url: String): String? = finalFile(url)?.absolutePath

    fun isDownloaded(url: String): Boolean = finalFile(url)?.isFile == true
}
