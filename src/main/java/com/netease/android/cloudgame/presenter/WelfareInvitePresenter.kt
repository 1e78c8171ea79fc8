/*
 * Drives the invite-reward card on the welfare page. When the page is switched in and a refresh is
 * pending, it fetches the logged-in user's invite count and, for a positive count, the award list.
 * It then fills the card with a highlighted tip and up to four award rows, or shows the cover when
 * the count is not positive. needRefresh is the shared state: onShow and page changes to any other
 * tab set it, and onSwitchIn clears it before fetching, so repeated switch-ins fetch once per
 * refresh. onAttach wires the title and button to the invite jump and registers with the event bus
 * and LifecycleBinder, and onDetach undoes both registrations.
 */
package com.netease.android.cloudgame.presenter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.activityresult.ApplicationHolder
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.event.PageChangedEvent
import app.login.LoginStore
import app.res2.ServiceLocator
import broadcast.item.BroadcastItemBinding
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.UrlConstants
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R
import router.Router
import invitedata.InviteAward
import invitehttp.InviteService
import logging.Logger

class WelfareInvitePresenter(lifecycleOwner: LifecycleOwner, private val binding: BroadcastItemBinding) : AbstractViewPresenter(lifecycleOwner, binding.rootView), LifecycleListener {

    private val tag = "WelfareInvitePresenter"

    /**
     * Starts true so the first onSwitchIn fetches; onSwitchIn clears it, and onShow or a page
     * change away from the welfare tab raises it again.
     */
    private var needRefresh = true

    /**
     * A count of zero or less skips the award request and goes straight to the empty state. The
     * async callback drops its result if the presenter has detached in the meantime, so awards are
     * never applied to a detached card.
     */
    private fun updateInviteAwards(inviteCount: Int) {
        if (inviteCount > 0) {
            ServiceLocator.get("invite", InviteService::class.java).getInviteAwards {
                if (!isAttached()) {
                    return@getInviteAwards
                }
                showInviteAwards(inviteCount, it)
            }
        } else {
            showInviteAwards(0, listOf())
        }
    }

    private fun showInviteAwards(inviteCount: Int, awards: List<InviteAward>) {
        Logger.d(tag, "onInviteAwardsUpdate, inviteCount $inviteCount, awards ${awards.size}")
        if (inviteCount > 0) {
            // Awards with an amount of zero or less are filtered out. The rest are capped at four
            // rows below, so six valid awards yield four rows.
            val validAwards = mutableListOf<InviteAward>()
            awards.forEach {
                if (it.amount > 0) {
                    validAwards.add(it)
                }
            }
            binding.cover.visibility = View.GONE
            binding.subtitleText.visibility = View.VISIBLE
            // Old rows are cleared first so that each refresh replaces the award rows instead of
            // appending to them.
            binding.container.removeAllViews()
            binding.container.visibility = View.VISIBLE

            // highlight the invite count inside the tip text
            val inviteCountText = formatResString(R.string.invite_award_tip, inviteCount)
            val inviteCountSpan = SpannableStringBuilder(inviteCountText)
            // Finds the first occurrence of the count's digits in the formatted tip and spans
            // exactly that many characters. For a count of 12, two characters from startIdx are
            // coloured green and sized 18dp.
            val startIdx = inviteCountText.indexOf(inviteCount.toString())
            inviteCountSpan.setSpan(ForegroundColorSpan(getColor2(R.color.cloud_game_green)), startIdx, startIdx + inviteCount.toString().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            inviteCountSpan.setSpan(AbsoluteSizeSpan(dpToPx(18)), startIdx, startIdx + inviteCount.toString().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            binding.subtitleText.text = inviteCountSpan

            for (item in validAwards.take(4)) {
                val view = LayoutInflater.from(context).inflate(R.layout.invite_award_item, null, false)
                view.findViewById<TextView>(R.id.award_title)!!.text = item.title
                view.findViewById<TextView>(R.id.award_number)!!.text = item.number
                binding.container.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        } else {
            // INVISIBLE rather than GONE keeps the subtitle's space in the layout while the cover
            // is shown.
            binding.subtitleText.visibility = View.INVISIBLE
            binding.container.visibility = View.GONE
            binding.cover.visibility = View.VISIBLE
        }
    }

    /**
     * Both branches run only inside verifyLogin's callback. A configured activity URL is opened
     * through the plugin link service; otherwise an invite code is requested and, only if it is
     * non-empty, formatted into the invite URL and opened in the full-screen web view. The report
     * call sits outside the callback, so it is sent on every click whatever the login outcome.
     */
    private fun jumpInvite(context: Context) {
        val url = CustomizeSettings.getString("invite_new_user_activity", "activity_url")
        ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
            if (!url.isNullOrEmpty()) {
                ServiceLocator.get(IPluginLink::class.java).openLink(context, url)
            } else {
                val accountService = ServiceLocator.get("account", AccountHttpService::class.java)
                accountService.requestInviteCode {
                    if (it.isNotEmpty()) {
                        Router.getInstance()
                            .build("/libgaming/WebViewFullScreenActivity")
                            .withString("Url", String.format(UrlConstants.getInviteFormat(), it))
                            .navigation(context)
                    }
                }
            }
        }
        ApplicationHolder.getReportService().userV2("cgbonusshare")
    }

    /**
     * Any show marks the data stale so the next switch-in refetches.
     */
    override fun onShow() {
        needRefresh = true
    }

    override fun onAttach() {
        super.onAttach()
        EventBuses.globalBus.register(this)
        binding.titleText.setDebouncedClickListener { jumpInvite(it.context) }
        binding.actionButton.setDebouncedClickListener { jumpInvite(it.context) }
        LifecycleBinder.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)
        LifecycleBinder.unregister(this)
    }

    /**
     * Switching to any page other than the welfare tab marks the card stale, so returning to the
     * tab triggers a refresh.
     */
    @Subscribe("MainUIPageChange")
    fun on(event: PageChangedEvent) {
        if (event.fragmentId != AbstractMainUIFragment.FragmentId.WELFARE) {
            needRefresh = true
        }
    }

    fun onSwitchIn() {
        Logger.d(tag, "onSwitchIn, needRefresh $needRefresh")
        if (!needRefresh) return

        // The flag is cleared before the login check, so a logged-out switch-in also uses up the
        // refresh. No fetch happens again until the next onShow or page change.
        needRefresh = false
        if (!LoginStore.getInstance().isLoggedIn()) {
            return
        }
        ServiceLocator.get("invite", InviteService::class.java).getInviteCount {
            updateInviteAwards(it.toInt())
        }
    }

    /**
     * Only logs; needRefresh keeps whatever value it has.
     */
    fun onSwitchOut() {
        Logger.d(tag, "onSwitchOut")
    }
}
