/*
 * Shows the platform coupons in a menu page. It lists the first two coupons with a row that
 * appends the rest, keeps the countdown texts ticking, and shows a subtitle tip. After the coupons
 * are inserted, maxCountDownEndTime holds the latest countdown end, and refreshCountDown updates
 * the visible rows and reposts itself on the app handler until that time passes. The list's window
 * attach listener resumes or stops this ticking, and onDetach removes both pending runnables. The
 * tip is shown on the first attach that the account flag allows and on every title tap, then
 * hidden after hideDelayMillis.
 */
package com.netease.android.cloudgame.gaming.view.presenter

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding3.RecyclerPageBinding
import app.contract.UserInfoService
import app.gameevent.GamingMenuRefreshEvent
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.resources.DrawableIds
import app.resources.ResourceIdsPrimary
import app.toast.ToastUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.service.GamingWelfareService
import com.netease.android.cloudgame.gaming.view.adapter.GamingCouponListAdapter
import com.netease.android.cloudgame.plugin.export.data.CouponItem
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class GamingMenuCouponPresenter(
    lifecycleOwner: LifecycleOwner, val binding: RecyclerPageBinding,
    private val runtimeRequest: RuntimeRequest,
) :
    AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val tag = "GamingMenuCouponPresenter"
    private lateinit var couponListAdapter: GamingCouponListAdapter
    private val maxShowCount = 2
    /**
     * How long the subtitle tip stays visible, in milliseconds.
     */
    private val hideDelayMillis = 3000L

    /**
     * Latest countdown end in epoch milliseconds, or 0 when no coupon counts down. With 0,
     * refreshCountDown updates the rows once and posts nothing.
     */
    private var maxCountDownEndTime: Long = 0

    /**
     * Kept in a field so the same instance can be removed before each repost and in onDetach.
     */
    private val hideTipRunnable = Runnable {
        if (isAttached) {
            binding.subtitleText.visibility = View.GONE
        }
    }

    private fun insertCoupons(list: List<CouponItem>) {
        Logger.d(tag, "insert coupon size: ${list.size}")
        // Shows the first maxShowCount coupons. The "more" row below appends the rest once, the
        // same way the bonus list does.
        couponListAdapter.setItems(list.take(maxShowCount))
        if (list.size > maxShowCount) {
            val moreList = list.drop(maxShowCount)
            binding.itemBinding.root.visibility = View.VISIBLE
            binding.itemBinding.root.setDebouncedClickListener {
                binding.itemBinding.root.visibility = View.GONE
                couponListAdapter.addItemsLast(moreList)
                EventBuses.globalBus.post(GamingMenuRefreshEvent())
            }
            binding.itemBinding.labelText.text = getResString(ResourceIdsPrimary.gaming_menu_more_coupon)
            binding.itemBinding.iconImage.setImageResource(DrawableIds.icon_show_more)
        } else {
            binding.itemBinding.root.visibility = View.GONE
        }

        couponListAdapter.notifyDataSetChanged()
        // endTime is multiplied by 1000 to get milliseconds. For example, countdown coupons with
        // endTime 100 and 250 give 250000. Coupons without a countdown are ignored, and an empty
        // match gives 0.
        maxCountDownEndTime = list.filter { it.hasCountDown }
            .maxOfOrNull { it.endTime * 1000 } ?: 0
        // Starts the tick loop for the new list.
        refreshCountDown()
    }

    private fun onCouponsLoaded(list: List<CouponItem>) {
        if (!isAttached) {
            return
        }
        insertCoupons(list)
    }

    private fun onCouponsFailed(code: Int, msg: String) {
        if (!isAttached) {
            return
        }
        ToastUtils.showIconToast(msg)
        Logger.w(tag, "get coupons failed, code $code, msg $msg")
    }

    /**
     * Held in a field so the handler can cancel exactly this instance.
     */
    private val refreshRunnable = Runnable {
        refreshCountDown()
    }

    private fun refreshCountDown() {
        // Relies on onAttach having set a LinearLayoutManager and a coupon adapter. Only rows that
        // are currently attached get updated.
        val layoutManager = binding.recyclerView.layoutManager as LinearLayoutManager
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i)?: continue
            val vh = binding.recyclerView.getChildViewHolder(child) as GamingCouponListAdapter.ViewHolder
            vh.updateCountDown()
        }

        val curTime = System.currentTimeMillis()
        val delayTime = maxCountDownEndTime - curTime
        // Removing the pending run before posting keeps at most one tick queued.
        CGApp.getHandler().removeCallbacks(refreshRunnable)
        // For example, if 2350 ms remain, the next run comes in 350 ms, when 2000 ms remain. Once
        // the end has passed, delayTime is 0 or less and nothing is posted, which ends the loop.
        if (delayTime > 0) {
            // wait until the next whole-second tick of the latest countdown
            val remainTime = delayTime % 1000
            Logger.i(tag, "refreshCountDownCoupon, maxCountDownEndTime $maxCountDownEndTime, delay $remainTime")
            CGApp.getHandler().postDelayed(refreshRunnable, remainTime)
        }
    }

    override fun onAttach() {
        super.onAttach()

        couponListAdapter = GamingCouponListAdapter(runtimeRequest.gameCode, context)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.itemAnimator = null
        // Added once: the view outlives a detach, and attach runs again.
        if (binding.recyclerView.itemDecorationCount == 0) {
            binding.recyclerView.addItemDecoration(
                GridSpacingItemDecoration()
                    .setSpacingInsets(0, 8.dpToPx(context), 0, 0)
            )
        }
        binding.recyclerView.adapter = couponListAdapter
        // Coupons are requested without a game code, unlike bonuses.
        ServiceLocator.get("gaming", GamingWelfareService::class.java).requestCoupons({
            onCouponsLoaded(it)
        }, { code, msg ->
            onCouponsFailed(code, msg)
        })

        // Ticking resumes when the list enters the window and stops when it leaves.
        binding.recyclerView.addOnAttachStateChangeListener(object :
            View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                refreshCountDown()
            }

            override fun onViewDetachedFromWindow(v: View) {
                CGApp.getHandler().removeCallbacks(refreshRunnable)
            }
        })

        couponListAdapter.listener = object : GamingCouponListAdapter.OnCouponClickListener {

            override fun onItemClick(item: CouponItem) {
                // An explicit mobile scene wins. Next, a pc scene or a pc game gives "pc". For
                // example, a null useScene in a "pc" game opens the pc tab.
                val paytype =
                    if (item.useScene == CouponItem.UseScene.mobile.name) {
                        "mobile"
                    } else if (item.useScene == CouponItem.UseScene.pc.name || runtimeRequest.gameType == "pc") {
                        "pc"
                    } else {
                        "mobile"
                    }

                // Opens the web pay page with the chosen pay type, and marks the origin as the
                // welfare center.
                WebViewLauncher.openFormattedUrl(
                    context, "#/pay?paytype=%s&from=%s",
                    paytype, "welfare_center"
                )

                // Null fields are sent as empty strings.
                ReportServiceHolder.service.userV2(
                    "click_coupon",
                    mapOf(
                        "game_code" to (runtimeRequest.gameCode ?: ""),
                        "coupon_id" to (item.id ?: ""),
                        "use_type" to (item.useType ?: "")
                    )
                )
            }

        }

        // When saveAccountFlag returns true for this key, the tip is shown for hideDelayMillis and
        // the key is then saved as false.
        if (ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(AccountKey.FIRST_SHOW_PLATFORM_COUPON_TIP, true)) {
            binding.subtitleText.visibility = View.VISIBLE
            // Removing any pending hide before posting restarts the 3-second timer instead of
            // letting an older hide cut it short.
            CGApp.getHandler().removeCallbacks(hideTipRunnable)
            CGApp.getHandler().postDelayed(hideTipRunnable, hideDelayMillis)
            ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(AccountKey.FIRST_SHOW_PLATFORM_COUPON_TIP, false)
        }

        // A title tap always shows the tip again for 3 s and clears the first-show flag.
        binding.titleText.setDebouncedClickListener {
            ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(AccountKey.FIRST_SHOW_PLATFORM_COUPON_TIP, false)
            binding.subtitleText.visibility = View.VISIBLE
            CGApp.getHandler().removeCallbacks(hideTipRunnable)
            CGApp.getHandler().postDelayed(hideTipRunnable, hideDelayMillis)
        }
    }

    /**
     * Cancels both pending runnables, so no tick or hide runs for a detached presenter.
     */
    override fun onDetach() {
        super.onDetach()
        CGApp.getHandler().removeCallbacks(refreshRunnable)
        CGApp.getHandler().removeCallbacks(hideTipRunnable)
    }
}
