package com.netease.android.cloudgame.plugin.broadcast.adapter

import android.content.Context

/** The topics to pick from (the publish screen's topic sheet): the related-topics chips, under the names its callers use. */
class BroadcastTopicAdapter(context: Context) : BroadcastRelatedTopicAdapter(context) {

    interface TopicDelegate : BroadcastRelatedTopicAdapter.OnTopicClickListener

    fun addDelegate(delegate: TopicDelegate?) = setTopicClickListener(delegate)
}
