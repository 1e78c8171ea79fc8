/*
 * Builds and drives the left column of the PC in-game menu: navigation buttons, the account and
 * timer area, a resource list and an HD quality panel. initHandle must run first, because it
 * stores the GameMenu handler, creates the welfare, resource and AI chat helpers and wires every
 * click; until then the later update and event methods reach those helpers through null-safe calls
 * and do nothing. Later userInfo and trialGameRemain updates are cached here, so whichever one
 * arrives redraws the timer with the latest pair. The highlighted entry is held in selectedView,
 * which updateSelection moves and onMenuVisibilityChanged reads for reporting.
 */
package com.netease.android.cloudgame.gaming.view.menu.pc

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.netease.android.cloudgame.api.livegame.interfaces.ILiveGameService
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.Input.InputView
import com.netease.android.cloudgame.gaming.core.GameQuitUtil
import com.netease.android.cloudgame.gaming.core.GameRuntime
import com.netease.android.cloudgame.gaming.core.GameRuntimeManager
import com.netease.android.cloudgame.gaming.core.MenuUtils
import com.netease.android.cloudgame.gaming.data.MenuResourceResp
import com.netease.android.cloudgame.gaming.data.MenuWelfareTipEvent
import com.netease.android.cloudgame.gaming.view.menu.GameMenu
import com.netease.android.cloudgame.gaming.view.menu.MenuResourceEvents
import com.netease.android.cloudgame.gaming.view.menu.NewBeingHandler
import com.netease.android.cloudgame.gaming.view.notify.HdNotifyHandler
import com.netease.android.cloudgame.gaming.view.notify.PcVipNotify
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.PlayingGameInfo
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.utils.ViewUtils
import com.netease.android.cloudgame.utils.RouteUtils
import com.netease.android.cloudgame.utils.setOnClickAction
import com.netease.android.cloudgame.utils.setOnClickHandler
import logging.Logger
import gameservice.OpenGameService
import gameservice.GameDialogService
import gameservice.UserInfoService
import appconfig.LimitedDateConfig
import app.res2.ServiceLocator
import app.report.ReportServiceHolder as AnalyticsManager
import gamingres.StringIds
import app.report.ReportServiceHolder as EventReporter
import dpievent.DpiEvent
import gamingbinding.PcMenuLeftBinding

