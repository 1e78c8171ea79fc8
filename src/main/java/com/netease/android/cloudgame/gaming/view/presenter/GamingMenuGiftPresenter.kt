/*
 * Drives the in-game gift-pack menu panel, which has two lists: packs for the running game and the
 * user's own packs. Each list has its own adapter, list presenter and loader. onAttach builds both
 * adapters with row callbacks, wires the two tab buttons, sets up and refreshes both lists, then
 * registers for activity lifecycle events, the global event bus and user-info updates; onDetach
 * undoes each of these registrations. Acquiring a pack or exchanging a code goes through
 * GiftPackApi, and the callbacks update the matching adapter row only while still attached. The
 * notification toggle text follows notifyNewGift; if system notifications are off, subscribing
 * waits until the activity resumes.
 */
package com.netease.android.cloudgame.gaming.view.presenter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding3.ListPageBinding
import com.netease.android.cloudgame.api.present.dialog.GiftPackAcquireSuccessDialog
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.view.adapter.GamingMenuGiftAdapter
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.expandTouchAreaBy
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setFakeBold
import com.netease.android.cloudgame.utils.show
import logging.Logger
import app.res2.ServiceLocator
import app.gift.GiftPackApi
import app.push.NotifyHandler
import app.report.ReportServiceHolder
import app.resources.ColorRes
import app.resources.DrawableIds
import app.resources.ResourceIdsPrimary
import router.Router
import app.text.CenteredImageSpan
import app.toast.ToastUtils
import app.contract.UserInfoService

/**
 * Presenter over a ListPageBinding: secondList/secondLoader hold the gift list (tab 0) and
 * firstList/firstLoader the user's packs (tab 1). progressView and emptyView act as the two tab
 * buttons, and messageText acts as the notification toggle.
 */
