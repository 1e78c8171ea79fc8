package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName

/** The game grid's topics (the answer of topics): each a name and the game tags it filters by. */
class GameTopicData {
    @SerializedName("topics")
    var topics: List<Topic>? = null

    class Topic {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("tags")
        var tags: List<String>? = null
    }

    /** The "all" topic put before the server's topics: no tags, so the grid is not filtered. */
    object TopicDefaults {
        private val all = Topic().apply { name = "全部" }

        fun get(): Topic = all
    }

    object Defaults {
        fun allTopic(): Topic = TopicDefaults.get()
    }
}
