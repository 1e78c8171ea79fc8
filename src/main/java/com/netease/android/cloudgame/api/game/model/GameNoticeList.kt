package com.netease.android.cloudgame.api.game.model

import com.google.gson.annotations.SerializedName

/** The answer of notices/list: the notices shown on the game home page. */
class GameNoticeList {
    @SerializedName("notices")
    var noticeList: List<Any>? = null
}
