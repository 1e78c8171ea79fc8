/*
 * Builds and drives the "mine" tab of the main screen: a profile header, free-time, pay, banner
 * and play-history sections, a settings list, a message entry, and reminders about expiring
 * membership and disabled notifications. onContentViewCreated sizes the top bar and logo.
 * onFirstVisible runs initSettings, then initLoggedIn or initLoggedOut once, and each of these
 * inflates its stubs and hands them to presenters. onSwitchIn, onResume and onSwitchOut refresh
 * account data and start or stop banners and event-bus delivery. The expiry dialogs and the
 * notification prompt share expireDialogShowing, so they do not show together. onDestroyView
 * detaches every stored presenter, removes observers and clears the binding.
 */
package com.netease.android.cloudgame.fragment

import com.netease.android.cloudgame.utils.TimeUtils
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.netease.android.cloud.push.dialog.NotifyPermissionDialog
import com.netease.android.cloudgame.activity.SettingActivity
import com.netease.android.cloudgame.activity.FragmentTabs
import com.netease.android.cloudgame.api.present.model.PayRecommendation
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.account.AccountContactService
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.account.AccountPlugin
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.plugin.upgrade.ui.UpgradeActivity
import com.netease.android.cloudgame.presenter.LoginFreeTimePresenter
import com.netease.android.cloudgame.presenter.LoginProfilePresenter
import com.netease.android.cloudgame.presenter.LogoutProfilePresenter
import com.netease.android.cloudgame.presenter.MineBannerPresenter
import com.netease.android.cloudgame.presenter.MineUISettingPresenter
import com.netease.android.cloudgame.presenter.PlayHistoryAndGuessLikePresenter
import com.netease.android.cloudgame.presenter.VipPayPresenter
import com.netease.android.cloudgame.utils.*
import com.netease.android.cloudpc.R
import app.push.NotifyHandler
import app.gift.GiftPackApi
import app.login.LoginStore
import logging.Logger
import router.Router
import app.res2.ServiceLocator
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.device.DeviceBrandList
import app.ui.binding2.FreeTimeBinding
import app.ui.binding2.LoginStateBinding
import app.ui.binding2.MineBannerBinding
import binding.MainUiFragmentMineBinding
import app.ui.binding2.PayTabBinding
import app.ui.binding2.PlayListBinding
import app.ui.binding2.UserInfoBinding
import viewmodel.TextStateViewModel
import widget.LifecycleView
import app.contract.UserInfoService

class MineUIFragment : AbstractMainUIFragment(AbstractMainUIFragment.FragmentId.MINE) {
    companion object {
        private const val LOG_TAG2 = "MineUIFragment"
    }

    /**
     * Set in onContentViewCreated and cleared in onDestroyView. Code that may run after the view
     * is gone reads this field with null checks instead of using binding.
     */
    private var mineBinding: MainUiFragmentMineBinding? = null
    /**
     * Non-null view of mineBinding. It throws after onDestroyView, so anything that calls it must
     * be removed or unregistered there first.
     */
    private val binding: MainUiFragmentMineBinding
        get() = mineBinding!!
    private var loginProfilePresenter: LoginProfilePresenter? = null
    private var loginFreeTimePresenter: LoginFreeTimePresenter? = null
    private var playHistoryPresenter: PlayHistoryAndGuessLikePresenter? = null
    private var vipPayPresenter: VipPayPresenter? = null
    private var mineBannerPresenter: MineBannerPresenter? = null
    private var mineUISettingPresenter: MineUISettingPresenter? = null

    private var lifecycleView: LifecycleView? = null
    private val transparentDrawable: Drawable =
        getResDrawable(R.drawable.transparent_drawable)
    private val backgroundColorDrawable: ColorDrawable = colorDrawable(R.color.colorBackground)
    private val viewModel: TextStateViewModel by activityViewModels()
    private val vipGradient = LinearGradient(
        0f, 0f, 400f, 50f, intArrayOf(Color.parseColor("#FFF0A406"), Color.parseColor("#FFBE3812")),
        null, Shader.TileMode.CLAMP
    )
    private var notifyPermissionDialog: NotifyPermissionDialog? = null
    private var expireDialogShowing = false

