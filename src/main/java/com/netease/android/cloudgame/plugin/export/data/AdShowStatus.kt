package com.netease.android.cloudgame.plugin.export.data

/** Posted on the global bus by the ad service as a reward ad's show state changes (state 1: it was watched through). */
class AdShowStatus(val state: Int)
