/*
 * Represents one cloud PC entry that can be backed by a primary record, a proxy instance record,
 * or both, and derives its display fields from them. The id, name, baseInfo, subtitle and
 * availability prefer myPcItem and fall back to instanceItem. Push, stream and extra data come
 * only from instanceItem. Because instanceItem and status are mutable, these computed values
 * follow reassignment.
 */
package com.netease.android.cloudgame.plugin.game.model

import com.netease.android.cloudgame.api.push.data.PushData
import com.netease.android.cloudgame.api.push.data.StreamInfo
import com.netease.android.cloudgame.plugin.export.data.ExtraInfo
import n9.BaseInfo
import n9.PrimaryInstanceInfo
import n9.ProxyInstanceInfo

data class CloudPcMultiInstance(
    val id: String,
    val isPrimary: Boolean = false,
    val myPcItem: PrimaryInstanceInfo? = null,
    var instanceItem: ProxyInstanceInfo? = null,
    var status: Status = Status.IDLE,
) {
    enum class Status {
        IDLE,
        QUEUING,
        QUEUE_SUCCESS,
        STARTING,
        RUNNING,
        EXITING,
    }

    val resolveId: String?
        get() = myPcItem?.id ?: instanceItem?.id

    val name: String
        get() = myPcItem?.name ?: instanceItem?.name ?: ""

    val baseInfo: BaseInfo?
        get() = myPcItem?.baseInfo ?: instanceItem?.baseInfo

    val pushData: PushData?
        get() = instanceItem?.pushData

    val streamInfo: StreamInfo?
        get() = instanceItem?.streamInfo

    val subtitle: String
        get() = myPcItem?.subtitle ?: instanceItem?.subtitle ?: ""

    val extraInfo: ExtraInfo?
        get() = instanceItem?.extraInfo

    /**
     * With neither record set, the entry counts as available.
     */
    val isAvailable: Boolean
        get() = myPcItem?.isAvailable ?: instanceItem?.isAvailable ?: true
}
