/*
 * Keeps per-account string settings from the cache database's key-value table behind an in-memory
 * map, so repeated reads skip the query. onPageSelected enables writes, and onPageHide disables
 * them and empties the map, so later reads go back to the dao. The dao comes from onOpen of an
 * AppDatabase named "cache" and is dropped on onUpgrade. While the dao is unset, writes still fill
 * the map but nothing is stored. saveUserInfoAsync turns a user info response into many such
 * entries on the I/O pool.
 */
package com.netease.android.cloudgame.plugin.account

import android.graphics.Color
import android.text.TextUtils
import app.account.model.KeyValuePair as AccountKv
import app.cache.dao.AccountKvDao
import app.cache.dao.AppDatabase
import app.contract.PageCallback
import logging.Logger
import app.res2.PluginBase
import app.threadpool.ThreadPool
import com.netease.android.cloudgame.db.AbstractDataBase
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.utils.nullToEmpty
import database.DatabaseCallback
import java.util.concurrent.ConcurrentHashMap

class AccountKvService : PluginBase.BaseApi, DatabaseCallback, PageCallback {
    private val logTag = "AccountKVService"

    // 缓存中表示“数据库里没有该值”的占位对象
    private val lock = Object()

    private val valueCache = ConcurrentHashMap<String, Any>()

    /**
     * While false, putValueInternal drops every write without touching the map.
     */
    @Volatile
    private var loggedIn = false

    /**
     * Volatile so that a dao set or cleared by the database callbacks is seen by callers running
     * on the I/O pool.
     */
    @Volatile
    private var kvDao: AccountKvDao? = null

    override fun onRegister() {
        AccountPlugin.getInstance().registerAccountCallback(this, true)
    }

    override fun onUnregister() {
        AccountPlugin.getInstance().removeLoginListener(this)
    }

    override fun onOpen(db: AbstractDataBase) {
        Logger.info(logTag, "onDataBaseOpen " + db.databaseName + " " + db.version)
        if (db.databaseName == "cache") {
            if (db is AppDatabase)
                kvDao = db.getAccountKvDao()
        }
    }

    override fun onUpgrade(db: AbstractDataBase) {
        Logger.info(logTag, "onDataBaseClose " + db.databaseName + " " + db.version)
        if (db.databaseName == "cache") {
            kvDao = null
        }
    }

    override fun onCreateTables(db: AbstractDataBase, dBVersion: Set<String>) {}

    override fun onPageSelected(tabId: String) {
        loggedIn = true
    }

    override fun onPageHide() {
        loggedIn = false
        valueCache.clear()
    }

    fun putValue(key: String, value: String) {
        putValueInternal(key, value, true)
    }

    /**
     * Checks the map first, where the sentinel means a known absence and yields null; on a miss
     * the dao is queried on the calling thread.
     */
    fun getValue(key: String): String? {
        var value: String? = null
        val cachedValue = valueCache[key]
        if (cachedValue != null) {
            return if (cachedValue === lock) value else cachedValue as String
        }

        val dao = kvDao
        if (dao != null) {
            val kv = dao.queryByKey(key)
            if (kv != null) {
                value = kv.value
            }
        }

        // Caches only when a dao was queried, so a miss while it is unset is retried on the next
        // call. putIfAbsent keeps an entry that a concurrent writer stored first, but this call
        // still returns what it read.
        if (dao != null) {
            val previousValue = valueCache.putIfAbsent(key, value ?: lock)
            if (value == null || previousValue != null) {
                Logger.info(logTag, "$key put value:$value, previous value:$previousValue")
            }
        }

        return value
    }

    /**
     * saveKVUserInfo runs on the I/O pool, so each putValue inside it persists synchronously on
     * that pool thread.
     */
    fun saveUserInfoAsync(info: UserInfoResponse, callback: ThreadPool.Callback<Any?>) {
        ThreadPool.instance.executeIo(Runnable { saveKVUserInfo(info) }, callback)
    }

