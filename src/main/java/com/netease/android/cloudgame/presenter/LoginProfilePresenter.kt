/*
 * Fills the logged-in profile header from two observed account sources. User info drives the
 * avatar, nickname, badges, level, phone and the growth, broadcast and group counters. Contact
 * info drives the follow and fans counters. onAttach subscribes both observers and a push
 * listener, and onDetach removes the same instances, so the two must stay paired. Null updates are
 * dropped before any view is touched. A growth-value push only shows the growth dot, and clicking
 * the growth entry hides it again.
 */
package com.netease.android.cloudgame.presenter

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.netease.android.cloudgame.api.push.data.ResponseGrowthValueUpdate
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.ContactApi
import app.contract.DataListener
import app.contract.UserInfoService
import app.ui.binding2.UserInfoBinding
import app.device.CustomizeSettingsConfig
import app.device.DeviceBrandList
import logging.Logger
import app.report.ReportServiceHolder
import router.Router
import app.res2.ServiceLocator

class LoginProfilePresenter(lifecycleOwner: LifecycleOwner, private val binding: UserInfoBinding):
    AbstractViewPresenter(lifecycleOwner, binding.root), DataListener {

    private val tag = "LoginProfilePresenter"

    /**
     * Held as a field so onDetach can remove the same observer instance that onAttach registered;
     * a new lambda there would not match it.
     */
    private val userInfoObserver = Observer<UserInfoResponse?> {
        onUserInfoUpdate(it)
    }
    private val contactObserver = Observer<FriendInfo?> {
        onContactUpdate(it)
    }

    // Below 1000 as is, below 10000 in thousands ("k"), otherwise in ten-thousands ("w")
    private fun formatCount(count: Int) : String {
        // For example, 999 gives "999", 1500 gives "1.5k" and 25000 gives "2.5w"; values get one
        // decimal, so 10000 shows as "1.0w".
        return when {
            count < 1000 -> {
                count.toString()
            }
            count < 10000 -> {
                String.format("%.1fk", count.toFloat() / 1000)
            }
            else -> {
                String.format("%.1fw", count.toFloat() / 10000)
            }
        }
    }

    /**
     * Runs on every non-null contact update; setting the fans click listener again replaces the
     * previous one rather than adding a second.
     */
    private fun onContactUpdated(info: FriendInfo) {
        binding.followCount.title.text = getResString(com.netease.android.cloudpc.R.string.account_follow)
        binding.followCount.count.text = formatCount(info.followCount)

        binding.fansCount.title.text = getResString(com.netease.android.cloudpc.R.string.account_fans)
        binding.fansCount.count.text = formatCount(info.fansCount)
        binding.fansCount.root.setDebouncedClickListener {
            // Navigation needs an Activity; when the view's context yields none, the tap does
            // nothing.
            context.getActivity()?.let {
                val url =
                    String.format("${ApiUrls.webBaseUrl}#/followers")
                Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                    .withString("Url", url).navigation(it)
            }

        }

    }

    private fun onUserInfoUpdated(response: UserInfoResponse) {
        // Listeners and views are rebound on each user-info update, so the avatar and nickname
        // follow the latest userId.
        binding.avatar.loadAccount(response.userId)
        binding.avatar.setDebouncedClickListener {
            context.getActivity()?.let {
                val url =
                    String.format("${ApiUrls.webBaseUrl}#/userinfo")
                Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                    .withString("Url", url).navigation(it)
            }
        }

        binding.nickname.bindNicknameCached(response.userId, -1)

        ServiceLocator.get("account", ContactApi::class.java).bindAvatarViews(
            response.userId,
            binding.medalContainer,
            binding.vipFlag,
            null,
            binding.ultimateVipFlag
        )
        // The potential-user flag and level come from UserInfoService, not the response, so they
        // reflect that service's state at the time of this update.
        binding.potentialFlag.visibility =
            if (ServiceLocator.getService(UserInfoService::class.java).isPotentialUser) View.VISIBLE else View.GONE

        binding.userLevel.level =
            ServiceLocator.getService(UserInfoService::class.java).userStatus
        binding.pcPayUserFlag.visibility = if (response.isPcPayUser) View.VISIBLE else View.GONE
        // The phone is shown only for a non-VIP user whose level is 0; isVip false with level 0
        // shows it, while level 2 hides it. The level is read back from the view set just above.
        if (response.isVip || binding.userLevel.level != 0) {
            binding.phoneNumber.visibility = View.GONE
        } else {
            binding.phoneNumber.text = response.phone
            binding.phoneNumber.visibility = View.VISIBLE
        }

        binding.growthCount.title.text = getResString(com.netease.android.cloudpc.R.string.growth_value)
        binding.growthCount.count.text = formatCount(response.growthValue)

        val growthEnterLayout = binding.growthCount.root
        // When the check passes the growth entry is hidden, but its click listener is still
        // attached below.
        if (CustomizeSettingsConfig.alwaysAllowed(
                "limit_mobilegame_show",
                "gamelist_new",
                DeviceBrandList.INSTANCE.brandListSecondary)) {
            growthEnterLayout.visibility = View.GONE
        }
        growthEnterLayout.setDebouncedClickListener {
            // Hiding the dot here undoes what a growth push set in onDataUpdate.
            binding.growthCount.dot.visibility = View.GONE
            WebViewLauncher.openFormattedUrl(growthEnterLayout.context, "#/growth")
            ReportServiceHolder.getService().userV2("growth_enter_center")
        }

        binding.broadcastCount.title.text = getResString(com.netease.android.cloudpc.R.string.account_broadcast)
        binding.broadcastCount.count.text = formatCount(response.broadcastCount)

        binding.groupCount.title.text = getResString(com.netease.android.cloudpc.R.string.account_group)
        binding.groupCount.count.text = formatCount(response.joinedGroupNum)
    }

    private fun onUserInfoUpdate(response: UserInfoResponse?) {
        response ?: return
        Logger.info(tag, "onUserInfoUpdate")

        onUserInfoUpdated(response)
    }

    private fun onContactUpdate(info: FriendInfo?) {
        info ?: return
        Logger.info(tag, "onContactUpdate")

        onContactUpdated(info)
    }

    /**
     * Only a ResponseGrowthValueUpdate payload has an effect; other push types are logged and
     * ignored.
     */
    override fun onDataUpdate(data: Any?, type: String?) {
        data ?: return
        Logger.info(tag, "onMsg $type")
        if (data is ResponseGrowthValueUpdate) {
            binding.growthCount.dot.visibility = View.VISIBLE
        }
    }

    override fun onAttach() {
        super.onAttach()
        ServiceLocator.get("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData
            .observe(lifecycleOwner, userInfoObserver)
        ServiceLocator.get("account", IAccountService::class.java).getUserInfoViewModel().contactLiveData
            .observe(lifecycleOwner, contactObserver)
        ServiceLocator.get("push", IUIPushService::class.java).addListener(this)
        // Room privilege history is always hidden in this header.
        binding.roomPrivilegeHistory.visibility = View.GONE
        binding.editIcon.setDebouncedClickListener {
            // Unlike the avatar click, this navigates with the plain context and also reports an
            // edit_enter event.
            val url =
                String.format("${ApiUrls.webBaseUrl}#/userinfo")
            Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                .withString("Url", url).navigation(context)
            ReportServiceHolder.getService().userV2("edit_enter")
        }
    }

    /**
     * Mirrors onAttach, removing both LiveData observers and the push listener.
     */
    override fun onDetach() {
        super.onDetach()
        ServiceLocator.get("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData
            .removeObserver(userInfoObserver)
        ServiceLocator.get("account", IAccountService::class.java).getUserInfoViewModel().contactLiveData
            .removeObserver(contactObserver)
        ServiceLocator.get("push", IUIPushService::class.java).removeListener(this)
    }
}
