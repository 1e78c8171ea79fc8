/*
 * Keeps a list of control requests for one request id in step with the cache database. A caller
 * sets requestId and calls loadRequests for the first fill. After attach registers the presenter
 * for the "cache" database, each change to table_livegame_control_request reloads the rows and
 * replaces the list through setData. Items are matched only by accountId.
 */
package com.netease.android.cloudgame.plugin.livegame.presenter

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.db.AbstractDataBase
import com.netease.android.cloudgame.plugin.livegame.db.ControlRequestTable
import com.netease.android.cloudgame.presenter.AbstractListDataPresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty
import database.DataBaseRegistry
import database.DatabaseCallback
import logging.Logger
import app.account.model.ControlRequest
import app.res2.ServiceLocator

/**
 * Presenter for the list of control requests, loaded from the control request table of the cache database
 */
class ControlRequestPresenter : AbstractListDataPresenter<ControlRequest?>(),
    DatabaseCallback {

    private val tag = "ControlRequestPresenter"

    /**
     * Must be set before loadRequests or a table change can load anything; while it is null or
     * empty, both paths return without touching the list.
     */
    var requestId: String? = null

    fun loadRequests() {
        if (TextUtils.isEmpty(requestId)) {
            return
        }
        val controlRequest =
            ServiceLocator.get("livegame", ControlRequestTable::class.java)
                .repository
        // When the repository is null, requests is null and the current data is kept as it is.
        val requests = controlRequest?.getRequests(requestId!!)
        Logger.debug(tag, "request size ${requests?.size}")
        requests?.let { setData(it) }
    }

    override fun onTablesChanged(base: AbstractDataBase, tables: Set<String>) {
        val ret = base.databaseName
        Logger.debug(tag, "tables $tables changed, dataBase [$ret]")
        // Changes to other tables of the same database are only logged.
        if (tables.contains("table_livegame_control_request")) {
            // load requests
            if (TextUtils.isEmpty(requestId)) {
                return
            }
            val controlRequest =
                ServiceLocator.get("livegame", ControlRequestTable::class.java).repository
            val requests = controlRequest?.getRequests(requestId!!)
            requests?.let { setData(it) }
        }
    }

    override fun onOpen(base: AbstractDataBase) {
        val ret = base.databaseName
        Logger.debug(tag, "dataBase [$ret] open")
    }

    override fun onClose(base: AbstractDataBase) {
        val ret = base.databaseName
        Logger.debug(tag, "dataBase [$ret] closed")
    }

    override fun attach(owner: LifecycleOwner) {
        super.attach(owner)
        // Table change callbacks begin only after this registration; detach undoes it.
        DataBaseRegistry.register("cache", this)
    }

    override fun detach() {
        Logger.debug(tag, "onDetach")
        super.detach()
        DataBaseRegistry.unregister(this)
    }

    override fun isItemSame(a: ControlRequest?, b: ControlRequest?): Boolean {
        return isContentSame(a, b)
    }

    override fun isContentSame(a: ControlRequest?, b: ControlRequest?): Boolean {
        // Compares only accountId through equalsNonEmpty, and isItemSame reuses this, so item
        // identity and content equality follow the same rule.
        return equalsNonEmpty(a?.accountId, b?.accountId)
    }

}
