package com.netease.android.cloudgame.utils

object MimeTypeHelper {
    /** The extension of a file path ("a/b.png" gives "png"), or null when its name has none. */
    @JvmStatic
    fun getExtension(path: String?): String? {
        val name = path?.substringAfterLast('/') ?: return null
        val dot = name.lastIndexOf('.')
        return if (dot <= 0 || dot == name.length - 1) null else name.substring(dot + 1)
    }
}