class PcMenuLeftView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private val binding = PcMenuLeftBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Looked up from the view's context once, at construction.
     */
    private var gameRuntime: GameRuntime = GameRuntimeManager.get(context)

    /**
     * Cached so updateTrialGameInfo and updateHdTimer can redraw the timer without a fresh user
     * lookup.
     */
    private var userInfo: UserInfoResponse? = null
    private var trialGameRemain: TrialGameRemainResp? = null
    private var menuHandler: GameMenu? = null
    private var welfareTipHandler: WelfareTipHandler? = null
    private var resourceCenter: PcResourceCenter? = null
    private var aiChatView: PcAiChatView? = null

    /**
     * One HD panel is created eagerly and reused; it is only shown when passed to selectItem from
     * the hdClickArea click.
     */
    private val hdView = PcMenuHDView(context)

    /**
     * Kept so a later bind can remove the previous scroll listener instead of stacking another
     * one.
     */
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    // Shows the scroll indicator while the scroll content still extends below the visible area.
    private fun bindScrollListener() {
        // Returns without binding anything when the scroll view has no child yet.
        val child = binding.scrollView.getChildAt(0) ?: return
        binding.scrollView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removes itself, so each call to bindScrollListener measures only once, after the
                // next layout pass.
                binding.scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                binding.scrollIndicator.visibility =
                    if (binding.scrollView.height < child.height) View.VISIBLE else View.GONE
                scrollChangedListener?.let {
                    binding.scrollView.viewTreeObserver.removeOnScrollChangedListener(it)
                }
                val listener = ViewTreeObserver.OnScrollChangedListener {
                    // Example: viewport height 400 and content height 600 show the indicator at
                    // scrollY 0; at scrollY 200, 400 + 200 is not below 600, so it hides.
                    binding.scrollIndicator.visibility =
                        if (binding.scrollView.height + binding.scrollView.scrollY < child.height) View.VISIBLE else View.GONE
                }
                scrollChangedListener = listener
                binding.scrollView.viewTreeObserver.addOnScrollChangedListener(listener)
            }
        })
    }

    /**
     * The entry currently marked selected, or null after the resource center has handled a
     * dismissal.
     */
    private var selectedView: View? = null

    /**
     * Each action closes the menu through menuHandler.setMenuVisibility(GONE), either before or
     * after its own work; the function ends by binding scrolling and clicking the starting item.
     */
    fun initHandle(menuHandler: GameMenu, resources: List<MenuResourceResp>?, defaultView: View?) {
        this.menuHandler = menuHandler
        binding.liveGameButton.setOnClickListener {
            menuHandler.setMenuVisibility(GONE)
            val activity = it.context
            if (activity is Activity) {
                ServiceLocator.getService("livegame", ILiveGameService::class.java).openLiveGame(activity, false)
            }
        }
        binding.keyboardButton.setOnClickListener {
            EventBuses.globalBus.post(
                InputView.InputEvent(
                    InputView.KeyBoardType.SIMPLE_KEYBOARD, InputView.MouseType.NONE
                )
            )
            menuHandler.setMenuVisibility(GONE)
        }
        // Gamepad-only sessions get no keyboard entry.
        if (gameRuntime.getRuntimeRequest()?.onlyGamePad == true) {
            binding.keyboardButton.visibility = GONE
        }
        binding.faqButton.setOnClickListener {
            RouteUtils.openUrl(it.context, "#/faq")
            menuHandler.setMenuVisibility(GONE)
        }
        binding.smallPlayButton.setOnClickListener {
            menuHandler.setMenuVisibility(GONE)
            // Switches the stream to a 16:9 aspect ratio for small-window play.
            MenuUtils.setAspectRatio(it, Point(16, 9))
            AnalyticsManager.get()
                .logEvent("smallplay_click", gameRuntime.getRuntimeRequest()?.gameCode.orEmpty())
        }
        binding.smallPlayButton.visibility =
            if (MenuUtils.shouldShow(binding.smallPlayButton)) VISIBLE else GONE
        // The tip stays visible until the playing-games handler below hides it and records that it
        // was shown.
        if (!GameMenu.isSmallPlayTipShown(context)) {
            binding.smallPlayTip.visibility = VISIBLE
        }
        // Acts only when the service returns at least one playing game; an empty list leaves the
        // menu open and changes nothing.
        binding.playingGamesButton.setOnClickListener { clicked ->
            ServiceLocator.getService(OpenGameService::class.java)
                .getPlayingGames { games: List<PlayingGameInfo> ->
                    if (games.isNotEmpty() && games[0] != null) {
                        Logger.i("MenuHandler", "playing games:%s", games[0].name)
                        menuHandler.setMenuVisibility(GONE)
                        ServiceLocator.getService(GameDialogService::class.java).getDialog(clicked.context)?.show(
                            false, true
                        ) { menuHandler.dismiss() }
                        if (binding.smallPlayTip.visibility != GONE) {
                            binding.smallPlayTip.visibility = GONE
                            GameMenu.markSmallPlayTipShown(context)
                        }
                        AnalyticsManager.get().logEvent("floating_live", null)
                    }
                }
        }
        // The HD entry is hidden while HD is running; updateUserInfo and refreshMenuLayout repeat
        // this same check.
        binding.hdContainer.visibility =
            if (menuHandler.isHdRunning()) GONE else VISIBLE
        binding.quitButton.setOnClickListener {
            menuHandler.setMenuVisibility(GONE)
            GameQuitUtil.quit(gameRuntime, ViewUtils.getActivity(it))
        }
        binding.quitCloudButton.setOnClickListener {
            menuHandler.setMenuVisibility(GONE)
            GameQuitUtil.quit(gameRuntime, ViewUtils.getActivity(it))
        }
        // Cloud PC sessions also get a close button, which finishes the activity directly instead
        // of going through GameQuitUtil, and both quit buttons are relabelled.
        if (gameRuntime.getRuntimeRequest()?.isCloudPc() == true) {
            binding.closeButton.visibility = VISIBLE
            binding.closeButton.setOnClickAction {
                menuHandler.setMenuVisibility(GONE)
                ViewUtils.getActivity(it)?.finish()
            }
            binding.quitCloudButton.setText(StringIds.menu_exit_cloud_pc)
            binding.quitButton.setText(StringIds.menu_exit_cloud_pc)
        }
        gameRuntime.getRuntimeRequest()?.getRegionNameText()?.let {
            binding.regionNameText.text = it
        }
        // Created only once, even if initHandle runs again; the welfare button click is rebound on
        // every call.
        if (welfareTipHandler == null) {
            welfareTipHandler = WelfareTipHandler(
                context, gameRuntime, menuHandler,
                binding.welfareButton, binding.welfareBadge
            )
        }
        binding.welfareButton.setOnClickHandler {
            welfareTipHandler?.open()
        }
        binding.gameMenuTimer.setOnClickListener {
            EventBuses.globalBus.post(PcVipNotify("menu_pc"))
        }
        binding.userNameText.text = context.getString(
            StringIds.menu_account_phone, ServiceLocator.getService(UserInfoService::class.java).getPhone()
        )
        // Recreated on every initHandle call; a null resource list is passed on as null, otherwise
        // it is copied into a new ArrayList.
        resourceCenter = PcResourceCenter(
            context, gameRuntime, menuHandler,
            binding.resourceContainer, resources?.let { ArrayList(it) }
        )
        binding.defaultItem.setOnClickListener {
            menuHandler.selectItem(it, defaultView)
        }
        // The AI chat entry appears only when the handler enables it and the config value is
        // non-empty; that value becomes the entry's text.
        if (menuHandler.isAiChatEnabled()) {
            LimitedDateConfig.getConfig(
                "aicloudpc",
                "playing_im_tittle", ""
            ).let {
                if (it.isNotEmpty()) {
                    if (aiChatView == null) {
                        aiChatView = PcAiChatView(context)
                    }
                    aiChatView!!.setHandle(menuHandler)
                    binding.aiChatEntry.text = it
                    binding.aiChatEntry.visibility = VISIBLE
                    binding.aiChatEntry.setOnClickAction {
                        menuHandler.selectItem(it, aiChatView)
                    }
                }
            }
        }

        hdView.setHandle(menuHandler)
        binding.hdClickArea.setOnClickListener {
            menuHandler.selectItem(it, hdView)
        }

        // Runs after all visibilities above are set, and clickDefaultItem runs last so it sees
        // whether the AI chat entry became visible.
        bindScrollListener()
        clickDefaultItem()
    }

    /**
     * Rebinds the scroll indicator because a changed resource list can change the content height.
     */
    fun updateResources(resources: List<MenuResourceResp>?) {
        resourceCenter?.updateResources(resources)
        bindScrollListener()
    }

    fun updateTrialGameInfo(resp: TrialGameRemainResp?) {
        Logger.d("MenuHandler", "onTrialGameInfoUpdate")
        // A limit-time trial removes the timer click, so tapping it no longer posts the VIP
        // notice.
        if (resp != null && resp.isLimitTime()) {
            binding.gameMenuTimer.setOnClickListener(null)
        }
        trialGameRemain = resp
        binding.gameMenuTimer.update(menuHandler?.gameInfo, userInfo, trialGameRemain)
    }

    fun updateHdTimer(gameInfo: GameInfo?) {
        // The timer is refreshed only once user info has arrived; the zoom state of the HD panel
        // is updated either way.
        userInfo?.let {
            binding.gameMenuTimer.update(menuHandler?.gameInfo, it, trialGameRemain)
        }
        hdView.setMenuZoomState(gameInfo)
    }

    fun updateUserInfo(userInfo: UserInfoResponse?) {
        // A null argument is ignored, so the previously cached user info stays in use.
        userInfo ?: return
        this.userInfo = userInfo
        hdView.refreshQualityOptions(userInfo)
        // The name is rewritten only after the text view has been laid out; before that it keeps
        // the phone text set in initHandle.
        if (ViewCompat.isLaidOut(binding.userNameText)) {
            binding.userNameText.text = context.getString(StringIds.menu_account_phone, userInfo.phone)
        }

        binding.gameMenuTimer.update(menuHandler?.gameInfo, userInfo, trialGameRemain)
        binding.hdContainer.visibility =
            if (menuHandler?.isHdRunning() == true) GONE else VISIBLE
    }

    /**
     * Widens the view by the given amount and pads its left side by the same amount, so content
     * keeps its original width. Example: width 300 with adjustWidth(40) becomes 340 with 40 left
     * padding. Repeated calls add up; zero or negative values change nothing.
     */
    fun adjustWidth(width: Int) {
        if (layoutParams == null) return

        if (width > 0) {
            val params = layoutParams
            params.width += width
            layoutParams = params
            setPadding(width, 0, 0, 0)
        }
    }

    /**
     * A null selectedItem falls back to the default item. If the resource center handles the pair
     * as a dismissal, nothing stays selected; otherwise the given view becomes the single selected
     * entry.
     */
    fun updateSelection(selectedItem: View?, selectedItemInfo: View?) {
        resourceCenter?.refresh()
        val view = selectedItem ?: binding.defaultItem
        // The old highlight is cleared first, so it is gone in both branches below.
        selectedView?.isSelected = false
        if (resourceCenter?.onDismissRequest(selectedItem, selectedItemInfo) == true) {
            selectedView = null
        } else {
            if (view != selectedView) {
                selectedView?.isSelected = false
                selectedView = view
            }
            view.isSelected = true
        }
    }

    /**
     * Hiding the menu closes the welfare tip. Showing it sends a report only when the welfare
     * button is the selected entry and the runtime request has a game code.
     */
    fun onMenuVisibilityChanged(visibility: Int) {
        resourceCenter?.onVisibilityChanged(visibility)
        if (visibility == GONE) {
            welfareTipHandler?.close()
        }
        if (visibility == VISIBLE && gameRuntime.getRuntimeRequest() != null && gameRuntime.getRuntimeRequest()?.gameCode != null && selectedView != null) {
            if (selectedView == binding.welfareButton) {
                EventReporter.get().report("show_run_fuli", buildMap {
                    this["game_code"] = gameRuntime.getRuntimeRequest()!!.gameCode
                })
            }
        }
    }

    fun clickDefaultItem() {
        // New users whose AI chat entry is visible start on AI chat; everyone else starts on the
        // default item.
        if (binding.aiChatEntry.visibility == VISIBLE && NewBeingHandler.isNewBeing()) {
            binding.aiChatEntry.callOnClick()
        } else {
            binding.defaultItem.callOnClick()
        }
    }

    /**
     * Passes the runtime event listener straight through to the HD panel.
     */
    fun setHdListener(listener: HdNotifyHandler.RuntimeEvent) {
        hdView.onRuntimeEvent(listener)
    }

    fun setHdEventListener(listener: DpiEvent) {
        hdView.setDpiEvent(listener)
    }

    /**
     * Re-applies HD visibility and tells the HD panel whether limited mode is on, treating a
     * missing handler as not limited.
     */
    fun refreshMenuLayout() {
        binding.hdContainer.visibility =
            if (menuHandler?.isHdRunning() == true) GONE else VISIBLE
        hdView.setLimitedMode(menuHandler?.isLimitedMode() ?: false)
    }

    /**
     * Ignored until initHandle has created the welfare handler.
     */
    fun onWelfareTip(event: MenuWelfareTipEvent) {
        welfareTipHandler?.handleTip(event)
    }

    fun onHdStateChanged(state: GameMenu.QualityEvent) {
        hdView.updateQualitySelection(state.quality)
    }

    /**
     * Forwards completion events to the resource center, which handles them only after initHandle
     * has created it.
     */
    fun onResourceEvent(event: MenuResourceEvents.ResourceEvent) {
        resourceCenter?.onFinishToast(event)
    }

    fun onResourceChange(event: MenuResourceEvents.ResourceChangeEvent) {
        resourceCenter?.onClickFinishToast(event)
    }
}
