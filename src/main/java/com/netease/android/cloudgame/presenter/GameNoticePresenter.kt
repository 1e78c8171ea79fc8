/*
 * Shows home notices from a ViewStub as text lines that a ViewSwitcher cycles through, loading
 * them on switchIn and starting or stopping the cycling on resume, stop, switchIn and switchOut.
 * switchIn uses a list cached in HomeDataManager once, clearing it, and otherwise requests one
 * from the "game" service; both paths end in successFunc. As with the banner, lastSuccessTime
 * limits loads to one per 300000 ms. onShow, onDetach and errors reset it to 0, and hasDataShow
 * keeps earlier notices visible when a later load fails.
 */
package com.netease.android.cloudgame.presenter

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import gameapi.GameModuleApi
import app.res2.ServiceLocator
import app.ui.binding2.NoticeLayoutBinding
import com.netease.android.cloudgame.HomeDataManager
import com.netease.android.cloudgame.api.game.model.GameNoticeList
import com.netease.android.cloudgame.commonui.view.AutoSwitcher
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import logging.Logger
import kotlin.math.abs

class GameNoticePresenter(lifecycleOwner: LifecycleOwner, private val viewStub: ViewStub) : AbstractViewPresenter(lifecycleOwner, viewStub),
    LifecycleObserver,
    LifecycleListener {
    /**
     * Set in the inflate listener; reading it before the stub inflates would throw.
     */
    private lateinit var viewBinding: NoticeLayoutBinding
    /**
     * Null until inflation, so start and stop calls before that do nothing.
     */
    private var noticeView: GameNoticePresenter.NoticeSwitcher? = null
    private var noticeList: List<Any>? = null
    private var lastSuccessTime: Long = 0L
    private var hasDataShow = false
    private val logTag = "GameNoticePresenter"

    init {
        viewStub.setOnInflateListener { _, inflated ->
            viewBinding = NoticeLayoutBinding.bind(inflated)
            // The inflated root is used as the ViewSwitcher that NoticeSwitcher drives.
            noticeView = NoticeSwitcher(viewBinding.root)
        }
    }

    private fun invokeCallback(callback: (GameNoticeList) -> Unit, data: GameNoticeList) {
        callback(data)
    }

    private fun onLoadError(code: Int, error: String?) {
        // Hides the stub only if no notices have been shown since the last detach.
        if (!hasDataShow) {
            viewStub.visibility = View.GONE
        }
        // Zero forces the next switchIn past the elapsed check, so the request is retried.
        lastSuccessTime = 0L
        Logger.debug(logTag, "lastSuccessTime force = ${lastSuccessTime}")
    }

    fun switchOut() {
        Logger.info(logTag, "onSwitchOut")

        noticeView?.stop()
    }

    override fun onShow() {
        lastSuccessTime = 0L
        Logger.debug(logTag, "lastSuccessTime force = ${lastSuccessTime}")
    }

    override fun onAttach() {
        super.onAttach()
        lifecycleOwner.lifecycle.addObserver(this)
        LifecycleBinder.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        lifecycleOwner.lifecycle.removeObserver(this)
        LifecycleBinder.unregister(this)

        lastSuccessTime = 0L
        hasDataShow = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.info(logTag, "onResume")
        // Cycling restarts with 5000 ms on every resume, matching the value passed in switchIn and
        // after a load.
        noticeView?.start(5000L)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Logger.info(logTag, "onStop")
        noticeView?.stop()
    }

    fun switchIn() {
        noticeView?.start(5000L)

        // 5 * 60_000 is 300000 ms; for example, 299000 ms after a load no refresh happens, but at
        // 301000 ms it does.
        val needRefresh = abs(System.currentTimeMillis() - lastSuccessTime) > 5 * 60_000L
        Logger.info(
            logTag,
            "onSwitchIn, needRefresh needRefresh = $needRefresh, lastSuccessTime = $lastSuccessTime, hasDataShow = $hasDataShow"
        )
        if (!needRefresh) {
            return
        }
        val successFunc = { data: GameNoticeList ->
            if (isAttached) {
                noticeList = data.noticeList
                if (!noticeList.isNullOrEmpty()) {
                    hasDataShow = true
                    viewStub?.visibility = View.VISIBLE
                    // The field was just set and checked non-empty, so the !! holds here.
                    noticeView?.setItems(noticeList!!)
                    noticeView?.start(5000L)
                    lastSuccessTime = System.currentTimeMillis()
                } else {
                    hasDataShow = false
                    viewStub?.visibility = View.GONE

                    // This branch also records the time, so an empty result suppresses refetching
                    // for five minutes.
                    lastSuccessTime = System.currentTimeMillis()
                    Logger.debug(logTag, "lastSuccessTime force = ${lastSuccessTime}")
                }
            }
        }

        // This local shadows the noticeList field; it holds the cached GameNoticeList, not its
        // items.
        val noticeList = HomeDataManager.getNoticeList()
        if (noticeList != null) {
            // Cleared before use so the cached result is applied only once.
            HomeDataManager.setNoticeList(null)
            successFunc(noticeList)
        } else {
            ServiceLocator.getService("game", GameModuleApi::class.java)
                .requestGameNotice(
                    { list: GameNoticeList -> invokeCallback(successFunc, list) },
                    { code: Int, msg: String? ->
                        onLoadError(
                            code,
                            msg
                        )
                    })
        }
    }

    companion object

    /** Shows the notices one after another as text lines. */
    class NoticeSwitcher(private val switcher: ViewSwitcher) : AutoSwitcher<Any?>(switcher, false) {
        /**
         * Creates a new plain TextView in the switcher's context for each view the AutoSwitcher
         * requests.
         */
        override fun createView(): View = TextView(switcher.context)

        override fun bindView(view: View, item: Any?) {
            (view as TextView).text = item?.toString()
        }
    }
}
