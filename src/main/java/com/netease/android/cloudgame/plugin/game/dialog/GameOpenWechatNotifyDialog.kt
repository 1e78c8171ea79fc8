/*
 * Shows a bottom-of-flow notice after a game reservation or a gift-pack claim, offering either a
 * plain confirmation or a prompt to follow the WeChat account, chosen from the user's WeChat
 * bind-reward state. onCreate binds the view, subscribes to the account service's user-info live
 * data, draws the view once and reports an exposure event. Each live-data update goes through
 * handleWechatBindReward, which sets the shared wechatBindReward flag and posts refreshView to the
 * app handler so the UI is rebuilt. onDismiss removes the subscription, because it was registered
 * with observeForever and is not tied to a lifecycle.
 */
package com.netease.android.cloudgame.plugin.game.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Observer
import app.binding5.GameDetailBinding
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.WechatBindRewardResp
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.booleanOrFalse
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import config.FeatureFlags
import app.contract.UserInfoService
import app.ids.DrawableIds
import app.ids.LayoutIds
import app.ids.StringIds
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.device.CustomizeSettings

/**
 * 预约成功的弹窗
 *
 */
class GameOpenWechatNotifyDialog(
    activity: Activity,
    private val source: Source,
    private var gameCode:String? = null,
) : BaseDialog2(activity) {
    /**
     * Picks the status text, the configuration keys and the report event names; its name is also
     * sent as the "from" value in reports and in the opened page URL.
     */
    enum class Source {
        /**
         * 预约成功
         */
        reserve_game,

        /**
         * 礼包福利
         */
        giftpack_fuli,
    }

    private val tag = "GameOpenWechatNotifyDialog"
    /**
     * True only when the latest user info says the reward was accepted and the feature flag is
     * off; refreshView uses it to choose between its two layouts.
     */
    private var wechatBindReward = false
    /**
     * Kept in a field so the same instance can be removed in onDismiss.
     */
    private val wechatBindRewardObserver = Observer<WechatBindRewardResp?> {
        handleWechatBindReward(it)
    }

    init {
        setLayoutRes(LayoutIds.game_open_wechat_notify_dialog)
        setBackground(getDrawable(DrawableIds.notify_dialog_bg))
    }

    /**
     * Called on create and after every bind-reward update; it sets visibility, texts and click
     * handlers for the whole layout, so each call fully redraws the current state.
     */
    private fun refreshView() {
        Logger.d(tag, "refresh view, has wechatBindReward $wechatBindReward")
        viewBinding.statusText.text = if(source == Source.reserve_game)getString(StringIds.reserve_game_status) else getString(StringIds.giftpack_status)
        // When the reward is already taken, only the status, description and a confirm button
        // remain, and the button just reports and closes.
        if (wechatBindReward) {
            viewBinding.priceText.visibility = View.GONE
            viewBinding.coverImage.visibility = View.GONE
            viewBinding.titleText.visibility = View.GONE
            viewBinding.descText.text = if(source == Source.reserve_game)CustomizeSettings.getString("wechat", "reserve_to_inform") else CustomizeSettings.getString("wechat", "giftpack_to_inform")
            viewBinding.actionButton.text = getString(StringIds.notify_confirm)
            viewBinding.actionButton.setDebouncedClickListener {
                if(source == Source.reserve_game){
                    ReportServiceHolder.getService().userV2("reserve_success_ok",hashMapOf("gamecode" to (gameCode ?: ""), "if_vxfollow" to wechatBindReward))
                }else{
                    ReportServiceHolder.getService().userV2("giftpack_inform_ok",hashMapOf("if_vxfollow" to wechatBindReward, "from" to source.name))
                }
                dismiss()
            }
        } else {
            // configured text parts separated by "##": price, description, button text, image url
            val cfg = if (ServiceLocator.get(UserInfoService::class.java).isAccountBound()) {
                if(source == Source.reserve_game)CustomizeSettings.getStringOrDefault("wechat", "reserve_to_wechat_vip", "") else CustomizeSettings.getStringOrDefault("wechat", "giftpack_to_wechat_vip", "")
            } else {
                if(source == Source.reserve_game)CustomizeSettings.getStringOrDefault("wechat", "reserve_to_wechat_novip", "") else CustomizeSettings.getStringOrDefault("wechat", "giftpack_to_wechat_novip", "")
            }.split("##")
            // Restores these views, since an earlier refresh in the reward branch may have hidden
            // them.
            viewBinding.priceText.visibility = View.VISIBLE
            viewBinding.coverImage.visibility = View.VISIBLE
            viewBinding.titleText.visibility = View.VISIBLE
            // Each part is applied only if present; for "A##B" the price and description change
            // while the button text and the image keep what they had.
            if (cfg.isNotEmpty()) {
                viewBinding.priceText.text = cfg[0]
            }
            if (cfg.size > 1) {
                viewBinding.descText.text = cfg[1]
            }
            if (cfg.size > 2) {
                viewBinding.actionButton.text = cfg[2]
            }
            if (cfg.size > 3) {
                // The cover keeps the image's own proportions: a 300x200 drawable sets a ratio of
                // "300:200".
                ImageLoader.glideLoader.fetchDrawable(hostActivity, cfg[3], { drawable: android.graphics.drawable.Drawable ->
                    viewBinding.coverImage.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        dimensionRatio = "${drawable.intrinsicWidth}:${drawable.intrinsicHeight}"
                    }
                    viewBinding.coverImage.setImageDrawable(drawable)
                }, null)
            }
            viewBinding.actionButton.setDebouncedClickListener {
                if(source == Source.reserve_game){
                    ReportServiceHolder.getService().userV2("reserve_success_vxh5",hashMapOf("gamecode" to (gameCode ?: ""), "if_vxfollow" to wechatBindReward))
                }else{
                    ReportServiceHolder.getService().userV2("giftpack_inform_vxh5",hashMapOf("if_vxfollow" to wechatBindReward, "from" to source.name))
                }
                // Opens the official-account page with the source name filled into the URL, for
                // example "from=reserve_game".
                WebViewLauncher.openFormattedUrl(hostActivity, "#/offiaccount?from=%s", source.name)
                dismiss()
            }
            // The title serves as a "not now" action: it reports the decline and closes without
            // opening the page.
            viewBinding.titleText.setDebouncedClickListener {
                if(source == Source.reserve_game){
                    ReportServiceHolder.getService().userV2("reserve_success_vxno",hashMapOf("gamecode" to (gameCode ?: ""), "if_vxfollow" to wechatBindReward))
                }else{
                    ReportServiceHolder.getService().userV2("giftpack_inform_vxno",hashMapOf("if_vxfollow" to wechatBindReward, "from" to source.name))
                }
                dismiss()
            }
        }
    }

    private fun handleWechatBindReward(rsp: WechatBindRewardResp?) {
        // With the flag enabled, the dialog always shows the follow prompt, whatever the response
        // says; a null response or a null hasAccept also counts as false.
        wechatBindReward = if (FeatureFlags.INSTANCE.isEnabled()) {
            false
        } else {
            rsp?.hasAccept.booleanOrFalse()
        }
        // Posting defers the redraw to the handler's thread, so updates arriving from elsewhere do
        // not touch views directly.
        CGApp.getHandler().post {
            refreshView()
        }
    }

    private lateinit var viewBinding: GameDetailBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before the observer is registered, because every update leads to
        // refreshView, which reads viewBinding.
        viewBinding = GameDetailBinding.bind(contentView!!)
        // If the live data already holds a value, observeForever delivers it right away, so the
        // flag can be set before the exposure report below reads it.
        ServiceLocator.get("account", IAccountService::class.java).getUserInfoViewModel().liveData.observeForever(
            wechatBindRewardObserver
        )
        refreshView()
        if(source == Source.reserve_game){
            ReportServiceHolder.getService().userV2("reserve_success_exp",hashMapOf("gamecode" to (gameCode ?: ""), "if_vxfollow" to wechatBindReward))
        }else{
            ReportServiceHolder.getService().userV2("giftpack_inform_exp",hashMapOf("if_vxfollow" to wechatBindReward, "from" to source.name))
        }

    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        // Without this removal the observer, and this dialog through it, would keep receiving
        // updates after closing.
        ServiceLocator.get("account", IAccountService::class.java).getUserInfoViewModel().liveData.removeObserver(
            wechatBindRewardObserver
        )
    }
}
