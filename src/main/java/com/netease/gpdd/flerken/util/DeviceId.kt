/*
 * Supplies an install identifier read from ConfigTable; on first access with none stored it
 * generates a random UUID, saves it and reuses it.
 */
package com.netease.gpdd.flerken.util

import com.netease.gpdd.flerken.db.ConfigTable
import java.util.UUID

object DeviceId {

    private val installIdLazy = lazy {
        val persisted = ConfigTable.installId
        persisted ?: synchronized(DeviceId) {
            val again = ConfigTable.installId
            again ?: UUID.randomUUID().toString().also { ConfigTable.installId = it }
        }
    }

    /**
     * 安装ID
     */
    val installId by installIdLazy
}
