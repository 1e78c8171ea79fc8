package com.netease.android.cloudgame.api.gaming.data

import com.google.gson.annotations.SerializedName

/**
 * What the queue dialog offers while the user waits, as the server picks it: watch a live room, open
 * another game, an ad or a link ([actionType] is an [ActionType] name).
 */
class QueueBehaviorData {
    enum class ActionType { live_room, game, ads, link }

    @SerializedName("action_type")
    var actionType: String? = null

    @SerializedName("button_text")
    var buttonText: String? = null

    @SerializedName("jump_link")
    var jumpLink: String? = null

    @SerializedName("game_code")
    var gameCode: String? = null

    @SerializedName("game_name")
    var gameName: String? = null

    /** Rankings at or below this get no ad (they may miss their turn); 0 or none: always. */
    @SerializedName("queue_position")
    var queuePosition: Int? = null
}
