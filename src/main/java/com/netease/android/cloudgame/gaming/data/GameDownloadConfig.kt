package com.netease.android.cloudgame.gaming.data

import android.graphics.Typeface
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Download offer shown in the start-game dialogs: the app to download and the tip under it. Button
 * texts, typeface, text size and corner radius are set by the dialog that shows it.
 */
class GameDownloadConfig : Serializable {
    @SerializedName("download_url")
    var downloadUrl: String? = null

    @SerializedName("package_name")
    var packageName: String? = null

    @SerializedName("bottom_tip")
    var bottomTip: String? = null

    @Transient
    var btnText: String? = null

    /** Button text once the app is downloaded; empty gives the "open game" text. */
    @Transient
    var downloadFinishedText: String? = null

    @Transient
    var typeface: Typeface? = null

    @Transient
    var textSize: Float = 14f

    @Transient
    var cornerRadius: Float = 0f
}
