/*
 * Keeps in-memory caches of contacts and detailed profiles, keyed by user id and yunxin id, backed
 * by a database DAO and refreshed from the account HTTP service once entries are older than three
 * minutes. Lookups read memory first, then fall back to the DAO, and then queue the id in a
 * pending set. A main-looper handler debounces the pending ids by 150 ms and moves them into
 * loading sets while the requests run. Results flow through saveContactsAsync or
 * cacheDetailContact into ObservableValue entries, whose observers are the view updaters attached
 * by the bind methods, which run only on the main thread and follow each view's attach state.
 * onPageHide drops all queued work and cached entries.
 */
package com.netease.android.cloudgame.plugin.account

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.cache.dao.AppDatabase
import app.cache.dao.ContactDao
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AbstractDataBase
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.account.view.ContactInfoDialog
import com.netease.android.cloudgame.plugin.export.data.DetailedUserInfo
import com.netease.android.cloudgame.plugin.export.data.DialogOptions
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.utils.DataResult
import com.netease.android.cloudgame.utils.PinyinUtils
import com.netease.android.cloudgame.utils.ioSchedulers
import com.netease.android.cloudgame.utils.isValidResId
import app.contract.ContactApi
import app.contract.ObservableValue
import app.contract.PageCallback
import app.contract.UserInfoService
import app.contract.ViewStateUpdater
import database.DatabaseCallback
import app.login2.AccountToken
import app.login2.SessionToken
import app.threadpool.ThreadPool
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import app.res2.ServiceLocator
import logging.Logger
import app.login.LoginStore
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale

class AccountContactService : ContactApi, DatabaseCallback, PageCallback {
    private val logTag = "AccountContactService"
    /**
     * Message codes for the handler below; each code has at most one queued message because
     * enqueueing removes the previous one first.
     */
    private val refreshContactMsg = 0x101
    private val refreshDetailMsg = 0x102
    /**
     * Freshness window of 180000 ms (three minutes). An entry whose timestamp differs from the
     * current time by more than this is refreshed on the next lookup or bind.
     */
    private val cacheValidMillis = 180000

    /**
     * Null until onOpen sees the "cache" AppDatabase, and null again after onUpgrade. Every DAO
     * call goes through a safe call, so lookups made in between just miss.
     */
    private var contactCache: ContactDao? = null

    /**
     * Synchronized maps make single calls thread-safe, but a get-or-create must still hold the
     * map's lock, as cacheContact and bindContactView do.
     */
    private val contactsByYunXinId = Collections.synchronizedMap(HashMap<String, ObservableValue<Contact>>())
    private val contactsByUserId = Collections.synchronizedMap(HashMap<String, ObservableValue<Contact>>())
    private val detailContactsByUserId = Collections.synchronizedMap(HashMap<String, ObservableValue<FriendInfo>>())

    /**
     * A "pending" id is waiting for the next debounced handler tick, and a "loading" id has a
     * request in flight. enqueueRefresh and enqueueDetailRefresh skip ids found in either set, so
     * each id is requested at most once at a time.
     */
    private val pendingUserIds = Collections.synchronizedSet(HashSet<String>())
    private val loadingUserIds = Collections.synchronizedSet(HashSet<String>())
    private val pendingYunXinIds = Collections.synchronizedSet(HashSet<String>())
    private val loadingYunXinIds = Collections.synchronizedSet(HashSet<String>())
    private val pendingDetailIds = Collections.synchronizedSet(HashSet<String>())
    private val loadingDetailIds = Collections.synchronizedSet(HashSet<String>())

