/*
 * Wraps a CreativeWorkshopListPresenter built on the binding's workshop list and forwards attach,
 * detach, switch-in and switch-out calls to it. While attached, it listens on the global event
 * bus. Whenever the main UI moves to any page other than LIVE, it flags the inner list as needing
 * a refresh.
 */
package com.netease.android.cloudgame.presenter

import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.plugin.creativeworkshop.presenter.CreativeWorkshopListPresenter
import logging.Logger
import app.event.PageChangedEvent
import app.ui.binding2.CreativeWorkshopBinding

class LiveCreativeWorkshopPresenter(lifecycleOwner: LifecycleOwner, binding: CreativeWorkshopBinding)
    : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val creativeWorkshopPresenter = CreativeWorkshopListPresenter(lifecycleOwner, binding.workshopList)

    override fun onAttach() {
        Logger.info("LiveCreativeWorkshopPresenter", "onAttach")
        super.onAttach()
        // Pairs with the unregister in onDetach, so page-change events arrive only while this
        // presenter is attached.
        EventBuses.globalBus.register(this)
        creativeWorkshopPresenter.onAttach()
    }

    override fun onDetach() {
        Logger.info("LiveCreativeWorkshopPresenter", "onDetach")
        super.onDetach()
        EventBuses.globalBus.unregister(this)
        creativeWorkshopPresenter.onDetach()
    }

    @Subscribe("MainUIPageChange")
    fun on(event: PageChangedEvent) {
        // A change to LIVE itself leaves the flag alone; only switching to some other page sets
        // it.
        if (event.fragmentId != AbstractMainUIFragment.FragmentId.LIVE) {
            creativeWorkshopPresenter.markNeedsRefresh()
        }
    }

    fun onSwitchIn() {
        Logger.info("LiveCreativeWorkshopPresenter", "onSwitchIn")
        creativeWorkshopPresenter.onSwitchIn()
    }

    fun onSwitchOut() {
        Logger.info("LiveCreativeWorkshopPresenter", "onSwitchOut")
        creativeWorkshopPresenter.onSwitchOut()
    }

}