    private fun saveKVUserInfo(info: UserInfoResponse) {
        putValue(AccountKey.UID.name, info.userId)
        putValue(AccountKey.NICK.name, info.nickname)
        putValue(AccountKey.AVATAR.name, if (info.avatar == null) "" else info.avatar!!)
        putValue(AccountKey.MY_USER_LEVEL.name, "" + info.userLevel)
        // The old IS_VIP is read before it is overwritten below: a stored "false" plus a VIP
        // response resets both dialog flags to "false", while a missing value resets nothing.
        if (info.isVip && "false" == getValue(AccountKey.IS_VIP.name)) {
            resetVipDialogFlags()
        }
        putValue(AccountKey.IS_VIP.name, info.isVip.toString() + "")
        putValue(AccountKey.VIP_TYPE.name, info.vipType.toString() + "")
        putValue(AccountKey.IS_PC_VIP.name, info.isPcVip.toString() + "")
        putValue(AccountKey.MOBILE_FREE_TIME_LEFT.name, "" + info.freeTimeLeft)
        putValue(AccountKey.MOBILE_FREE_USER_TIME_LEFT.name, info.mobileFreeTime.toString() + "")
        putValue(AccountKey.PC_FREE_TIME_LEFT.name, "" + info.pcFreeTimeLeft)
        putValue(AccountKey.MY_GROWTH_VALUE.name, "" + info.growthValue)
        putValue(AccountKey.HAS_REALNAME.name, info.isRealNamed.toString() + "")
        putValue(AccountKey.IS_ADULT.name, info.isAdult.toString() + "")
        putValue(AccountKey.DEBUG.name, info.debug.toString() + "")
        putValue(AccountKey.SIGNED_TODAY.name, info.signedToday.toString() + "")
        putValue(AccountKey.PERSONAL_RECOMMEND_SWITCH.name, info.personalRecommendSwitch.toString() + "")
        putValue(AccountKey.PARENT_CONTROL_SWITCH.name, info.parentControlSwitch.toString() + "")
        putValue(AccountKey.MOBILE_PHONE.name, if (info.phone == null) "" else info.phone!!)
        putValue(AccountKey.ID_CARD_NUM.name, if (info.idCardNum == null) "" else info.idCardNum!!)
        putValue(AccountKey.REAL_NAME.name, if (info.realName == null) "" else info.realName!!)
        putValue(AccountKey.POTENTIAL_USER.name, info.isPotential.toString() + "")
        putValue(AccountKey.ULTIMATE_VIP.name, info.isGameLimitMobileVip.toString() + "")

        // These are written only when present, so earlier stored IM values remain otherwise.
        val imInfo = info.yunXinIMAccount
        if (imInfo != null) {
            putValue(AccountKey.YUNXIN_IM_ACCOUNT.name, imInfo.accountId)
            putValue(AccountKey.YUNXIN_IM_TOKEN.name, imInfo.token)
        }

        // parseColor turns "#FF0000", for example, into -65536, which is stored as "-65536". An
        // unparseable colour throws and is logged, and the entries written above stay.
        if (!TextUtils.isEmpty(info.chatRoomTextColor)) {
            try {
                putValue(AccountKey.CHAT_ROOM_TEXT_COLOR.name, (
                        Color.parseColor(nullToEmpty(info.chatRoomTextColor))).toString())
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }
    }

    private fun resetVipDialogFlags() {
        this.putValue(AccountKey.HAS_SHOW_VIP_FAST_EXPIRE_DIALOG.name, "false")
        this.putValue(AccountKey.HAS_SHOW_VIP_EXPIRED_DIALOG.name, "false")
    }

    /**
     * The map is updated first; persistence runs inline when sync is true and on the I/O pool
     * otherwise.
     */
    fun putValueInternal(key: String, value: String, sync: Boolean = false) {
        if (!loggedIn) {
            Logger.warn(logTag, "acc not login")
            return
        }

        // This is only logged: the map still takes the value, and the safe calls in persistToDao
        // do nothing.
        if (kvDao == null) {
            Logger.error(logTag, "kv dao is null")
        }

        valueCache[key] = value
        if (sync) {
            persistToDao(key, value)
        } else {
            ThreadPool.instance.executeIo(Runnable { persistToDao(key, value) })
        }
    }

    /**
     * Updates the row when the key exists and inserts a new pair otherwise.
     */
    private fun persistToDao(key: String, value: String) {
        if (kvDao?.queryByKey(key) != null) {
            kvDao?.updateValue(key, value)
        } else {
            kvDao?.insert(AccountKv(key, value))
        }
    }
}