    /**
     * Runs on the main looper, so batch dispatch and the removal of pending ids happen on one
     * thread even though the sets are filled from other threads.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                refreshContactMsg -> {
                    // When logged out it returns without clearing pendingUserIds, so those ids
                    // stay queued and are sent with the next refreshContactMsg.
                    if (!LoginStore.getInstance().isLoggedIn()) return
                    // Copies the sets before clearing them, so ids added during the request start
                    // a new batch and are not lost.
                    val userIds = ArrayList(pendingUserIds)
                    loadingUserIds.addAll(userIds)
                    pendingUserIds.clear()

                    val yunxinIds = ArrayList(pendingYunXinIds)
                    loadingYunXinIds.addAll(yunxinIds)
                    pendingYunXinIds.clear()
                    // One request carries the whole batch of user ids and yunxin ids. Both the
                    // success and the error callback take the batch out of the loading sets, so
                    // those ids can be queued again later. Only success saves the contacts, with
                    // insert=true.
                    ServiceLocator.get("account", AccountHttpService::class.java).fetchContactsInfo(userIds, yunxinIds, {
                        loadingUserIds.removeAll(userIds)
                        loadingYunXinIds.removeAll(yunxinIds)
                        saveContactsAsync(it, true)
                    }, { _, _ ->
                        loadingUserIds.removeAll(userIds)
                        loadingYunXinIds.removeAll(yunxinIds)
                    })
                    return
                }
                // Unlike contacts, detail ids are not batched: each uid in the snapshot gets its
                // own getDetailedUserInfo request.
                refreshDetailMsg -> {
                    if (!LoginStore.getInstance().isLoggedIn()) return
                    val userIds = ArrayList(pendingDetailIds)
                    loadingDetailIds.addAll(userIds)
                    pendingDetailIds.clear()

                    for (uid in userIds) {
                        getDetailedUserInfo(uid, { info ->
                            loadingDetailIds.remove(uid)
                            // A successful detail response updates two caches: the embedded
                            // Contact goes to the contact maps and the database through
                            // saveContact, and the FriendInfo goes to detailContactsByUserId.
                            val detail = toDetailedContact(info)
                            val contact = detail.contact
                            if (contact != null) {
                                saveContact(contact, true)
                            }
                            cacheDetailContact(detail, true)
                        }, { _, _ ->
                            loadingDetailIds.remove(uid)
                        })
                    }
                    return
                }
            }
        }
    }

    override fun onRegister() {
        AccountPlugin.getInstance().registerAccountCallback(this, true)
    }

    override fun onUnregister() {
        AccountPlugin.getInstance().removeLoginListener(this)
    }

    override fun onCreateTables(database: AbstractDataBase, tableNames: Set<String>) {}

    /**
     * Clears everything when the page hides. Queued messages are removed, so no batch fires
     * afterwards. Cleared loading sets let later callers queue the same ids again even while old
     * requests are still running. Every ObservableValue is dropped with its observers, so views
     * bound before this get no further updates.
     */
    override fun onPageHide() {
        handler.removeCallbacksAndMessages(null)
        pendingUserIds.clear()
        loadingUserIds.clear()
        pendingYunXinIds.clear()
        loadingYunXinIds.clear()
        pendingDetailIds.clear()
        loadingDetailIds.clear()
        contactsByYunXinId.clear()
        contactsByUserId.clear()
        detailContactsByUserId.clear()
    }

    override fun onUpgrade(database: AbstractDataBase) {
        // Only the database named "cache" carries contacts. The DAO is cleared here and reassigned
        // in onOpen.
        if (database.databaseName != "cache") return
        contactCache = null
    }

    override fun onOpen(database: AbstractDataBase) {
        Logger.d(logTag, "onDataBaseOpen ${database.databaseName} ${database.version}")
        if (database.databaseName != "cache") return
        if (database is AppDatabase) {
            contactCache = database.contactDao
        }
    }

    /**
     * Reads memory only: no DAO query and no refresh. It returns null both when the id is unknown
     * and when the entry has no value yet.
     */
    override fun findContactByAccount(account: String, isUserId: Boolean): Contact? {
        val observable = (if (isUserId) contactsByUserId else contactsByYunXinId)[account]
        return observable?.value
    }

