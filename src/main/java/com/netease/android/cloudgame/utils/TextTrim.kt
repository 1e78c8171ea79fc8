package com.netease.android.cloudgame.utils

/** At most the first [length] characters; null gives "". */
fun String?.trimToLength(length: Int): String = this?.take(length) ?: ""
