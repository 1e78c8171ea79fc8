/*
 * Drives a paging banner of pendants for one page. load() asks the "banner" PendantApi for the
 * page's list, and onPendantsLoaded fills a PendantAdapter, shows or hides the root view, and
 * tells the callback whether the list came back empty. pause() and resume() toggle auto-switching.
 * They store the choice in autoSwitch, so a pager created by a later load starts in the right
 * mode. Item clicks go back to PendantApi.clickPendant.
 */
package com.netease.android.cloudgame.plugin.banner

import android.content.Context
import android.view.View

import app.contract.PendantApi
import app.res2.ServiceLocator

import banner.views.PagerBannerBinding

import com.netease.android.cloudgame.plugin.banner.adapter.PendantAdapter
import com.netease.android.cloudgame.plugin.export.data.Pendant
import com.netease.android.cloudgame.plugin.export.data.PendantList
import com.netease.android.cloudgame.utils.ParamCallback

class PendantBannerController(
    val context: Context,
    private val pageId: String,
    private val binding: PagerBannerBinding,
    private val callback: ParamCallback<Boolean>?,
): PendantAdapter.OnItemClickListener {

    private var adapter: PendantAdapter? = null
    private var lastPendantIds: String? = null
    /**
     * True only after a non-empty list has been loaded, which is also when the adapter exists.
     */
    private var hasItems: Boolean = false
    private var autoSwitch: Boolean = true

    private fun onPendantsLoaded(list: PendantList?) {
        val list = list?.pendants ?: emptyList()
        // The ids joined by commas act as a change key. For example, ids 3 and 7 give "3,7". An
        // empty or null list gives "", which differs from the initial null, so the first empty
        // result still hides the view and calls the callback.
        val pendantIds = list.map { it.id }.joinToString(",")
        // Skip the update when the same pendants were already shown
        if (pendantIds == lastPendantIds) {
            return
        }
        lastPendantIds = pendantIds
        hasItems = list.isNotEmpty()
        if (hasItems) {
            if (adapter == null) {
                adapter = PendantAdapter().apply {
                    setData(list)
                    setOnItemClickListener(this@PendantBannerController)
                }
                binding.pager.adapter = adapter
                binding.pagerWrapper.setAutoSwitch(autoSwitch)
                // The switch interval comes only from the first pendant's delay, taken as seconds.
                // A delay of 5 gives 5000 ms. It is set only when the adapter is first created, so
                // later lists do not change it.
                binding.pagerWrapper.setSwitchInterval(list[0].delay * 1000L)
            } else {
                adapter?.setData(list)
                adapter?.notifyDataSetChanged()
            }
            binding.root.visibility = View.VISIBLE
        } else {
            binding.root.visibility = View.GONE
        }
        // Passes true when there are no pendants, the case where the banner was just hidden.
        callback?.call(!hasItems)
    }

    override fun onPendantClick(position: Int, pendant: Pendant) {
        ServiceLocator.get("banner", PendantApi::class.java).clickPendant(context, pendant, null)
    }

    fun resume() {
        autoSwitch = true
        // Before any items have loaded, only the flag is stored; it is applied when the adapter is
        // created.
        if (hasItems) {
            binding.pagerWrapper.setAutoSwitch(true)
        }
    }

    fun pause() {
        autoSwitch = false
        if (hasItems) {
            binding.pagerWrapper.setAutoSwitch(false)
        }
    }

    fun load() {
        val api = ServiceLocator.get("banner", PendantApi::class.java)
        api.getPendantList(pageId) {
            onPendantsLoaded(it)
        }
    }
}
