package com.netease.android.cloudgame.utils

/**
 * A result handed through an Rx stream, whose items may not be null: data is the value, or null
 * when there is none.
 */
class DataResult<T> private constructor(val data: T?) {
    companion object {
        @JvmStatic
        fun <T> success(data: T?): DataResult<T> = DataResult(data)
    }
}
