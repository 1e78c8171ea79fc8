/*
 * Runs the game tab of the main screen. It binds the layout in onContentViewCreated, creates the
 * notice, banner, text-banner, tab and search-hint presenters on first visibility, and passes
 * attach/detach and switch-in/out events to each of them. The binding exists only between
 * onContentViewCreated and onDestroyView, so every use of getBinding must fall inside that window.
 * A pendant float banner is kept above the bottom bar using the activity-scoped view model's
 * bottomBarHeight, and a guide popup under the top banner is dismissed by a 5-second timer. A new
 * intent carrying a fragment path selects the matching game tab.
 */
package com.netease.android.cloudgame.fragment

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.RelativePopupWindow
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.banner.PendantBannerController
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.presenter.GameBannerPresenter
import com.netease.android.cloudgame.presenter.GameNoticePresenter
import com.netease.android.cloudgame.presenter.GameTxtBannerPresenter
import com.netease.android.cloudgame.presenter.GameUIPresenter
import com.netease.android.cloudgame.presenter.SearchHintPresenter
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R
import app.activityresult.ApplicationHolder
import app.flag.GlobalSwitch
import app.gift.GiftPackApi
import app.res2.ServiceLocator
import app.contract.SearchNavigator
import app.ui.binding2.GameFragmentBinding
import logging.Logger
import viewmodel.TextStateViewModel
import com.netease.android.cloudgame.api.present.model.PayRecommendation
import kotlin.math.abs

class GameUIFragment: AbstractMainUIFragment(AbstractMainUIFragment.FragmentId.GAME){

    private val tag = "GameUIFragment"
    /**
     * Non-null only while the content view exists; it is cleared in onDestroyView so the destroyed
     * view tree is not kept alive by the fragment.
     */
    private var binding: GameFragmentBinding? = null
    private var noticePresenter: GameNoticePresenter? = null
    private var bannerPresenter: GameBannerPresenter? = null
    private var txtBannerPresenter: GameTxtBannerPresenter? = null
    private var uiPresenter: GameUIPresenter? = null
    /**
     * Scoped to the host activity, so this fragment reads the same bottomBarHeight instance that
     * the activity and its other fragments see.
     */
    private val viewModel by activityViewModels<TextStateViewModel>()
    private var searchPresenter: SearchHintPresenter? = null

    private var guideBanner: PendantBannerController? = null
    private var guidePopup: RelativePopupWindow? = null
    /**
     * showGuidePopup compares this banner's id with guideBannerId, which holds the id of the guide
     * already shown, so each banner's guide appears at most once per fragment instance.
     */
    private var guideBannerInfo: BannerInfo? = null
    private var guideBannerId: String? = null

    // Dismisses the guide popup once its display time is over.
    private val dismissHandler = object : Handler(Looper.getMainLooper()) {
        // Any message dismisses the current popup whatever its what value; showGuidePopup sends
        // only what = 1.
        override fun handleMessage(msg: Message) {
            guidePopup?.dismiss()
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.main_ui_fragment_game
    }

    /**
     * Throws NullPointerException before onContentViewCreated or after onDestroyView, so callers
     * must run only while the view is alive.
     */
    private fun getBinding(): GameFragmentBinding = binding!!

    /**
     * Each presenter is bound to viewLifecycleOwner, so this must run after the view is created;
     * it is called only from onFirstVisible.
     */
    private fun initPresenters() {
        txtBannerPresenter = GameTxtBannerPresenter(viewLifecycleOwner, getBinding().gameTxtBannerWrapper)
        bannerPresenter = GameBannerPresenter(viewLifecycleOwner, getBinding().gameBannerWrapper)
        noticePresenter = GameNoticePresenter(viewLifecycleOwner, getBinding().gameNoticeWrapper)
        uiPresenter = GameUIPresenter(this.viewLifecycleOwner, getBinding(), childFragmentManager)
        searchPresenter = SearchHintPresenter(viewLifecycleOwner, getBinding().searchTv)
    }

    private val unreadObserver = Observer<Int> {
        // A null count from the LiveData is shown as 0.
        getBinding().messageUnread.setUnreadCount(it ?: 0)
    }

    private val layoutObserver = Observer<Int> {
        updateFloatingLayout()
    }

    /**
     * Acts only while the float container is visible. It pins the banner to the bottom-end corner
     * and lifts it by the bottom bar height: a 56 px bar gives a 56 px bottom margin, and a null
     * height counts as 0. The cast requires the banner's parent to be a FrameLayout.
     */
    private fun updateFloatingLayout() {
        if (getBinding().gameFragmentActivity.root.visibility == View.VISIBLE) {
            getBinding().gameFragmentActivity.floatBanner.root.let { floatView ->
                floatView.layoutParams = (floatView.layoutParams as FrameLayout.LayoutParams).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                    marginStart = 0
                    topMargin = 0
                    bottomMargin = viewModel.bottomBarHeight.value ?: 0
                }
            }
        }
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        // Presenters are created here, not when the view is created. Until the first show, the
        // presenter calls in the switch and destroy methods are null-safe no-ops.
        initPresenters()
        noticePresenter?.onAttach()
        bannerPresenter?.onAttach()
        txtBannerPresenter?.onAttach()
        uiPresenter?.onAttach()
        searchPresenter?.onAttach()
        // With the feature off, the unread observer and the gift pack removal are skipped; the
        // message icon was already hidden in onContentViewCreated.
        if (!isFeatureEnabled()) {
            return
        }
        ServiceLocator.getService("account", IAccountService::class.java).userInfoViewModel.unreadCount
            .observe(viewLifecycleOwner, unreadObserver)
        (ServiceLocator.getService("present", GiftPackApi::class.java)).removeGiftPack(PayRecommendation.Type.GameTab.type)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending dismissal so the handler does not touch the popup after the view is
        // gone.
        dismissHandler.removeCallbacksAndMessages(null)
        noticePresenter?.onDetach()
        bannerPresenter?.onDetach()
        txtBannerPresenter?.onDetach()
        uiPresenter?.onDetach()
        searchPresenter?.onDetach()

        // Removal also runs when the observer was never added because the feature is off; LiveData
        // ignores removing an observer that is not registered.
        ServiceLocator.getService(
            "account",
            IAccountService::class.java
        ).userInfoViewModel.unreadCount.removeObserver(unreadObserver)
        viewModel.bottomBarHeight.removeObserver(layoutObserver)
        // Detaches the root from its parent before the binding reference is dropped.
        binding?.root?.removeFromParent()
        binding = null
    }

