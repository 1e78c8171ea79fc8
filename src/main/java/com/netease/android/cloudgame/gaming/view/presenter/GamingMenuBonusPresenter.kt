/*
 * Shows the current game's bonus offers in a menu page. On attach it builds a fresh adapter, sets
 * up the RecyclerView, requests bonuses from GamingWelfareService and sets the item click
 * listener. Results go through onBonusesLoaded to insertBonuses, which lists the first
 * maxShowCount items and, when there are more, shows a row that appends the rest when tapped.
 * Failures show a toast and are logged. Both callbacks do nothing once the presenter is detached,
 * and the adapter field can only be used after onAttach has run.
 */
package com.netease.android.cloudgame.gaming.view.presenter

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding3.RecyclerPageBinding
import app.gameevent.GamingMenuRefreshEvent
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.resources.DrawableIds
import app.resources.ResourceIdsPrimary
import app.toast.ToastUtils
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.data.GamingBonuses
import com.netease.android.cloudgame.gaming.service.GamingWelfareService
import com.netease.android.cloudgame.gaming.view.adapter.GamingBonusListAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class GamingMenuBonusPresenter(
    lifecycleOwner: LifecycleOwner, val binding: RecyclerPageBinding,
    private val runtimeRequest: RuntimeRequest,
) :
    AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val tag = "GamingMenuBonusPresenter"
    private lateinit var bonusListAdapter: GamingBonusListAdapter
    /**
     * Number of bonuses listed before the "more" row is tapped. For example, 5 bonuses show 2 at
     * first, and the tap appends the other 3.
     */
    private val maxShowCount = 2

    private fun insertBonuses(list: List<GamingBonuses>) {
        Logger.d(tag, "insert bonus size: ${list.size}")
        // Replaces the adapter contents, so a repeated load never stacks onto the old items.
        bonusListAdapter.setItems(list.take(maxShowCount))
        if (list.size > maxShowCount) {
            val moreList = list.drop(maxShowCount)
            binding.itemBinding.root.visibility = View.VISIBLE
            // The listener captures moreList. Hiding the row on the tap removes the only way to
            // append the same items a second time. The posted event tells listeners that the list
            // has grown.
            binding.itemBinding.root.setDebouncedClickListener {
                binding.itemBinding.root.visibility = View.GONE
                bonusListAdapter.addItemsLast(moreList)
                EventBuses.globalBus.post(GamingMenuRefreshEvent())
            }
            binding.itemBinding.labelText.text = getResString(ResourceIdsPrimary.gaming_menu_more_bonus)
            binding.itemBinding.iconImage.setImageResource(DrawableIds.icon_show_more)

        } else {
            // With 2 or fewer bonuses, this also hides a row left visible from an earlier attach,
            // because the binding outlives a detach.
            binding.itemBinding.root.visibility = View.GONE
        }

        bonusListAdapter.notifyDataSetChanged()
    }

    private fun onBonusesLoaded(list: List<GamingBonuses>) {
        // The request can answer after detach. In that case the result is dropped so the views are
        // not touched.
        if (!isAttached) {
            return
        }
        insertBonuses(list)
    }

    private fun onBonusesFailed(code: Int, msg: String) {
        if (!isAttached) {
            return
        }
        ToastUtils.showIconToast(msg)
        Logger.w(tag, "get bonus failed, code $code, msg $msg")
    }

    override fun onAttach() {
        super.onAttach()

        // The adapter is created anew on each attach, so the lateinit field is ready before any
        // load callback can use it.
        bonusListAdapter = GamingBonusListAdapter(runtimeRequest.gameCode, context)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.itemAnimator = null
        // Added once: the view outlives a detach, and attach runs again.
        if (binding.recyclerView.itemDecorationCount == 0) {
            binding.recyclerView.addItemDecoration(
                GridSpacingItemDecoration()
                    .setSpacingInsets(0, 8.dpToPx(context), 0, 0)
            )
        }
        binding.recyclerView.adapter = bonusListAdapter
        // Success and failure are both routed through the isAttached guards above.
        ServiceLocator.get("gaming", GamingWelfareService::class.java)
            .requestBonuses(runtimeRequest.gameCode,
                {
                    onBonusesLoaded(it)
                }, { code, msg ->
                    onBonusesFailed(code, msg)
                })


        bonusListAdapter.listener = object : GamingBonusListAdapter.OnBonusClickListener {
            override fun onItemClick(bonuses: GamingBonuses) {
                // A bonus without recharge data does nothing on click, and no report is sent for
                // it.
                val recharge = bonuses.recharge ?: return

                // Only a game type of exactly "pc" gives "pc". Any other value, including null,
                // gives "mobile".
                val paytype = if (runtimeRequest.gameType == "pc") {
                    "pc"
                } else {
                    "mobile"
                }
                // Opens the in-app pay page with the recharge's tab and id, and marks the origin
                // as "run".
                LinkOpener.open(context, "cloudgaming://showpay?paytype=${paytype}&tab=${recharge.payH5Tab}&from=run&rechargeid=${recharge.id}")

                // Null ids are sent as empty strings, so every key is always present in the
                // report.
                ReportServiceHolder.service.userV2(
                    "click_vip_bonus",
                    mapOf(
                        "game_code" to (runtimeRequest.gameCode ?: ""),
                        "activity_id" to (bonuses.activityId ?: ""),
                        "recharge_id" to (recharge.id ?: "")
                    )
                )
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
    }
}
