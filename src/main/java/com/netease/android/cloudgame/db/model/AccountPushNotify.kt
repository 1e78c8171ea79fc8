/*
 * Holds one account push notice. Two notices count as equal by title alone, through
 * equalsNonEmpty, and flag is a bit field tested against PushNotifyFlag values to track local read
 * state.
 */
package com.netease.android.cloudgame.db.model

import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.nullToEmpty

class AccountPushNotify {
    // 推送ID
    var notifyId = 0L
    // 标题
    var title: String? = null
    // 内容
    var content: String? = null
    // 过期时间
    var expireTime: Long? = null
    // 位域 用来实现本地已读/未读的功能
    var flag = 0


    /**
     * 根据title判断是否是同一个推送
     */
    override fun equals(other: Any?): Boolean {
        // Only another AccountPushNotify can match.
        if (other !is AccountPushNotify) return false
        return title.equalsNonEmpty(other.title)
    }

    override fun toString(): String {
        // A null title prints as whatever nullToEmpty returns.
        return title.nullToEmpty()
    }

    enum class PushNotifyFlag(val value: Int) {
        // 本地已读
        PUSH_NOTIFY_LOCAL_FLAG_HAS_READ(1 shl 31.inv())
    }
}