    override fun onSwitchIn() {
        super.onSwitchIn()
        noticePresenter?.switchIn()
        bannerPresenter?.switchIn()
        txtBannerPresenter?.onSwitchIn()
        uiPresenter?.onSwitchIn()
        searchPresenter?.onSwitchIn()

        // On every switch-in the pendant banner resumes and reloads, is repositioned, and the
        // guide popup is tried; the popup returns early unless a not-yet-shown guide banner
        // exists.
        guideBanner?.resume()
        guideBanner?.load()
        updateFloatingLayout()
        showGuidePopup()
    }

    override fun onSwitchOut() {
        super.onSwitchOut()
        noticePresenter?.switchOut()
        bannerPresenter?.switchOut()
        txtBannerPresenter?.onSwitchOut()
        uiPresenter?.onSwitchOut()
        searchPresenter?.onSwitchOut()

        guideBanner?.pause()
    }

    override fun onResume() {
        super.onResume()
        // The search hint presenter also follows resume and pause, so it is switched in and out by
        // both tab switches and the fragment lifecycle.
        searchPresenter?.onSwitchIn()
    }

    override fun onPause() {
        super.onPause()
        searchPresenter?.onSwitchOut()
    }

    override fun onContentViewCreated(view: View) {
        Logger.info(tag, "onCreateContentView")
        binding = GameFragmentBinding.bind(view)

        binding?.apply {
            // Pads the root by the status bar height so the content starts below the status bar.
            root.updatePadding(top = ScreenUtils.getStatusBarHeight(activity))
            if (isFeatureEnabled()) {
                messageIv.visibility = View.VISIBLE
            } else {
                messageIv.visibility = View.GONE
                messageUnread.visibility = View.GONE
            }

            messageIv.setDebouncedClickListener {
                ServiceLocator.getService(IPluginLiveChat::class.java)
                    .startMessageActivity(requireContext(), "main_game")
            }

            searchTv.setDebouncedClickListener {
                val keyword = searchPresenter?.currentHint()?.displayKeyword
                ServiceLocator.getService(SearchNavigator::class.java)
                    .jumpSearchUI(it.context, null, keyword)
                ApplicationHolder.getReportService().userV2("cgsearch")
            }

            hideSearchBtn.setDebouncedClickListener {
                val keyword = searchPresenter?.currentHint()?.displayKeyword
                ServiceLocator.getService(SearchNavigator::class.java)
                    .jumpSearchUI(it.context, null, keyword)
                ApplicationHolder.getReportService().userV2("cgsearch")
            }

            if (GlobalSwitch.INSTANCE.enabled) {
                ScreenUtils.setGrayMode(topContainer, true)
                ScreenUtils.setGrayMode(appBarLayout, true)
            }
            // As the app bar collapses, show the compact search button and widen the tab bar's right padding.
            var lastOffset = 0
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, offset ->
                val barHeight = appBarLayout.height
                val tabHeight = tabContainer.height
                // Skips callbacks before both heights are measured, when they are still 0.
                if (barHeight != 0 && tabHeight != 0) {
                    // Repeated callbacks with an unchanged offset are ignored.
                    if (lastOffset != offset) {
                        lastOffset = offset
                        // The compact search button appears once the visible bar height, barHeight
                        // minus the absolute offset, has shrunk to the tab height or less.
                        hideSearchBtn.visibility =
                            if (barHeight - abs(offset) <= tabHeight) View.VISIBLE else View.GONE

                        // Example with barHeight 300 and tabHeight 100: offset -200 leaves 100, so
                        // width = 60dp; offset -150 leaves 150, so width = 60dp - 60dp*50/100 =
                        // 30dp; offset 0 leaves 300, giving -60dp, which is clamped to 0.
                        val tabWidth = (dpToPx(60) - 1f * dpToPx(60) * (barHeight - abs(offset) - tabHeight) / tabHeight).toInt().let { width ->
                                if (width < 0) 0 else if (width > dpToPx(60)) dpToPx(60) else width
                            }
                        tabContainer.setPadding(0, 0, tabWidth, 0)
                    }
                }
            })