    override fun findContactByYunXinId(yunxinId: String, forceUpdate: Boolean): Contact? {
        Logger.d(logTag, "findContactByYunXinId $yunxinId")
        if (TextUtils.isEmpty(yunxinId)) return null
        val cached = findContactByAccount(yunxinId, false)
        // On a memory miss the DAO is queried on the caller's thread. A hit is put into memory
        // with insert=false.
        val contact = cached ?: contactCache?.queryByYunxinId(yunxinId)?.also {
            cacheContact(it, false)
        }
        // The refresh check runs even after a hit, so a stale entry is returned now and replaced
        // later through the observers. forceUpdate queues the id however fresh the entry is.
        refreshContactIfExpired(yunxinId, false, forceUpdate)
        return contact
    }

    override fun findContactByUserId(userId: String, forceUpdate: Boolean): Contact? {
        Logger.d(logTag, "findContactByUserId $userId")
        if (TextUtils.isEmpty(userId)) return null
        val cached = findContactByAccount(userId, true)
        val contact = cached ?: contactCache?.queryByUserId(userId)?.also {
            cacheContact(it, false)
        }
        refreshContactIfExpired(userId, true, forceUpdate)
        return contact
    }

    override fun bindContactStatus(userId: String, region: View, showStatus: Boolean, updater: ViewStateUpdater<Contact>) {
        bindContactView(userId, true, region, showStatus, updater)
    }

    override fun bindContactLabel(userId: String, region: View, showPosition: Boolean, updater: ViewStateUpdater<Contact>) {
        bindContactView(userId, false, region, showPosition, updater)
    }

