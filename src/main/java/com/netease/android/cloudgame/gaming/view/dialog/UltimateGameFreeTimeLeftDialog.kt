/*
 * Shows a dialog for a limited-time trial of a high-spec game, with its name, its icon, the
 * remaining high-spec time and a purchase tip that differs for VIP accounts. A response passed to
 * the constructor is rendered at once; otherwise onCreate requests it, and updateView renders when
 * the request succeeds or fails. The primary button dismisses the dialog and then calls
 * closeCallback. updateView is open and binding protected, so subclasses can change the rendering.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import app.binding3.GameRecordBinding
import app.contract.UserInfoService
import app.res2.ServiceLocator
import app.resources.ColorRes
import app.resources.LayoutRes
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setCornerRadius
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger

open class UltimateGameFreeTimeLeftDialog(activity: Activity?,
    private val gameInfo: GameInfo,
    private val gameName: String,
    remainResp: TrialGameRemainResp? // 已经有请求过，就传递进来，不需要再次请求
) : BaseDialog2(activity) {
    protected lateinit var binding: GameRecordBinding

    var closeCallback: Callback? = null

    /**
     * Callers can read it, but only the constructor and the fetch callbacks set it.
     */
    var remainResp: TrialGameRemainResp? = remainResp
        private set

    init {
        setContentLayout(LayoutRes.ultimateGameFreeTimeLeft)
    }

    private class FreeTimeRemainRequest(url: String) : SimpleHttp.GetRequest<TrialGameRemainResp>(url)

    private fun onRemainLoaded(resp: TrialGameRemainResp?) {
        remainResp = resp
        updateView()
    }

    private fun onRemainFailed(code: Int, msg: String?) {
        Logger.w(
            "UltimateGameFreeTimeLeftDialog",
            "getTrialGameRemain, code:${code}, msg:${msg}"
        )
        // updateView still runs with a null response here and shows the remaining time as 0.
        remainResp = null
        updateView()
    }

    /**
     * Reads binding, so it is only valid after onCreate.
     */
    protected open fun updateView() {
        binding.statusText.setText(gameInfo.name)

        binding.containerLayout.updateLayoutParams<ViewGroup.LayoutParams> {
            height = dpToPx(90)
        }
        binding.containerLayout.setCornerRadius(dpToPx(20).toFloat())
        // Falls back to the cover image when the icon is null or empty.
        val iconPath =
            if (gameInfo.icon.isNullOrEmpty() == true) gameInfo.cover else gameInfo.icon
        ImageLoader.glideLoader.displayUrlWithPlaceholder(
            this.context,
            binding.iconImage,
            iconPath,
            ColorRes.imagePlaceholder,
        )

        // isMobileVip comes from saveAccountFlag called with the IS_VIP key and false.
        // isMobileFree is null while the user-info LiveData holds no value.
        val isMobileVip = ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(AccountKey.IS_VIP, false)
        val isMobileFree =
            ServiceLocator.getService("account", IAccountService::class.java).userInfoViewModel.userInfoLiveData.value?.isMobileFree()
        Logger.i(
            "UltimateGameFreeTimeLeftDialog",
            "isMobileVip $isMobileVip, isMobileFree $isMobileFree"
        )

        // For VIP users the purchase phrase is wrapped in a green font tag, and for others it
        // stays plain; the string is parsed as HTML below.
        val tipsText = "高配效果游戏，${if (isMobileVip) "<font color=\"#03C47E\">需额外购买${gameName}</font>游玩" else "需购买${gameName}游玩"}" +
                "，目前可限时体验"

        binding.countText.setText("正在限时体验${gameInfo.name}")

        // A null response or a null ultimateLimitFreeTime is formatted as 0.
        binding.subtitleText.setText("高配体验时长剩余：${TimeUtils.formatDuration(remainResp?.ultimateLimitFreeTime ?: 0)}")
        // timeText is visible for non-VIP users, but its text is replaced only when isMobileFree
        // is true; otherwise it keeps the layout's text.
        binding.timeText.visibility = if (isMobileVip) View.GONE else View.VISIBLE
        if (isMobileFree == true) {
            binding.timeText.setText("* 非高配手游享新用户畅玩权益")
        }

        binding.titleText.visibility = View.VISIBLE
        // FROM_HTML_MODE_COMPACT needs API level N or later, so older devices use the
        // single-argument fromHtml.
        binding.titleText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
            tipsText,
            Html.FROM_HTML_MODE_COMPACT
        )
        else Html.fromHtml(tipsText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GameRecordBinding.bind(contentView!!)
        binding.primaryButton.setCornerRadius(dpToPx(24).toFloat())
        // dismiss runs before closeCallback, so the callback fires after the dialog has started
        // closing.
        binding.primaryButton.setDebouncedClickListener {
            dismiss()
            closeCallback?.call()
        }
        // Without a passed response, the remaining time is requested for gameInfo.gameCode and
        // updateView runs from the request's callback; otherwise it renders immediately.
        if (remainResp == null) {
            val url = ApiUrls.buildUrl("/api/v2/game_time_remain?game_code=%s", gameInfo.gameCode)
            val request = FreeTimeRemainRequest(url)
            request.setSuccessCallback { onRemainLoaded(it) }
                .setErrorCallback { code, msg -> onRemainFailed(code, msg) }
                .send()
        } else {
            updateView()
        }
    }

    companion object
}