            // With saving disabled, the pager neither saves nor restores its own view state.
            viewPager.isSaveEnabled = false

            viewModel.bottomBarHeight.observe(viewLifecycleOwner, layoutObserver)

            // The callback gets a boolean: true hides the float container and false shows it, then
            // the layout is reapplied. The binding check drops callbacks that arrive after
            // onDestroyView.
            guideBanner = PendantBannerController(requireContext(), "mobile_home", binding!!.gameFragmentActivity.floatBanner) {
                binding ?: return@PendantBannerController
                binding!!.gameFragmentActivity.root.visibility = if (it) View.GONE else View.VISIBLE
                updateFloatingLayout()
            }
        }
    }

    private fun showGuidePopup() {
        // Returns when there is no guide banner or its guide has already been shown.
        if (guideBannerInfo == null || guideBannerId == guideBannerInfo!!.id) {
            return
        }
        // The popup is shown only while this tab is switched in.
        if (!isSwitchedIn()) {
            return
        }
        val view = LayoutInflater.from(context).inflate(R.layout.main_ui_top_resource_guide, null, false)

        val popup = RelativePopupWindow(view).apply {
            animationStyle = R.style.AppTheme_Animation_NoAnimation
        }
        guidePopup = popup

        val anchorView = getBinding().topBannerIv
        // Posted so the anchor has been laid out first; the post is skipped if the anchor has left
        // the window in the meantime.
        anchorView.post {
            if (!anchorView.isAttachedToWindow) return@post
            val guideIv = view.findViewById<ImageView>(R.id.image_view)
            ImageLoader.glideLoader.displayUrl(anchorView.context, guideIv, guideBannerInfo!!.guideIcon)
            // Placed below the anchor and aligned left, shifted 16 dp left and 8 dp down.
            guidePopup?.showOnAnchor(anchorView, RelativePopupWindow.VerticalPosition.BELOW, RelativePopupWindow.HorizontalPosition.LEFT, dpToPx(-16), dpToPx(8))
            // The banner is marked as shown only once the popup has actually been displayed.
            guideBannerId = guideBannerInfo?.id

        }


        // Restarts the 5-second timer; a second call within that time replaces the earlier
        // dismissal instead of adding another.
        dismissHandler.removeMessages(1)
        dismissHandler.sendEmptyMessageDelayed(1, 5000)

    }

    override fun handleNewIntent(intent: Intent) {
        super.handleNewIntent(intent)
        Logger.info(tag, "onNewIntent")
        val activityPath = intent.getStringExtra("fragment_path")
        Logger.info(tag, "fragmentPath $activityPath")


        // Intents arriving while the view is gone, or without a path, are ignored; a path matching
        // no branch does nothing.
        binding ?: return
        if (activityPath.isNullOrEmpty()) {
            return
        }
        when (activityPath) {
            LinkOpener.GamePage.recommend -> {
                uiPresenter?.selectTabById(GameUIPresenter.GameTabId.RECOMMEND)
            }

            LinkOpener.GamePage.mobile -> {
                uiPresenter?.selectTabById(GameUIPresenter.GameTabId.MOBILE)
                // Extras for the mobile tab are posted to CGApp's handler, so they are delivered
                // after selectTabById has returned.
                CGApp.getHandler().post {
                    uiPresenter?.onNewIntent(GameUIPresenter.GameTabId.MOBILE, intent.extras)
                }
            }

            LinkOpener.GamePage.pc -> {
                uiPresenter?.selectTabById(GameUIPresenter.GameTabId.PC)
            }

            LinkOpener.MiniGamePage.miniGame -> {
                uiPresenter?.selectTabById(GameUIPresenter.GameTabId.MINI_GAME)
            }
        }
    }
}