    /**
     * Lazy, so the activity is only needed on first use. That first use is the log line in
     * onContentViewCreated, when the fragment is attached. The value is reused for every top
     * padding and margin below.
     */
    private val statusBarHeight by lazy {
        ScreenUtils.getStatusBarHeight(requireActivity())
    }

    /**
     * Shows the message entry with a badge only for a positive count. Zero or a negative count
     * hides the entry with GONE, so it takes no space.
     */
    private val unreadCountObserver = Observer<Int> {
        Logger.info(LOG_TAG2, "unread count $it")
        if (it > 0) {
            binding.mineUiMsgEntry.visibility = View.VISIBLE
            binding.mineUiMsgBadge.setUnreadCount(it)
        } else {
            binding.mineUiMsgEntry.visibility = View.GONE
        }
    }

    /**
     * Keeps the logo icon above the bottom bar. iconBottom is the space between the icon's bottom
     * edge and the logo container's bottom edge. If that space is smaller than the bar height, the
     * icon moves up by the difference. Example: container 300, icon bottom 260 gives 40; a bar of
     * 56 moves the icon by -16. After that the gap equals 56, so the same height does not move it
     * again.
     */
    private val iconHeightObserver = Observer<Int> {
        val height = it
        val iconBottom = binding.mineLogo.root.height - binding.mineLogo.icon.bottom
        Logger.debug(LOG_TAG2, "height $height, iconBottom $iconBottom")
        if (iconBottom < height) {
            binding.mineLogo.icon.offsetTopAndBottom(iconBottom - height)
        }
    }

    private val userInfoObserver = Observer<UserInfoResponse?> {
        if (it != null) {
            mineBinding
        }
    }

    private val downloadTaskCountObserver = Observer<Int> {
        updateDownloadTaskCount(it)
    }

    /**
     * Posted with a delay by checkNotifyPermission and removed in onStop. A var holding one
     * Runnable instance lets removeCallbacks match the posted task.
     */
    private var notifyPermissionTask = Runnable {
        showNotifyPermissionDialog()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.main_ui_fragment_mine
    }

    /**
     * Binds the inflated layout before anything touches binding. The top bar background is made
     * exactly as tall as the status bar, and the logo block gets a fixed top margin of 64 passed
     * through toPx.
     */
    override fun onContentViewCreated(contentView: View) {
        mineBinding = MainUiFragmentMineBinding.bind(contentView)
        Logger.info(LOG_TAG2, "onCreateContentView, statusBarHeight $statusBarHeight")
        binding.topbarBackground.layoutParams =
            (binding.topbarBackground.layoutParams as ConstraintLayout.LayoutParams).let {
                it.height = statusBarHeight
                it
            }
        binding.mineLogo.root.layoutParams =
            (binding.mineLogo.root.layoutParams as ConstraintLayout.LayoutParams).also {
                it.topMargin = (64).toPx()
            }

        binding.mineBeianInfo.setDebouncedClickListener {
            Router.getInstance().build("/libenhance/WebViewActivity").withString("URL", "https://beian.miit.gov.cn/")
                .navigation(activity)
        }

        // Registered with the view lifecycle owner and also removed by hand in onDestroyView.
        viewModel.bottomBarHeight.observe(viewLifecycleOwner, iconHeightObserver)
    }

