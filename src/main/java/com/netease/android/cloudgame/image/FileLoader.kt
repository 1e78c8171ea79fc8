package com.netease.android.cloudgame.image

import app.threadpool.ThreadPool
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.ParamCallback
import java.io.File
import java.net.URL

/** Downloads a url to a given path on the IO pool; the callback gets the file, or null on failure, on the main thread. */
class FileLoader {

    fun download(url: String, destPath: String, callback: ParamCallback<File>?) {
        ThreadPool.instance.executeIo(Runnable {
            val dest = File(destPath)
            val result = try {
                dest.parentFile?.mkdirs()
                val tmp = File("$destPath.tmp")
                URL(url).openStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
                if (tmp.renameTo(dest)) dest else null
            } catch (e: Exception) {
                null
            }
            callback?.let { CGApp.getHandler().post { it.call(result) } }
        })
    }
}
