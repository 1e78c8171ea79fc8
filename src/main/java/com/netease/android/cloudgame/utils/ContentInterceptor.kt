package com.netease.android.cloudgame.utils

/** Looks at a content before it is used and answers what to do with it (e.g. true to stop it). */
fun interface ContentInterceptor<R, T> {
    fun call(content: T): R
}
