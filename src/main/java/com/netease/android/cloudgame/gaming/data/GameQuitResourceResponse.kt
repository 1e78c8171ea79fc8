package com.netease.android.cloudgame.gaming.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Resource shown when a game is quit: a picture that leads to a link.
 */
class GameQuitResourceResponse : Serializable {
    class ResourceDetail : Serializable {
        @SerializedName("resource_id")
        var resourceId: String? = null

        @SerializedName("image_url")
        var imageUrl: String? = null

        @SerializedName("jump_link")
        var jumpLink: String? = null
    }

    @SerializedName("resource_detail")
    var resourceDetail: ResourceDetail? = null

    /** There is a picture to show on quit. */
    val hasExtraResource: Boolean
        get() = !resourceDetail?.imageUrl.isNullOrEmpty()
}
