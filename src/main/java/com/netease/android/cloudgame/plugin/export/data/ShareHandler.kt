package com.netease.android.cloudgame.plugin.export.data

/** The answer of the main recommend-group query. */
class ShareHandler
