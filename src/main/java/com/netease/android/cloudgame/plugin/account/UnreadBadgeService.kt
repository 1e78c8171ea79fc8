/*
 * Tracks push notices. It keeps the notice dao from the "cache" database, stores the unread count
 * in the account key-value store, feeds the badge count in the user info view model, and forwards
 * read and delete actions to AccountHttpService. It is subscribed on the global event bus from
 * onRegister to onUnregister, so read events from NotifyActivity mark the matching notice as read.
 */
package com.netease.android.cloudgame.plugin.account

import android.text.TextUtils
import app.cache.dao.AppDatabase
import app.cache.dao.PushNotifyDao
import app.contract.UserInfoService
import logging.Logger
import app.res2.PluginBase
import app.res2.ServiceLocator
import com.netease.android.cloud.push.NotifyActivity
import com.netease.android.cloudgame.db.AbstractDataBase
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.data.NotifyMessage
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import database.DataBaseRegistry
import database.DatabaseCallback

class UnreadBadgeService : PluginBase.BaseApi, DatabaseCallback {
    private val logTag = "PushNotifyService"

    @Volatile
    private var notifyDao: PushNotifyDao? = null

    override fun onRegister() {
        super.onRegister()
        DataBaseRegistry.register("cache", this)
        EventBuses.globalBus.register(this)
    }

    override fun onUnregister() {
        super.onUnregister()
        DataBaseRegistry.unregister(this)
        EventBuses.globalBus.unregister(this)
    }

    override fun onOpen(db: AbstractDataBase) {
        Logger.info(logTag, "onDataBaseOpen " + db.databaseName + " " + db.version)
        if (db.databaseName == "cache") {
            if (db is AppDatabase)
                notifyDao = db.pushNotifyDao
        }
    }

    override fun onCreateTables(db: AbstractDataBase, dBVersion: Set<String>) {}

    /**
     * Drops the dao when the cache database upgrades; after that, getPushNotify queries nothing.
     */
    override fun onUpgrade(db: AbstractDataBase) {
        if (db.databaseName == "cache") {
            notifyDao = null
        }
    }

    fun getPushNotify(msgId: String): NotifyMessage {
        val notify = notifyDao?.queryByMsgId(msgId)
        // A new NotifyMessage is always returned, even when no row matches or the dao is unset.
        // In that case updateFrom gets null.
        return NotifyMessage().apply { this.updateFrom(notify) }
    }

    /**
     * Reads the value that setUnreadCount stores under PUSH_NOTIFY_UNREAD, defaulting to 0.
     */
    fun getUnreadCount(): Int {
        return ServiceLocator.getService(UserInfoService::class.java).loadAccountInt(AccountKey.PUSH_NOTIFY_UNREAD, 0)
    }

    /**
     * Goes through putValueInternal with sync false, so the count is written on the I/O pool and
     * dropped entirely while AccountKvService is not logged in. For example, 3 notices and 5 IM
     * unread messages post 8.
     */
    fun setUnreadCount(count: Int) {
        ServiceLocator.getService("account", AccountKvService::class.java).
                putValueInternal(AccountKey.PUSH_NOTIFY_UNREAD.name, count.toString())
        // The badge counts the notices and the IM conversations' unread messages together.
        ServiceLocator.getService("account", AccountService::class.java).getUserInfoViewModel().unreadCount.postValue(
            count + ServiceLocator.getService("livechat", ILiveChatService::class.java).getConversationTotalUnreadCount())
    }

    fun fetchAllNotify() {
        ServiceLocator.getService("account", AccountHttpService::class.java).readPushNotify()
    }

    fun readNotify(msgId: String) {
        if (!TextUtils.isEmpty(msgId)) {
            ServiceLocator.getService("account", AccountHttpService::class.java).readPushNotify(msgId)
        }
    }

    fun deleteNotify(msgId: String) {
        // Unlike readNotify, this passes the id on even when it is empty.
        ServiceLocator.getService("account", AccountHttpService::class.java).deletePushNotify(msgId)
    }

    @Subscribe("push_notify_read_event")
    fun on(event: NotifyActivity.PendingMessage) {
        // Empty ids are skipped here and again in readNotify.
        if (!TextUtils.isEmpty(event.messageId)) {
            readNotify(event.messageId)
        }
    }
}