class GamingMenuGiftPresenter(
    val activity: AppCompatActivity,
    private val binding: ListPageBinding,
    private val runtimeRequest: RuntimeRequest
) : AbstractViewPresenter(activity, binding.root), LifecycleObserver {

    /**
     * Created in onAttach; onDetach and the tab handlers read these lateinit fields, so they rely
     * on onAttach having run first.
     */
    private lateinit var mRvPresenter: GamingMenuGiftRvPresenter
    private lateinit var mMyGiftRvPresenter: GamingMenuMyGiftRvPresenter

    /**
     * Added with observeForever, so it is tied to no lifecycle owner and is removed in onDetach; a
     * null user info leaves notifyNewGift and the text unchanged.
     */
    private val userInfoObserver = Observer<UserInfoResponse?> { userInfo ->
        Logger.info(TAG, "onUserInfoUpdate")
        userInfo ?: return@Observer
        notifyNewGift = userInfo.isNotifyNewGift
        updateGiftText()
    }
    private lateinit var mAdapter: GamingMenuGiftAdapter
    private lateinit var mMyGiftAdapter: GamingMenuGiftAdapter
    /**
     * Mirrors the user's new-gift push setting; it stays false until a user-info update or a
     * subscribe result sets it.
     */
    private var notifyNewGift = false
    /**
     * Set when the user is sent to system notification settings; onResume clears it once and
     * subscribes only if notifications are enabled by then.
     */
    private var pendingPushResume = false

    /**
     * Selected tab, 0 for the gift list and 1 for my gifts; the tab handlers compare against it,
     * so clicking the tab already selected does nothing.
     */
    private var giftTab = 0

    override fun onAttach() {
        super.onAttach()
        // Registers this object so the @OnLifecycleEvent onResume below receives the activity's
        // resume events.
        activity.lifecycle.addObserver(this)
        // Gift-list adapter, created with false; its row callback tries to acquire the pack.
        mAdapter = GamingMenuGiftAdapter(context, false) { pack, position ->
            acquireGift(pack, position)
        }
        // My-gift adapter, created with true. A game-type pack has its key code copied and a
        // use-code toast shown. Any other pack is exchanged through the API, unless it was already
        // exchanged or has no key code.
        mMyGiftAdapter = GamingMenuGiftAdapter(context,true) { pack, position ->
            if (pack.giftPackType == GameGiftPack.GiftPackType.game()) {
                val shareType = if (pack.giftPackType == GameGiftPack.GiftPackType.game()) {
                    pack.gameType ?: ""
                }else {
                    "cg"
                }
                ReportServiceHolder.service.userV2("click_my_giftpack_copy_use", mapOf(
                    "game_code" to runtimeRequest.gameCode,
                    "giftpack_type" to shareType,
                    "giftpack_id" to (pack.packageId ?: ""),
                    "from" to "run"
                ))
                // A clipboard failure is only logged; the toast below is shown either way.
                try {
                    val clipboard = CGApp.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("", pack.keyCode))
                } catch (e: Exception) {
                    Logger.error("ClipboardHandler", e)
                }
                ToastUtils.showToastText(formatResString(ResourceIdsPrimary.toast_use_code, pack.gameName))
            } else {
                // A row already marked exchanged ignores further clicks, so that row does not send
                // its code again.
                if (pack.giftKeyCodeExchanged) {
                    return@GamingMenuGiftAdapter
                }
                val code = pack.keyCode ?: return@GamingMenuGiftAdapter
                exchangeGiftCode(code, position)
            }
        }
        // Both list presenters attach to this presenter's lifecycleOwner and are detached
        // explicitly in onDetach.
        mRvPresenter = GamingMenuGiftRvPresenter(mAdapter, binding.secondList, binding.secondLoader)
        mRvPresenter.attach(lifecycleOwner)

        // The trailing lambda handed to the my-gift list presenter reports a click event and
        // routes to WebViewFullScreenActivity with the gift page URL.
        mMyGiftRvPresenter =
            GamingMenuMyGiftRvPresenter(mMyGiftAdapter, binding.firstList, binding.firstLoader) {
                // to giftPack index
                ReportServiceHolder.service.userV2("click_to_giftpack", mapOf(
                    "game_code" to runtimeRequest.gameCode,
                    "from" to "run"
                ))
                Router.getInstance().build("/libgaming/WebViewFullScreenActivity").withString(
                    "Url", ApiUrls.buildUrl("#/gift")
                ).navigation()
            }
        mMyGiftRvPresenter.attach(lifecycleOwner)
        // Tab 0 button: sets the gift-tab background, shows the gift-list loader, hides the
        // my-gift loader and reloads the gift list.
        binding.progressView.setDebouncedClickListener {
            if (giftTab == 0) {
                return@setDebouncedClickListener
            }
            giftTab = 0
            binding.toolbarLayout.setBackground(getDrawable(DrawableIds.bg_gift_tab_selected))
            show(binding.secondLoader)
            hideView(binding.firstLoader)
            mRvPresenter.refresh()
        }
        // Tab 1 button mirrors tab 0 and also reports the click; unlike switchGiftTab, both
        // handlers refresh the list they reveal.
        binding.emptyView.setDebouncedClickListener {
            if (giftTab == 1) {
                return@setDebouncedClickListener
            }
            giftTab = 1
            binding.toolbarLayout.setBackground(getDrawable(DrawableIds.bg_my_gift_tab_selected))
            hideView(binding.secondLoader)
            show(binding.firstLoader)
            mMyGiftRvPresenter.refresh()
            ReportServiceHolder.service.userV2("click_my_giftpack", mapOf(
                "game_code" to runtimeRequest.gameCode,
                "from" to "run"
            ))
        }

        // Each loader gets its own EmptyView with the same text, size and padding, and with the
        // retry button and icon hidden.
        LoaderLayout.EmptyView(activity).apply {
            setDescText(getResString(
                ResourceIdsPrimary.text_empty_giftpack))
            setDescTextSize(9f)
            setPadding(
                paddingStart, 16.dpToPx(context), paddingEnd, 24.dpToPx(context)
            )
            setRetryVisibility(View.GONE)
            setEmptyIconVisibility(View.GONE)
            binding.secondLoader.setEmptyView(this)
        }

        LoaderLayout.EmptyView(activity).apply {
            setDescText(getResString(
                ResourceIdsPrimary.text_empty_giftpack))
            setDescTextSize(9f)
            setPadding(
                paddingStart, 16.dpToPx(context), paddingEnd, 24.dpToPx(context)
            )
            setRetryVisibility(View.GONE)
            setEmptyIconVisibility(View.GONE)
            binding.firstLoader.setEmptyView(this)
        }
        binding.secondList.adapter = mAdapter
        binding.secondList.layoutManager = LinearLayoutManager(binding.secondList.context)
        // Item animations are off for both lists, so a row whose status changes redraws without
        // animating.
        binding.secondList.itemAnimator = null
        val decoration = GridSpacingItemDecoration().setSpacingInsets(0, 8.dpToPx(binding.secondList.context), 0, 0)
        binding.secondList.addItemDecoration(decoration)

        binding.firstList.adapter = mMyGiftAdapter
        binding.firstList.layoutManager = LinearLayoutManager(binding.firstList.context)
        binding.firstList.itemAnimator = null
        val decoration1 = GridSpacingItemDecoration().setSpacingInsets(0, 8.dpToPx(binding.firstList.context), 0, 0)
        binding.firstList.addItemDecoration(decoration1)

        // The game code is set on both list presenters before their first refresh.
        mRvPresenter.setPresentId(runtimeRequest.gameCode)
        mMyGiftRvPresenter.setPresentId(runtimeRequest.gameCode)
        // Both lists load on attach whichever tab is shown; tab clicks reload them again.
        mRvPresenter.refresh()
        mMyGiftRvPresenter.refresh()

        // 通知开关相关
        expandTouchAreaBy(binding.messageText, 20.dpToPx(context))
        // When subscribed, the toggle asks for confirmation before turning the setting off. When
        // not subscribed, it subscribes at once if system notifications are on; otherwise it opens
        // the settings and leaves the rest to onResume.
        binding.messageText.setDebouncedClickListener {
            if (notifyNewGift) {
                ReportServiceHolder.service.userV2("click_giftpack_push_cancel", mapOf(
                    "game_code" to runtimeRequest.gameCode,
                    "from" to "run"
                ))
                // Only the confirm action unsubscribes; no cancel handler is passed, and
                // updateRemindSetting gets no failure callback.
                val d= DialogHelper.showConfirmDialog(
                    activity,
                    ResourceIdsPrimary.dialog_title_unsubscribe_new_gift,
                    ResourceIdsPrimary.dialog_msg_unsubscribe_new_gift,
                    ResourceIdsPrimary.dialog_btn_unsubscribe,
                    {
                        ServiceLocator.get("present", GiftPackApi::class.java)
                            .updateRemindSetting(false, {
                                notifyNewGift = false
                                updateGiftText()
                                ReportServiceHolder.service.userV2("giftpack_push_subscribe_cancel", mapOf(
                                    "game_code" to runtimeRequest.gameCode,
                                    "from" to "run"
                                ))
                                // Re-fetches the user info with no callbacks; the local flag and
                                // text were already updated above.
                                ServiceLocator.get(UserInfoService::class.java).getMyUserInfo(null, null)
                                ToastUtils.showToastRes(ResourceIdsPrimary.toast_unsubscribed_new_gift_push)
                            }, null)
                    },
                    null
                )
                d.show()
            } else {
                ReportServiceHolder.service.userV2("click_giftpack_push", mapOf(
                    "game_code" to runtimeRequest.gameCode,
                    "from" to "run"
                ))
                if (NotifyHandler.areNotificationsEnabled()) {
                    subscribeGiftPush()
                } else {
                    pendingPushResume = true
                    NotifyHandler.openNotificationSettings(activity)
                }
            }
        }
        // The account service's user-info LiveData is observed forever; a value it already holds
        // is delivered at once and sets the toggle text.
        ServiceLocator.get("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData.observeForever(
            userInfoObserver)
        EventBuses.globalBus.register(this)
    }

    /**
     * Reverses onAttach: leaves the bus, detaches both list presenters and drops the lifecycle
     * observer. It also removes the forever observer, which would otherwise keep this presenter
     * referenced by the LiveData.
     */
    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)
        mRvPresenter.detach()
        mMyGiftRvPresenter.detach()
        activity.lifecycle.removeObserver(this)
        ServiceLocator.get("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData.removeObserver(
            userInfoObserver)
    }

    /**
     * Rebuilds the toggle from notifyNewGift: the color, the open or close label, the trailing
     * icon and the bold state all follow the flag.
     */
    private fun updateGiftText() {
        binding.messageText.setTextColor(
            if (notifyNewGift) {
                getColor(ColorRes.gift_notify_open_text)
            } else getColor(ColorRes.gift_notify_close_text))
        // append returns the same builder, so setSpan acts on message and reads its length after
        // the append. Example: a 6-character label plus a 1-character placeholder gives length 7,
        // and the span covers 6 to 7.
        val message = SpannableStringBuilder(
            getResString(if (notifyNewGift) ResourceIdsPrimary.text_gift_notify_open else ResourceIdsPrimary.text_gift_notify_close))
        // the last character of the appended text is replaced by the notify icon
        message.append(getResString(ResourceIdsPrimary.gift_notify_icon_placeholder)).setSpan(
            CenteredImageSpan(
                if (notifyNewGift) {
                    getDrawable(DrawableIds.ic_gift_notify_open)
                } else {
                    getDrawable(DrawableIds.ic_gift_notify_close)
                }
            ),
            message.length - 1,
            message.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.messageText.setText(message)
        // Bold is applied only while not subscribed.
        binding.messageText.setFakeBold(!notifyNewGift)
    }

    /**
     * A null or blank package id is dropped before any report or request is made.
     */
    private fun acquireGift(pack: GameGiftPack, position: Int) {
        val packId = pack.packageId
        if (packId.isNullOrBlank()) {
            return
        }
        ReportServiceHolder.service.userV2("click_get_giftpack", mapOf(
            "game_code" to (pack.gameCode ?: ""),
            "giftpack_id" to (pack.packageId ?: ""),
            "from" to "run"
        ))
        ServiceLocator.get("present", GiftPackApi::class.java).acquireGiftPack(
            activity,
            pack.packageId,
            false,
            {
                // Results can arrive after detach; the isAttached check keeps them from touching
                // the adapter or opening the success dialog then.
                if (isAttached()) {
                    mAdapter.setPackStatusDone(position)
                    GiftPackAcquireSuccessDialog(
                        activity,
                        it,
                        "run",
                    ).show()
                }
            },
            { errorCode, errorMsg, req ->
                if (isAttached()) {
                    // Error 1605 marks the row done, as a success would, and 1604 resets the row's
                    // status; every error still shows its message as a toast.
                    if (errorCode == 1605) {
                        mAdapter.setPackStatusDone(position)
                    }
                    if (errorCode == 1604) {
                        mAdapter.resetPackStatus(position)
                    }
                    ToastUtils.showIconToast(errorMsg)
                    Logger.warn(TAG, "acquire gift fail, errorCode: $errorCode, errorMsg: $errorMsg")
                }
            }
        )
    }

    /**
     * Used by the toggle click and by onResume. On success it sets the flag, redraws the text,
     * reports, re-fetches the user info and shows a toast. No failure callback is passed, so on
     * failure the text stays as it was.
     */
    private fun subscribeGiftPush() {
        ServiceLocator.get("present", GiftPackApi::class.java).updateRemindSetting(true, {
            notifyNewGift = true
            updateGiftText()
            ReportServiceHolder.service.userV2("giftpack_push_subscribe", mapOf(
                "game_code" to runtimeRequest.gameCode,
                "from" to "run"
            ))
            ServiceLocator.get(UserInfoService::class.java).getMyUserInfo(null, null)
            ToastUtils.showToastRes(ResourceIdsPrimary.toast_subscribed_new_gift_push)
        }, null)
    }

    /**
     * Switches the visible tab without refreshing either list. Indexes other than 0 and 1 are
     * ignored. While the root view is not attached to a window, nothing changes, and giftTab keeps
     * its old value.
     */
    private fun switchGiftTab(index: Int) {
        if (index != 1 && index != 0) {
            return
        }
        if (giftTab != index && binding.root.isAttachedToWindow) {
            if (index == 0) {
                binding.toolbarLayout.setBackground(getDrawable(DrawableIds.bg_gift_tab_selected))
                show(binding.secondLoader)
                hideView(binding.firstLoader)
            } else {
                binding.toolbarLayout.setBackground(getDrawable(DrawableIds.bg_my_gift_tab_selected))
                hideView(binding.secondLoader)
                show(binding.firstLoader)
            }
            giftTab = index
        }
    }

    /** 输入兑换码 **/
    private fun exchangeGiftCode(code: String, position: Int) {
        // Success marks the row exchanged; failure code 2606 marks it exchanged as well, and every
        // failure message is toasted. Both results are ignored after detach.
        ServiceLocator.get("present", GiftPackApi::class.java).exchangeCode(code, {
            if (isAttached()) {
                mMyGiftAdapter.markKeyCodeExchanged(position)
                ToastUtils.showToastRes(ResourceIdsPrimary.toast_use_code_succ)
            }
        }, { code, msg ->
            if (isAttached()) {
                // This code is the error code from the failure callback, which shadows the
                // method's code parameter inside this lambda.
                if (code == 2606) {
                    mMyGiftAdapter.markKeyCodeExchanged(position)
                }
                ToastUtils.showIconToast(msg)
            }
        })
    }

    /**
     * Receives GiftResult events from the global bus, registered in onAttach. The latest success
     * code and the latest failure code are stored apart, and tab 1 is shown only when the success
     * code is 0 and the failure code is positive. Example: a success with code 0, then a failure
     * with code 3, gives 0 and 3, so the my-gift tab shows. With no success event yet, successCode
     * stays -1 and nothing switches.
     */
    @Subscribe("on_gift_result")
    fun onGiftResult(giftResult: GiftResult) {
        if (giftResult.success) {
            successCode = giftResult.code
        } else {
            failCode = giftResult.code
        }
        if (successCode == 0 && failCode > 0) {
            switchGiftTab(1)
        }
    }

    /**
     * Runs on every activity resume, but acts only after a trip to notification settings started
     * from the toggle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (pendingPushResume) {
            pendingPushResume = false
            if (NotifyHandler.areNotificationsEnabled()) {
                subscribeGiftPush()
            }
        }
    }

    /**
     * Both start at -1, a value for which the check in onGiftResult never switches tabs.
     */
    private var successCode = -1
    private var failCode = -1

    /**
     * Event payload for onGiftResult: a code, plus whether it reports a success or a failure.
     */
    class GiftResult(val code: Int, val success: Boolean) {

    }

    companion object {
        private const val TAG = "GamingMenuGiftPresenter"
    }
}