    /**
     * Decides visibility from the detailed profile: avatarFrame shows when isFriend is true, and
     * avatar shows a medal drawable when hasPermission(score) holds. Passing showUserId=true makes
     * the binding one-shot.
     */
    override fun bindAvatarViews(userId: String?, coreTag: View, avatarFrame: View?, avatar: ImageView?, frame: ImageView?) {
        if (userId.isNullOrEmpty()) return
        bindDetailedAvatar(userId, coreTag, true, object : ViewStateUpdater<FriendInfo>() {
            override fun onUpdate(changed: Boolean, data: FriendInfo?) {
                data?.let {
                    if (it.isFriend) {
                        avatarFrame?.visibility = View.VISIBLE
                    } else {
                        avatarFrame?.visibility = View.GONE
                    }
                    if (ServiceLocator.get("account", ContactApi::class.java).hasPermission(it.score)) {
                        avatar?.visibility = View.VISIBLE
                        // For example, score 6 resolves the drawable named "icon_medal_v6". The
                        // isValidResId check below keeps the current image when no such drawable
                        // resolves.
                        val iconId = ServiceLocator.get("account", ContactApi::class.java).getPriorityForType(it.score)
                        if (iconId.isValidResId()) {
                            avatar?.setImageResource(iconId)
                        }
                    } else {
                        avatar?.visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun tryRefreshDetailContact(uid: String, forceUpdate: Boolean) {
        val existed = detailContactsByUserId[uid]
        // Example: if the entry's timestamp is 1000 and the clock reads 182001, the difference is
        // 181001, which is above 180000, so the uid is queued. A missing entry is always queued.
        val needRefresh = existed == null || Math.abs(System.currentTimeMillis() - existed.timestamp) > cacheValidMillis
        if (forceUpdate || needRefresh) {
            enqueueDetailRefresh(uid)
        }
    }

    override fun findDetailedContactByUserId(userId: String, forceUpdate: Boolean): FriendInfo? {
        Logger.d(logTag, "findDetailContactByUserId $userId")
        if (TextUtils.isEmpty(userId)) return null
        // Returns whatever detail is cached, possibly null, before any refresh runs; a fresher
        // value arrives later through the observers.
        val contact = getDetailContact(userId)
        tryRefreshDetailContact(userId, forceUpdate)
        return contact
    }

    override fun bindDetailedView(userId: String, region: View, updater: ViewStateUpdater<FriendInfo>) {
        bindDetailedAvatar(userId, region, false, updater)
    }

    override fun bindDetailedAvatar(uid: String, region: View, showUserId: Boolean, updater: ViewStateUpdater<FriendInfo>) {
        if (uid.isEmpty()) return
        // All binding happens on the main thread; calls from other threads are re-posted to
        // CGApp.getHandler().
        if (Looper.getMainLooper() != Looper.myLooper()) {
            CGApp.getHandler().post {
                bindDetailedAvatar(uid, region, showUserId, updater)
            }
            return
        }

        // Observable lists hold the updater only weakly. The view tag and the attach listener hold
        // it strongly, so it lives as long as the view keeps the binding.
        val ref = WeakReference(updater)

        // One tag key per view for detail bindings. Rebinding the same view first detaches the
        // previous updater and removes its listener, so a view never feeds two updaters from this
        // key.
        val key = com.netease.android.cloudgame.plugin.account.R.id.tag_detail_contact
        @Suppress("UNCHECKED_CAST")
        val oldUpdater = region.getTag(key) as? ViewStateUpdater<FriendInfo>
        oldUpdater?.attachListener?.apply {
            this.onViewDetachedFromWindow(region)
            region.removeOnAttachStateChangeListener(this)
        }
        updater.attachListener = object : View.OnAttachStateChangeListener {
            private var disposable: Disposable? = null
            override fun onViewAttachedToWindow(view: View) {
                // Creates an empty, uninitialized ObservableValue on first use, so observers can
                // register before any data exists.
                val observable = detailContactsByUserId[uid] ?: ObservableValue<FriendInfo>().also {
                    detailContactsByUserId[uid] = it
                }
                // With showUserId true the updater receives exactly one value, now or from
                // pendingObservers, and the listener then removes itself. Otherwise it stays
                // registered and also gets the current value at once when there is one.
                if (showUserId) {
                    // 观察到新的数据后自动反注册
                    if (observable.initialized) {
                        updater.onUpdate(true, observable.value)
                    } else {
                        observable.pendingObservers.add(ref)
                    }
                    this.onViewDetachedFromWindow(region)
                    region.removeOnAttachStateChangeListener(this)
                } else {
                    if (observable.initialized) {
                        updater.onUpdate(true, observable.value)
                    }
                    observable.observers.add(ref)
                }
                // Runs on every attach, so a stale or missing entry is queued whenever the view
                // comes back on screen.
                tryRefreshDetailContact(uid, false)
            }

            override fun onViewDetachedFromWindow(view: View) {
                disposable?.apply {
                    if (!this.isDisposed) {
                        this.dispose()
                    }
                }
                // Detaching removes only the persistent observer; a reference already in
                // pendingObservers is left there.
                detailContactsByUserId[uid]?.observers?.remove(ref)
            }
        }
        region.addOnAttachStateChangeListener(updater.attachListener)
        region.setTag(key, updater)
        // The listener only fires on future attaches, so a view that is already attached is bound
        // immediately.
        if (region.isAttachedToWindow) {
            updater.attachListener?.onViewAttachedToWindow(region)
        }
    }

    /**
     * Resolves a drawable by name through getIdentifier, which gives 0 when the name does not
     * exist. For example, level 3 with horizontal=true looks up "account_card_landscape_bg_v3".
     */
    override fun getBadgeCount(level: Int, horizontal: Boolean): Int {
        return if (horizontal) {
            CGApp.getResources().getIdentifier("account_card_landscape_bg_v$level", "drawable", CGApp.getApplication().packageName)
        } else {
            CGApp.getResources().getIdentifier("account_card_bg_v$level", "drawable", CGApp.getApplication().packageName)
        }
    }

    override fun getPriorityForType(vipType: Int): Int {
        return CGApp.getResources().getIdentifier("icon_medal_v$vipType", "drawable", CGApp.getApplication().packageName)
    }

    override fun removeContact(yunxinId: String) {
        // Nothing is removed here. Setting the timestamp to 0 makes the next expiry check see a
        // difference far above 180000 ms, so the yunxin-keyed entry is refetched. The
        // user-id-keyed entry is left as it is.
        contactsByYunXinId[yunxinId]?.timestamp = 0
    }

    override fun bindContactAvatar(userId: String, region: View, updater: ViewStateUpdater<Contact>) {
        bindContactView(userId, true, region, false, updater)
    }

    /**
     * Threshold checks on the numeric type: 5 and above passes hasPermission, and 6 and above
     * passes isVisibleType.
     */
    override fun hasPermission(type: Int): Boolean {
        return type >= 5
    }

    override fun isVisibleType(type: Int): Boolean {
        return type >= 6
    }

    override fun isSelectable(type: Int): Boolean {
        return true
    }

    /**
     * Both dialog factories return null for an empty id. This one passes the id through setUserId,
     * while createContactDialog uses setFallbackUserId.
     */
    override fun createProfileDialog(activity: Activity, uid: String, options: DialogOptions?): Dialog? {
        if (TextUtils.isEmpty(uid)) return null
        return ContactInfoDialog(activity).also {
            it.setUserId(uid)
            options?.apply {
                it.setDisplayOptions(this)
            }
        }
    }

    override fun createContactDialog(activity: Activity, gameUid: String, options: DialogOptions?): Dialog? {
        if (TextUtils.isEmpty(gameUid)) return null
        return ContactInfoDialog(activity).also {
            it.setFallbackUserId(gameUid)
            options?.apply {
                it.setDisplayOptions(this)
            }
        }
    }

    override fun toDetailedContact(detailedInfo: DetailedUserInfo): FriendInfo {
        return Contact().also {
            it.userId = detailedInfo.userId
            it.nickName = detailedInfo.nickName ?: ""
            it.avatar = detailedInfo.avatar ?: ""
            it.yunxinId = detailedInfo.yunXinAccount ?: ""
            it.avatarFrame = detailedInfo.avatarFrame ?: ""
            // The sort key is the nickname in upper-case pinyin. saveContactsAsync computes it the
            // same way, so contacts from both paths sort alike.
            it.remark = PinyinUtils.toPinyin(it.nickName, "").uppercase(Locale.getDefault())
            it.relation = detailedInfo.relation
            it.setColorString(detailedInfo.nickNameColor)
        }.let {
            FriendInfo().also { friend ->
                friend.alias = it.userId
                friend.contact = it
                friend.fansCount = detailedInfo.fansCount
                friend.followCount = detailedInfo.followCount
                friend.isFriend = detailedInfo.showVip
                friend.isVerified = detailedInfo.isLimitMobileVip
                friend.nickname = detailedInfo.lastOrderType
                friend.signature = detailedInfo.constellation ?: ""
                friend.level = detailedInfo.sex
                friend.province = detailedInfo.province ?: ""
                friend.city = detailedInfo.city ?: ""
                friend.birthday = detailedInfo.birthday ?: ""
                friend.points = it.color
                friend.tags.addAll(detailedInfo.gameLabels)
                friend.avatar = detailedInfo.gameLabel
                friend.gender = it.relation
                friend.isVip = detailedInfo.blocked
                friend.score = detailedInfo.level
                friend.isOnline = detailedInfo.certified
                friend.isBlocked = detailedInfo.hasColorPrivilege
                friend.identityType = detailedInfo.identityType
                friend.count = detailedInfo.roomEnterAnimation
                friend.parentControlSwitch = detailedInfo.parentControlSwitch
                friend.isInvisible = detailedInfo.isPotential
            }
        }
    }

    override fun showUserProfile(activity: Activity, uid: String, options: DialogOptions?) {
        ServiceLocator.getService(UserInfoService::class.java).verifyLogin(activity) {
            // After verifyLogin runs its block, the profile dialog is created and shown only when
            // isTokenValid(uid) returns false.
            if (!ServiceLocator.getService(UserInfoService::class.java).isTokenValid(uid)) {
                val dialog = ServiceLocator.get("account", ContactApi::class.java).createProfileDialog(activity, uid, options)
                dialog?.show()
            }
        }
    }

    override fun getDetailedUserInfo(uid: String, callback: SimpleHttp.ResponseCallback<DetailedUserInfo>?, failCallback: SimpleHttp.ErrorCallback?) {
        // The path is formatted with the uid and false, which gives
        // "/api/v2/users/<uid>?detailed=false".
        val request = object : SimpleHttp.GetRequest<DetailedUserInfo>(ApiUrls.buildUrl("/api/v2/users/%s?detailed=%s", uid, false)) {}
        // Errors are re-posted to CGApp.getHandler() before failCallback runs; onSuccess calls callback
        // directly with no thread switch.
        request
                .setSuccessCallback { `object` ->
                    callback?.onSuccess(`object`)
                }
                .setErrorCallback { code, msg ->
                    CGApp.getHandler().post {
                        failCallback?.onError(code, msg)
                    }
                    Logger.w(logTag, "Fail to get user info, $code, $msg")
                }
                .send()
    }

    override fun bindContactView(userId: String, isUserId: Boolean, region: View, showPosition: Boolean, updater: ViewStateUpdater<Contact>) {
        if (userId.isEmpty()) return
        if (Looper.getMainLooper() != Looper.myLooper()) {
            CGApp.getHandler().post {
                bindContactView(userId, isUserId, region, showPosition, updater)
            }
            return
        }

        val ref = WeakReference(updater)

        // Uses separate tag keys for user-id and yunxin-id bindings, so one view can hold one
        // binding of each kind without them replacing each other.
        val key = if (isUserId) R.id.tag_contact_by_user_id else R.id.tag_contact_by_yunxin_id
        @Suppress("UNCHECKED_CAST")
        val oldUpdater = region.getTag(key) as? ViewStateUpdater<Contact>
        if (oldUpdater != null) {
            oldUpdater.attachListener?.apply {
                this.onViewDetachedFromWindow(region)
                region.removeOnAttachStateChangeListener(this)
            }
        }

        val map = if (isUserId) contactsByUserId else contactsByYunXinId
        updater.attachListener = object : View.OnAttachStateChangeListener {
            private var disposable: Disposable? = null
            override fun onViewAttachedToWindow(view: View) {
                val wrapperFunc: () -> Unit = {
                    val observable = synchronized(map) {
                        map[userId] ?: ObservableValue<Contact>().also {
                            map[userId] = it
                        }
                    }
                    if (showPosition) {
                        // 观察到新的数据后自动反注册
                        if (observable.initialized) {
                            updater.onUpdate(true, observable.value)
                        } else {
                            observable.pendingObservers.add(ref)
                        }
                        this.onViewDetachedFromWindow(region)
                        region.removeOnAttachStateChangeListener(this)
                    } else {
                        if (observable.initialized) {
                            updater.onUpdate(true, observable.value)
                        }
                        observable.observers.add(ref)
                    }
                    refreshContactIfExpired(userId, isUserId, false)
                }

                // Memory miss: the DAO is queried on the io scheduler rather than the caller
                // thread; the subscriber, and wrapperFunc with it, runs back on the main thread,
                // where the views are updated.
                findContactByAccount(userId, isUserId) ?: run {
                    // The disposable is kept so that detaching the view before the DAO answers
                    // cancels the load and wrapperFunc never runs. A DAO miss still reaches
                    // wrapperFunc with null data, which creates an empty entry and queues a
                    // refresh.
                    disposable = Observable.create<DataResult<Contact>> {
                        it.onNext(DataResult.success(if (isUserId) {
                            contactCache?.queryByUserId(userId)
                        } else {
                            contactCache?.queryByYunxinId(userId)
                        }))
                        it.onComplete()
                    }.subscribeOn(ioSchedulers()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        it.data?.let { contact ->
                            cacheContact(contact, false)
                        }
                        wrapperFunc()
                    }, {
                        it.printStackTrace()
                    })
                    // Returns here so wrapperFunc runs once, from the subscriber, and not again on
                    // this path.
                    return
                }
                wrapperFunc()
            }

            override fun onViewDetachedFromWindow(view: View) {
                disposable?.apply {
                    if (!this.isDisposed) {
                        this.dispose()
                    }
                }
                // Uses the same map chosen at bind time, so the removal matches the registration.
                map[userId]?.observers?.remove(ref)
            }
        }
        region.addOnAttachStateChangeListener(updater.attachListener)
        region.setTag(key, updater)
        if (region.isAttachedToWindow) {
            updater.attachListener?.onViewAttachedToWindow(region)
        }
    }

    fun getDetailContact(userId: String): FriendInfo? {
        val observable = detailContactsByUserId[userId]
        return observable?.value
    }

    /**
     * Wraps a single contact in a list so it follows the same filtering, timestamping and
     * persisting as a batch.
     */
    fun saveContact(contact: Contact, insert: Boolean) {
        val contactList = arrayListOf<Contact>()
        contactList.add(contact)
        saveContactsAsync(contactList, insert)
    }

    fun saveContactsAsync(contacts: List<Contact>, insert: Boolean, updateCache: Boolean = true) {
        ThreadPool.instance.executeCompute(Runnable {
            // The empty check sits inside the runnable, so even an empty list is still submitted
            // to the compute pool.
            if (contacts.isEmpty()) return@Runnable

            val contactsToSave = arrayListOf<Contact>()
            contacts.forEach {
                // Contacts missing either id are neither cached nor stored, since both memory maps
                // need both keys.
                if (!TextUtils.isEmpty(it.userId) && !TextUtils.isEmpty(it.yunxinId)) {
                    contactsToSave.add(it)
                }
            }

            contactsToSave.forEach {
                it.remark = PinyinUtils.toPinyin(it.nickName, "").uppercase(Locale.getDefault())
                // Stamping updateTime here makes cacheContact use it as the entry's timestamp, so
                // freshly saved contacts count as valid for the next 180000 ms.
                it.updateTime = System.currentTimeMillis()
                // With updateCache=false the contacts go only to the database, and in-memory
                // observers are not notified.
                if (updateCache) {
                    cacheContact(it, insert)
                }
            }
            // Runs after the memory update, so observers may see the new value before the row is
            // written.
            contactCache?.insertAll(contactsToSave)
        })
    }

    private fun enqueueRefresh(account: String, isUserId: Boolean) {
        val newItemAdded = if (isUserId) {
            if (!pendingUserIds.contains(account) && !loadingUserIds.contains(account)) {
                pendingUserIds.add(account)
                true
            } else {
                false
            }
        } else {
            if (!pendingYunXinIds.contains(account) && !loadingYunXinIds.contains(account)) {
                pendingYunXinIds.add(account)
                true
            } else {
                false
            }
        }
        Logger.i(logTag, "refreshContact $newItemAdded")
        if (newItemAdded) {
            // Debounce: every new id restarts the 150 ms delay. Ids queued in quick succession
            // therefore share one request, sent 150 ms after the last one arrives.
            handler.removeMessages(refreshContactMsg)
            handler.sendEmptyMessageDelayed(refreshContactMsg, 150)
        }
    }

    private fun cacheContact(contact: Contact, insert: Boolean) {
        // A contact with updateTime 0, such as a database row that was never stamped, gets a
        // timestamp of now − 180000 + r, with r between 1 and 30. It counts as valid for only r
        // more milliseconds, so the next check refreshes it while small random offsets keep such
        // entries from expiring at the same millisecond.
        val timestamp = contact.updateTime.takeIf {
            it != 0L
        } ?: (System.currentTimeMillis() - cacheValidMillis + (1..30).random())

        // The ObservableValue flag is the inverse of insert: DAO hits pass insert=false and
        // network saves pass true.
        val deep = !insert
        // Each map is locked separately for its check-then-put. The contact is stored under its
        // userId and its yunxinId, updating an existing ObservableValue in place so registered
        // observers keep receiving changes.
        synchronized(contactsByUserId) {
            if (contactsByUserId.containsKey(contact.userId)) {
                contactsByUserId[contact.userId]?.setValueWithTimestamp(contact, deep, timestamp)
            } else {
                contactsByUserId[contact.userId] = ObservableValue(contact, deep, timestamp)
            }
        }
        synchronized(contactsByYunXinId) {
            if (contactsByYunXinId.containsKey(contact.yunxinId)) {
                contactsByYunXinId[contact.yunxinId]?.setValueWithTimestamp(contact, deep, timestamp)
            } else {
                contactsByYunXinId[contact.yunxinId] = ObservableValue(contact, deep, timestamp)
            }
        }
        // The change event is posted to CGApp's handler, so bus subscribers receive it there, not
        // on the compute thread that cached the contact. A null userId is sent as an empty string.
        CGApp.getHandler().post {
            EventBuses.contactBus.post(SessionToken(contact.userId ?: ""))
        }
    }

    private fun cacheDetailContact(contact: FriendInfo, insert: Boolean) {
        val deep = !insert
        // Details carry no timestamp argument here. Their expiry in tryRefreshDetailContact
        // depends only on the ObservableValue's own timestamp.
        if (detailContactsByUserId.containsKey(contact.alias)) {
            detailContactsByUserId[contact.alias]?.setValue(contact, deep)
        } else {
            detailContactsByUserId[contact.alias] = ObservableValue(contact, deep)
        }
        CGApp.getHandler().post {
            EventBuses.contactBus.post(AccountToken(contact.alias ?: ""))
        }
        // the signed-in user's own card is what the Mine tab's profile observes
        if (!contact.alias.isNullOrEmpty() && contact.alias == LoginStore.getInstance().getUid()) {
            ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().contactLiveData.postValue(contact)
        }
    }

    private fun refreshContactIfExpired(account: String, isUserId: Boolean, forceUpdate: Boolean) {
        // Shares the 180000 ms rule with tryRefreshDetailContact; Math.abs also treats timestamps
        // in the future that lie more than the window ahead as stale.
        val contact = (if (isUserId) contactsByUserId else contactsByYunXinId)[account]
        val needRefresh = contact == null || Math.abs(System.currentTimeMillis() - contact.timestamp) > cacheValidMillis
        Logger.i(logTag, "checkIfNeedRefreshContact $account, updateTime: ${contact?.timestamp ?: 0}, currentTime: ${System.currentTimeMillis()}, interval: $cacheValidMillis, forceUpdate=$forceUpdate, needRefresh=${needRefresh}")
        if (forceUpdate || needRefresh) {
            enqueueRefresh(account, isUserId)
        }
    }

    private fun enqueueDetailRefresh(uid: String) {
        // The same pending/loading dedup as enqueueRefresh, but for the per-uid detail requests,
        // with its own message code and the same 150 ms debounce.
        val newItemAdded = if (!pendingDetailIds.contains(uid) && !loadingDetailIds.contains(uid)) {
            pendingDetailIds.add(uid)
            true
        } else {
            false
        }
        if (newItemAdded) {
            handler.removeMessages(refreshDetailMsg)
            handler.sendEmptyMessageDelayed(refreshDetailMsg, 150)
        }
    }

}
