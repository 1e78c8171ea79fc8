/*
 * Tracks vote display state per id; flag combines VoteStatusFlag bits, so 3 means exposed and
 * closed.
 */
package com.netease.android.cloudgame.db.model

class LiveGameVoteStatus(val id: String, var flag: Int = 0, var updateTime: Long = 0) {

    enum class VoteStatusFlag(val value: Int) {
        // 已显示
        EXPOSED(1 shl 0),
        // 已关闭
        CLOSED(1 shl 1)
    }
}
