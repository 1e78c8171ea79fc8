package com.netease.android.cloudgame.plugin.export.data

/** Posted on the global bus when a web page's reward ad ends: its ads id, scene and status (-1: error). */
class AdShowEvent(val adsId: String, val sceneValue: String, val status: Int)
