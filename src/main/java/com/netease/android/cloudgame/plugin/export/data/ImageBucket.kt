package com.netease.android.cloudgame.plugin.export.data

/** An album of the device's pictures: its bucket id, its name and how many pictures it holds. */
class ImageBucket(val id: String, val name: String?) {
    var count: Int = 0
}
