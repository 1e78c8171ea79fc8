package com.netease.android.cloudgame.utils

import android.os.Environment
import com.netease.android.cloudgame.application.CGApp
import java.io.File

/**
 * The app's folders: under its external files folder (its internal files folder when there is no
 * external storage), per account under "users/<uid>", and the shared picture album. With create
 * true a folder is made when missing.
 */
object StorageUtil {
    private var root: File? = null

    /** Settles the root folder; called once the application exists. */
    @JvmStatic
    fun init() {
        val app = CGApp.getApplication()
        root = app.getExternalFilesDir(null) ?: app.filesDir
    }

    private fun dir(parent: File, name: String, create: Boolean): File {
        val dir = File(parent, name)
        if (create && !dir.exists()) dir.mkdirs()
        return dir
    }

    @JvmStatic
    fun getAppDir(create: Boolean): File {
        if (root == null) init()
        val dir = root!!
        if (create && !dir.exists()) dir.mkdirs()
        return dir
    }

    @JvmStatic
    fun getCacheDir(): File = CGApp.getApplication().cacheDir

    @JvmStatic
    fun getTempDir(create: Boolean): File = dir(getAppDir(create), "temp", create)

    @JvmStatic
    fun getPicDir(create: Boolean): File = dir(getAppDir(create), "pictures", create)

    /** The shared album, where saved pictures show up in the gallery. */
    @JvmStatic
    fun getAlbumDir(create: Boolean): File =
        dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CloudGame", create)

    @JvmStatic
    fun getDownloadDir(create: Boolean): File = dir(getAppDir(create), "download", create)

    @JvmStatic
    fun getLogDir(create: Boolean): File = dir(getAppDir(create), "log", create)

    @JvmStatic
    fun getMiniGameDir(): File = dir(getAppDir(true), "minigame", true)

    @JvmStatic
    fun getMiniGameCacheDir(): File = dir(getCacheDir(), "minigame", true)

    /** The folder of the account [uid]. */
    @JvmStatic
    fun getDir(uid: String): File = dir(dir(getAppDir(true), "users", true), uid, true)

    private fun userDir(uid: String, name: String, create: Boolean): File =
        dir(dir(dir(getAppDir(create), "users", create), uid, create), name, create)

    @JvmStatic
    fun getUserLogDir(uid: String, create: Boolean): File = userDir(uid, "log", create)

    @JvmStatic
    fun getDataDir(uid: String, create: Boolean): File = userDir(uid, "data", create)

    @JvmStatic
    fun getDbDir(uid: String, create: Boolean): File = userDir(uid, "db", create)

    @JvmStatic
    fun getExternalDir(uid: String, create: Boolean): File = userDir(uid, "external", create)
}