    /**
     * Called only from onFirstVisible, so each stub below is inflated once per view. Each
     * presenter is created on the inflated stub and attached, and its field is what onDestroyView
     * later detaches.
     */
    private fun initLoggedIn() {
        binding.topbarBackground.visibility = View.VISIBLE

        // 可继续上滑时顶部栏使用背景色，否则透明
        binding.mineUiScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            if (binding.mineUiScroll.canScrollVertically(-1) &&
                binding.topbarBackground.background != backgroundColorDrawable
            ) {
                binding.topbarBackground.setBackgroundResource(R.color.colorBackground)
            } else if (binding.topbarBackground.background != transparentDrawable) {
                binding.topbarBackground.setBackgroundResource(R.drawable.transparent_drawable)
            }
        })

        // 资料
        binding.mineTopLoginProfile.setLayoutResource(R.layout.mine_ui_login_profile)
        // The inflated profile view gets extra top padding of statusBarHeight plus 9 through toPx,
        // so its content starts below the status bar that the top bar covers. Example: a bar of 72
        // and a toPx result of 27 give a top padding of 99.
        loginProfilePresenter = LoginProfilePresenter(viewLifecycleOwner, binding.mineTopLoginProfile.inflate().also {
            it.setPadding(it.paddingLeft, statusBarHeight + 9.toPx(), it.paddingRight, it.paddingBottom)
        }.let { UserInfoBinding.bind(it) }).also { it.onAttach() }

        // 免费时长
        binding.mineTopLoginFreeTime.setLayoutResource(R.layout.main_ui_mine_free_time_container)
        loginFreeTimePresenter = LoginFreeTimePresenter(
            viewLifecycleOwner, FreeTimeBinding.bind(
                binding.mineTopLoginFreeTime.inflate()
            )
        )
        binding.mineTopLoginFreeTime.visibility = View.VISIBLE
        loginFreeTimePresenter!!.onAttach()

        // 付费
        binding.mineUiPayContainer.setLayoutResource(R.layout.mine_ui_vip_pay)
        vipPayPresenter = VipPayPresenter(
            viewLifecycleOwner,
            PayTabBinding.bind(binding.mineUiPayContainer.inflate())
        )
        binding.mineUiPayContainer.visibility = View.VISIBLE
        vipPayPresenter!!.onAttach()

        // 横幅
        binding.mineTopBanner.setLayoutResource(R.layout.mine_ui_banner)
        mineBannerPresenter = MineBannerPresenter(
            viewLifecycleOwner,
            MineBannerBinding.bind(binding.mineTopBanner.inflate())
        )
        binding.mineTopBanner.visibility = View.VISIBLE
        mineBannerPresenter!!.onAttach()

        // 游戏列表
        binding.mineUiPlayHistory.setLayoutResource(R.layout.mine_play_history_and_guess_like)
        // The presenter is attached before refreshGameData is called, so the refresh runs on an
        // attached presenter.
        playHistoryPresenter = PlayHistoryAndGuessLikePresenter(viewLifecycleOwner,
            PlayListBinding.bind(binding.mineUiPlayHistory.inflate())
        )
        binding.mineUiPlayHistory.visibility = View.VISIBLE
        playHistoryPresenter?.onAttach()
        playHistoryPresenter!!.refreshGameData()

        // 登录底部入口
        binding.mineBottomLoginEntry.setLayoutResource(R.layout.mine_ui_login_bottom_entry)
        binding.mineBottomLoginEntry.inflate().let {
            it.visibility = View.VISIBLE
            it.findViewById<View>(R.id.my_order).setDebouncedClickListener {
                Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                    .withString("Url", ApiUrls.buildUrl("#/orderdetail"))
                    .navigation(requireActivity())
            }
            // The present entry is hidden when the configured comma list matches the secondary
            // brand list. Its click listener is still set.
            it.findViewById<View>(R.id.my_present)
                .also {
                    if (CustomizeSettingsConfig.isInCommaList(
                            "limit_mobilegame_show",
                            "gamelist_new",
                            DeviceBrandList.INSTANCE.getBrandListSecondary()
                        )
                    ) {
                        it.visibility = View.GONE
                    }
                }.setDebouncedClickListener {
                    LinkOpener.open(requireActivity(), LinkOpener.Links.myPresent())
                }
        }

        // 设置项
        mineUISettingPresenter = MineUISettingPresenter(viewLifecycleOwner, binding.mineUiSetting).also { it.onAttach() }
        // The download-management row is shown only when the game download service reports
        // downloads enabled. updateDownloadTaskCount writes into this same row.
        if (ServiceLocator.getService("game", DownloadGameService::class.java).isDownloadEnabled()) {
            binding.mineUiSetting.downloadManage.root.visibility = View.VISIBLE
            binding.mineUiSetting.downloadManage.settingTitle.text = getResString(R.string.app_download_manage)
            binding.mineUiSetting.downloadManage.root.setDebouncedClickListener {
                Router.getInstance().build("/game/GameDownloadTaskActivity").navigation(activity)
            }
        }
        binding.mineUiSetting.exchange.root.visibility = View.VISIBLE
        binding.mineUiSetting.exchange.settingTitle.text = getResString(R.string.app_exchange)
        // INVISIBLE rather than GONE, so the arrow still takes its space and this row lines up
        // with the other rows.
        binding.mineUiSetting.exchange.settingArrow.visibility = View.INVISIBLE
        binding.mineUiSetting.exchange.root.setDebouncedClickListener {
            WebViewLauncher.openFormattedUrl(
                requireActivity(),
                "#/redeem",
            )
        }

        ServiceLocator.getService(UserInfoService::class.java).setting()

        // Places the message entry 20 (through toPx) below the status bar, in the same header area
        // as the padded profile view.
        binding.mineUiMsgEntry.layoutParams = binding.mineUiMsgEntry.layoutParams.let {
            (it as ConstraintLayout.LayoutParams).apply {
                topMargin = statusBarHeight + (20).toPx()
            }
        }
        binding.mineUiMsgEntry.setDebouncedClickListener {
            ServiceLocator.getService(IPluginLiveChat::class.java).startMessageActivity(requireContext(), "main_mine")
        }

        // Bound to viewLifecycleOwner, and also removed by hand in onDestroyView before the
        // binding is cleared, because the observer uses binding.
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel()
            .unreadCount.observe(viewLifecycleOwner, unreadCountObserver)

        CustomizeSettingsConfig.fetchGroupKeys("mobile_vip")
    }

    /**
     * The logged-out header gets the same status-bar padding as the logged-in profile. The
     * presenter is created but not stored in a field. The two config fetches run only on this
     * branch.
     */
    private fun initLoggedOut() {
        binding.mineTopLogoutProfile.setLayoutResource(R.layout.mine_ui_logout_profile)
        LogoutProfilePresenter(
            viewLifecycleOwner,
            LoginStateBinding.bind(binding.mineTopLogoutProfile.inflate().also {
                it.setPadding(
                    it.paddingLeft,
                    statusBarHeight + (9).toPx(),
                    it.paddingRight,
                    it.paddingBottom
                )
            })
        )
        binding.mineTopLogoutProfile.visibility = View.VISIBLE

        CustomizeSettingsConfig.fetchAndStore(
            "yi_dun_login_validate",
            "calm_down_seconds"
        )
        CustomizeSettings.fetchGroupSettings("privacy_config_cloudpc", true)
    }

    /**
     * Runs on every first show before the login-dependent setup, so help and settings work in both
     * states.
     */
    private fun initSettings() {
        binding.mineUiSetting.helpAndFeedback.settingTitle.text = getResString(R.string.app_help_and_feedback)
        binding.mineUiSetting.helpAndFeedback.root.setDebouncedClickListener {
            Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                .withString("Url", ApiUrls.buildUrl("#/faq"))
                .navigation(requireActivity())
        }

        binding.mineUiSetting.setting.settingTitle.text = getResString(R.string.app_setting)
        binding.mineUiSetting.setting.root.setDebouncedClickListener {
            startActivity(Intent(requireActivity(), SettingActivity::class.java))
        }
    }

    /**
     * Schedules the notification prompt only when all of these hold: notifications are off; the
     * prompt has never been shown (blank time) or more days have passed than the configured remind
     * interval (default 1); and no expiry dialog is open. Example: with an interval of 1, a prompt
     * last shown 2 days ago qualifies, and one shown 1 day ago does not. The 1500 ms delay leaves
     * time for checks made just before it in onSwitchIn.
     */
    private fun checkNotifyPermission() {
        if (!NotifyHandler.areNotificationsEnabled() &&
            (NotifyHandler.getWindowShowTime().isBlank() || TimeUtils.daysSince(NotifyHandler.getWindowShowTime())
                    > CustomizeSettings.getIntOrDefault(
                "notification_bar_push",
                "open_permission_window_remind_day",
                1
            )) &&
            !expireDialogShowing
        ) {
            CGApp.getHandler().postDelayed(notifyPermissionTask, 1500)
        }
    }

    /**
     * Rechecked when the delayed task runs, because during the delay an upgrade screen may have
     * opened or the user may have left this tab. The dialog is created at most once per fragment,
     * because notifyPermissionDialog is only ever assigned here.
     */
    private fun showNotifyPermissionDialog() {
        if (ActivityTracker.hasActivity(UpgradeActivity::class.java.name)) {
            return
        }

        if (FragmentTabs.currentFragmentId != AbstractMainUIFragment.FragmentId.MINE) {
            return
        }

        if (notifyPermissionDialog != null) {
            return
        }

        notifyPermissionDialog = NotifyHandler.showNotifyPermissionDialog(requireActivity())
    }

    /**
     * Only sends refresh requests to the account, contact and game-info services. This method does
     * not read any results; they reach the screen through observers elsewhere. Called from
     * onSwitchIn and from onResume while switched in.
     */
    private fun refreshAccountData() {
        ServiceLocator.getService(AccountPlugin::class.java).getMyUserInfo(null, null)

        ServiceLocator.getService("account", AccountHttpService::class.java).fetchDeviceStatus("pc")
        ServiceLocator.getService("account", AccountHttpService::class.java).fetchDeviceStatus("mobile")
        ServiceLocator.getService(
            "account",
            AccountContactService::class.java
        ).tryRefreshDetailContact(LoginStore.getInstance().getUid(), true)
        ServiceLocator.getService(
            "account",
            IAccountService::class.java
        ).getUserInfoViewModel().gameInfoViewModel.fetchInfo()

        ServiceLocator.getService(AccountPlugin::class.java).fetchVipDailyStatus()
        ServiceLocator.getService(AccountPlugin::class.java).refreshUnreadCount()
    }

    /**
     * The VIP times are multiplied by 1000 before comparison, so diffVip gets milliseconds.
     * Without VIP, the free-expired dialog shows only for a non-mobile-free user whose saved flag
     * is unset, and a null flag counts as false. Opening it sets expireDialogShowing, which blocks
     * the notification prompt.
     */
    private fun checkVipRemain(info: UserInfoResponse) {
        if (info.vip != null) {
            // Example: endTime - currentTime = 172800 gives 172,800,000 ms, which is 2 days and
            // leads to the fast-expiry branch in diffVip.
            diffVip((info.vip!!.endTime - info.vip!!.currentTime) * 1000L)
        } else if (!info.isMobileFree()
            && !(ServiceLocator.getService(UserInfoService::class.java).loadAccountBoolean(AccountKey.HAS_SHOW_FREE_USER_EXPIRED_DIALOG) ?: false)
        ) {
            val dialog = DialogHelper.createActionDialog(
                requireActivity(),
                getResString(R.string.app_mine_free_expired_title),
                CustomizeSettingsConfig.getRawValue("game_free_time", "free_time_push") ?: "",
                getResString(R.string.app_mine_free_expired_yes_btn),
                getResString(R.string.app_mine_free_expired_no_btn),
                null,
                this::onFreeExpiredPayClick
            )
            dialog.show()
            expireDialogShowing = true
            dialog.setOnDismissListener(this::onFreeExpiredDismiss)
        }
    }

    /**
     * Chooses at most one dialog. A diff of zero or below means expired. A diff of up to three
     * days (inclusive) means expiring soon. Each kind shows only while its "has shown" account
     * flag is false. Texts and button labels come from the mobile_vip config, with string
     * resources as fallbacks.
     */
    private fun diffVip(diff: Long) {
        var showVipExpiredDialog = false
        var showVipFastExpiryDialog = false
        Logger.info(LOG_TAG2, "check vip remain $diff")
        if (diff <= 0L) {
            val hasShow = ServiceLocator.getService(UserInfoService::class.java).loadAccountBoolean(AccountKey.HAS_SHOW_VIP_EXPIRED_DIALOG) ?: false
            showVipExpiredDialog = !hasShow
        } else if (diff <= TimeUtils.oneDayMillis() * 3) {
            val hasShow = ServiceLocator.getService(UserInfoService::class.java).loadAccountBoolean(AccountKey.HAS_SHOW_VIP_FAST_EXPIRE_DIALOG) ?: false
            showVipFastExpiryDialog = !hasShow
        }

        if (showVipExpiredDialog) {
            val dialog = DialogHelper.createCornerTipDialog(
                requireActivity(),
                getResString(R.string.app_mine_vip_remind_expired_title),
                CustomizeSettingsConfig.getStringOrDefault(
                    "mobile_vip",
                    "vip_expired",
                    getResString(R.string.app_mine_vip_remind_expired_tip)
                ),
                CustomizeSettingsConfig.getStringOrDefault(
                    "mobile_vip",
                    "vip_expired_button2",
                    getResString(R.string.common_ok)
                ),
                CustomizeSettingsConfig.getStringOrDefault(
                    "mobile_vip",
                    "vip_expired_button1",
                    getResString(R.string.common_cancel)
                ),
                this::onVipExpiredPayClick,
                null,
                ServiceLocator.getService(UserInfoService::class.java).loadAccountString(
                    AccountKey.PAY_MOBILE_CORNER_TIP,
                    ""
                )
            )
            dialog.show()
            expireDialogShowing = true
            // The "shown" flag is saved only on dismiss, so a dialog that is never dismissed will
            // be offered again on a later switch-in.
            dialog.setOnDismissListener(this::onVipExpiredDismiss)
        } else if (showVipFastExpiryDialog) {
            val dialog = DialogHelper.createCornerTipDialog(
                requireActivity(),
                getResString(R.string.app_mine_vip_remind_fast_expire_title),
                CustomizeSettingsConfig.getStringOrDefault(
                    "mobile_vip",
                    "vip_remind",
                    getResString(R.string.app_mine_vip_remind_fast_expire_tip)
                ),
                CustomizeSettingsConfig.getStringOrDefault(
                    "mobile_vip",
                    "vip_remind_button2",
                    getResString(R.string.common_ok)
                ),
                CustomizeSettingsConfig.getStringOrDefault(
                    "mobile_vip",
                    "vip_remind_button1",
                    getResString(R.string.common_cancel)
                ),
                this::onVipFastExpirePayClick,
                null,
                ServiceLocator.getService(UserInfoService::class.java).loadAccountString(
                    AccountKey.PAY_MOBILE_CORNER_TIP,
                    ""
                )
            )
            dialog.show()
            expireDialogShowing = true
            dialog.setOnDismissListener(this::onVipFastExpireDismiss)
        }
    }

    /**
     * All three pay handlers open the same pay page with paytype mobile. The dialog stays up until
     * the user dismisses it, and the dismiss handler then records the flag.
     */
    private fun onVipExpiredPayClick(dialog: View) {
        WebViewLauncher.openFormattedUrl(requireActivity(), "#/pay?paytype=%s", "mobile")
    }

    /**
     * Clears the shared showing flag so the notification prompt may be scheduled again, and stores
     * that the expired dialog was seen, so diffVip skips it next time.
     */
    private fun onVipExpiredDismiss(dialog: DialogInterface) {
        expireDialogShowing = false

        ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(
            AccountKey.HAS_SHOW_VIP_EXPIRED_DIALOG,
            true
        )
    }

    private fun onVipFastExpirePayClick(dialog: View) {
        WebViewLauncher.openFormattedUrl(requireActivity(), "#/pay?paytype=%s", "mobile")
    }

    /**
     * Same as the expired case, for the fast-expiry flag.
     */
    private fun onVipFastExpireDismiss(dialog: DialogInterface) {
        expireDialogShowing = false

        ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(
            AccountKey.HAS_SHOW_VIP_FAST_EXPIRE_DIALOG,
            true
        )
    }

    private fun onFreeExpiredPayClick(dialog: View) {
        WebViewLauncher.openFormattedUrl(requireActivity(), "#/pay?paytype=%s", "mobile")
    }

    /**
     * Same pattern for the free-user expiry, which checkVipRemain reads.
     */
    private fun onFreeExpiredDismiss(dialog: DialogInterface) {
        expireDialogShowing = false

        ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(
            AccountKey.HAS_SHOW_FREE_USER_EXPIRED_DIALOG,
            true
        )
    }

    /**
     * Dismisses only a dialog that is showing. The field is kept, so showNotifyPermissionDialog
     * will not create another one for this fragment.
     */
    private fun dismissNotifyPermissionDialog() {
        if (notifyPermissionDialog?.isShowing == true) {
            notifyPermissionDialog?.dismiss()
        }
    }

    /**
     * Does nothing in the logged-out state, because the download row is configured only in
     * initLoggedIn. A count of zero hides the label, but the text is still updated.
     */
    private fun updateDownloadTaskCount(it: Int) {
        if (!isFeatureEnabled()) {
            return
        }

        binding.mineUiSetting.downloadManage.settingRightTv.visibility = if (it > 0) View.VISIBLE else View.GONE
        binding.mineUiSetting.downloadManage.settingRightTv.text =
            getFormattedString(R.string.app_mine_ui_download_task_count_tip, it)
    }

    /**
     * initSettings always runs first. isFeatureEnabled then picks exactly one of the two setups,
     * so only that branch's stubs are inflated. In the logged-in branch, the MineTab gift pack is
     * removed before setup.
     */
    override fun onFirstVisible() {
        super.onFirstVisible()
        initSettings()

        if (isFeatureEnabled()) {
            ServiceLocator.getService("present", GiftPackApi::class.java)
                .removeGiftPack(PayRecommendation.Type.MineTab.type)
            initLoggedIn()
        } else {
            initLoggedOut()
        }
    }

    /**
     * Runs each time the tab is entered. The VIP check comes before checkNotifyPermission, so an
     * expiry dialog opened here sets expireDialogShowing in time to block the notification prompt.
     */
    override fun onSwitchIn() {
        super.onSwitchIn()

        if (isFeatureEnabled()) {
            // Observed with the fragment itself as owner, not the view owner.
            ServiceLocator.getService(
                "account",
                IAccountService::class.java
            ).getUserInfoViewModel()
                .userInfoLiveData.observe(this, userInfoObserver)
            ServiceLocator.getService(UserInfoService::class.java).setting()
            val gameService = ServiceLocator.getService("game", GameService::class.java)
            gameService.requestPlayHistory(0)
            gameService.requestQuitRecommendations("guess_you_like")

            refreshAccountData()

            // Matched by unregister in onSwitchOut and again in onDestroyView, so the registration
            // does not outlive the tab or the view.
            EventBuses.contactBus.register(this)

            // The VIP reminder is skipped when the recharge config list matches the quaternary
            // brand list. It uses only the cached LiveData value, so a null value means no check
            // on this switch-in.
            if (!CustomizeSettingsConfig.isInCommaList(
                    "limit_mobilegame_show",
                    "recharge_new",
                    DeviceBrandList.INSTANCE.getBrandListQuaternary()
                )
            ) {
                ServiceLocator.getService(
                    "account",
                    IAccountService::class.java
                ).getUserInfoViewModel()
                    .userInfoLiveData.value?.let { checkVipRemain(it) }
            }

            // Banner auto-switching runs only while switched in; onSwitchOut stops it.
            mineBannerPresenter?.startAutoSwitch()
            mineBannerPresenter?.loadBanners()
        }
        checkNotifyPermission()
    }

    override fun onResume() {
        super.onResume()

        lifecycleView?.onResume()

        // Resuming while another tab is shown does not refresh this tab; onSwitchIn will refresh
        // it when the user comes back.
        if (!isSwitchedIn()) {
            return
        }

        Logger.info(LOG_TAG2, "on resume")

        if (isFeatureEnabled()) {
            refreshAccountData()
        }
    }

    override fun onPause() {
        super.onPause()
        lifecycleView?.onPause()
    }

    override fun onSwitchOut() {
        super.onSwitchOut()
        mineBannerPresenter?.stopAutoSwitch()
        EventBuses.contactBus.unregister(this)
    }

    /**
     * Teardown order matters. Presenters are detached, and observers and the scroll listener that
     * read binding are removed, before mineBinding is nulled. Otherwise a late callback would hit
     * the throwing getter. The null-safe calls allow for the logged-out state, where most
     * presenters were never created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        lifecycleView?.destroy()
        vipPayPresenter?.onDetach()
        loginProfilePresenter?.onDetach()
        playHistoryPresenter?.onDetach()
        loginFreeTimePresenter?.onDetach()
        mineBannerPresenter?.onDetach()
        mineUISettingPresenter?.onDetach()

        EventBuses.contactBus.unregister(this)
        ServiceLocator.getService(
            "account",
            IAccountService::class.java
        ).getUserInfoViewModel()
            .unreadCount.removeObserver(unreadCountObserver)
        viewModel.bottomBarHeight.removeObserver(iconHeightObserver)

        mineBinding?.mineUiScroll?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        mineBinding?.root?.removeFromParent()
        mineBinding = null
    }

    /**
     * Besides dismissing an open prompt, this removes a prompt still pending from
     * checkNotifyPermission, so it cannot call requireActivity after the fragment has stopped.
     */
    override fun onStop() {
        super.onStop()
        dismissNotifyPermissionDialog()
        CGApp.getHandler().removeCallbacks(notifyPermissionTask)
    }
}
