package com.netease.android.cloudgame.utils

/** ifTrue when this is true, else ifFalse; e.g. inGray.select(1, 0). */
fun <T> Boolean.select(ifTrue: T, ifFalse: T): T = if (this) ifTrue else ifFalse
