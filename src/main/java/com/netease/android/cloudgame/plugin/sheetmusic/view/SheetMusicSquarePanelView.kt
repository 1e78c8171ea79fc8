/*
 * Hosts the sheet-music square panel: a tab pager whose pages are driven by one presenter per
 * SquareTab, a search list created on demand, and a stack of full-size child views in
 * contentFrame. Views arrive through "square_page_new" events on the global bus and leave through
 * "view_switch_back" events. When the stack empties, the tab area is shown again and the tab
 * presenters are rebuilt if none exist. The bus is registered only while attached to a window.
 * Detaching releases the search presenter, every tab presenter and the whole stack, so the next
 * showEmptyStateIfNeeded or refreshEmptyState call rebuilds the tabs.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.sheetmusic.binding.PlayerLayoutBinding
import app.sheetmusic.binding.RecyclerPageBinding
import app.sheetmusic.binding.RefreshListBinding
import app.sheetmusic.binding.TabPagerBinding
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.commonui.view.ViewLifecycleOwner
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.floatwindow.FloatWindowUtils
import com.netease.android.cloudgame.floatwindow.dialog.FloatDialogFactory
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.BannerEntrancePresenter
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.SearchState
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.SearchStateListener
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.SheetMusicBasePresenter
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.SheetMusicSquareListPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.SheetMusicSquareMinePresenter
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.SheetMusicSquareSearchPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.findLifecycleOwner
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.getDimensionPixelSize2
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners
import app.constants.SheetMusicConfig
import plugin.sheetmusic.model.BooleanValue
import viewswitch.StudioHolder
import plugin.sheetmusic.model.SheetMusicEvents
import androidx.core.text.HtmlCompat
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.device.CustomizeSettings
import sheetmusic.CountDownImageRes
import sheetmusic.DimenRes
import sheetmusic.LayoutIds
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.ResourceIds
import sheetmusic.SheetMusicShareUtils
import app.toast.ToastUtils
import cutout.CutoutManager
import richtext.HtmlTagHandler
import keyboard.KeyboardUtils
import linktext.LinkTextHelper
import richtext.TextViewSpanHelper
import kotlin.math.max

class SheetMusicSquarePanelView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), MultiTabHelper.TabListener, SearchStateListener {

    /**
     * Passing this as the parent attaches the inflated layout directly to the panel.
     */
    private val binding = PlayerLayoutBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Index i holds the presenter for SquareTab.values()[i], because createTabPresenters adds them
     * in enum order; getRecommendPresenter and the tab callbacks rely on this.
     */
    private val presenters = mutableListOf<SheetMusicBasePresenter>()
    /**
     * Created lazily by getSearchPresenter and reset to null by releaseSearchPresenter.
     */
    private var searchPresenter: SheetMusicSquareSearchPresenter? = null
    /**
     * Root of the search list inflated into scrollLayout, kept so releaseSearchPresenter can
     * remove it again.
     */
    private var searchListView: View? = null
    private val bannerPresenter = BannerEntrancePresenter(binding.backgroundImage)
    /**
     * When no lifecycle owner is found from the view at construction time, a ViewLifecycleOwner
     * bound to this view is used instead.
     */
    private val lifecycleOwner = findLifecycleOwner() ?: ViewLifecycleOwner(this)
    /**
     * A value of -1 means no rotation has been recorded yet. onLayout also maps a null display to
     * -1, so a missing display never counts as a change.
     */
    private var lastRotation = -1
    private val tabHelper = MultiTabHelper(binding.pager, binding.tabLayout)

    companion object {
        private const val logTag = "SheetMusicSquarePanelView"
    }

    /**
     * Declaration order matters: each ordinal is both the tab position and the index into
     * presenters, and RECOMMEND at ordinal 0 is the tab selected first.
     */
    enum class SquareTab(
        @StringRes val title: Int,
        val typeName: String,
        val reportName: String
    ) {

        RECOMMEND(PluginStringRes.recommendTitle, "recommend", "recommend"),

        FOLLOWED(PluginStringRes.followedTitle, "user_followed", "followed"),

        LIKED(PluginStringRes.likedTitle, "user_like", "liked"),

        /**
         * Only MINE gets a TabPagerBinding page with a mine presenter; every other tab gets a list
         * page whose presenter receives the enum value itself.
         */
        MINE(PluginStringRes.mineTitle, "user", "mine")
    }

    init {
        // The banner follows scrolling only when it is shown at construction time.
        if (bannerPresenter.isShown()) {
            binding.scrollLayout.setScrollListener(bannerPresenter)
        }
        binding.scrollLayout.setRoundCorners(16.dpToPx(context))
        // In float mode the corner icon is drawn as is; otherwise a different icon is mirrored
        // horizontally with scaleX -1.
        val isFloat = FloatWindowUtils.isViewDetached(this)
        if (isFloat) {
            binding.cornerImage.setImageResource(CountDownImageRes.iconNormal)
            binding.cornerImage.scaleX = 1f
        } else {
            binding.cornerImage.setImageResource(CountDownImageRes.iconFlipped)
            binding.cornerImage.scaleX = -1f
        }
        binding.cornerImage.setDebouncedClickListener {
            notifyVisibility(true)
        }
        // When the soft keyboard is up, a tap on the blurred area only drops focus and hides the
        // keyboard, so closing the panel then takes a second tap.
        binding.blurImage.setDebouncedClickListener {
            val currentFocus = findFocus()
            if (currentFocus != null && KeyboardUtils.isSoftInputShown(rootView)) {
                currentFocus.clearFocus()
                KeyboardUtils.hideKeyboard(currentFocus)
            } else {
                notifyVisibility(false)
            }
        }
        // Posts a StudioHolder on the global bus and reports the click with the float-mode
        // parameter.
        binding.actionButton.setDebouncedClickListener {
            EventBuses.globalBus.post(StudioHolder())
            val reportService = ReportServiceHolder.get()
            reportService.userV2(
                "composing_click",
                HashMap<String, Any>().apply {
                    SheetMusicShareUtils.addFloatModeParam(this, context)
                })
        }
        binding.divider.setDebouncedClickListener {
            loadGuidance()
            val reportService = ReportServiceHolder.get()
            reportService.userV2(
                "introduction_click",
                HashMap<String, Any>().apply {
                    SheetMusicShareUtils.addFloatModeParam(this, context)
                    SheetMusicShareUtils.addMusicSheetCode(this)
                })
        }
        // Hands the ids already loaded by the recommend tab to the search presenter as filter
        // keys, creating and inflating the search list first if needed; the keys are null when no
        // tab presenters exist.
        binding.titleText.setDebouncedClickListener {
            updateSearchFromRecommend()
        }
        tabHelper.setListener(this)
        tabHelper.setTabMode(true)
    }

    /**
     * The settings key depends on float mode; the value arrives asynchronously, opening the
     * guidance dialog on success and a toast on failure.
     */
    private fun loadGuidance() {
        val isFloat = FloatWindowUtils.isViewDetached(this)
        val key = SheetMusicConfig.getGuidance(isFloat)
        CustomizeSettings.fetchValue(key, "guidance", {
            showGuidanceDialog(it)
        }, { code, msg ->
            showErrorToast(code, msg)
        })
    }

    private fun updateSearchFromRecommend() {
        val search = getSearchPresenter()
        val recommend = getRecommendPresenter()
        search.setFilterKeys(recommend?.getLoadedIds())
    }

    /**
     * Renders the fetched HTML into the dialog text and makes links clickable. Links with a null
     * or empty url are ignored, and the rest open through the IPluginLink service.
     */
    private fun showGuidanceDialog(data: String) {
        val dialog = FloatDialogFactory.instance.createDialog(context,
            BaseDialog2.DialogListener().apply {
                setLayoutRes(LayoutIds.dialogLayout)
                setGravity(0)
                setBackground(getDrawable2(PluginColorRes.dialogBackground, this@SheetMusicSquarePanelView.context))
            }, "ToolSubWindow")
        dialog.findViewById<View>(ResourceIds.closeButtonId).setDebouncedClickListener { dialog.dismiss() }

        val textView = dialog.findViewById<TextView>(ResourceIds.guidanceTextId)
        textView.text = HtmlCompat.fromHtml(data, Html.FROM_HTML_MODE_COMPACT,
            TextViewSpanHelper(textView), HtmlTagHandler())
        LinkTextHelper.linkify(textView, true, getColor2(PluginColorRes.linkColor), object :
            LinkTextHelper.LinkClickListener {
            override fun onLinkClick(v: View, url: String?) {
                if (url.isNullOrEmpty()) {
                    return
                }
                ServiceLocator.get(IPluginLink::class.java).openLink(this@SheetMusicSquarePanelView.context, url)
            }
        })
        dialog.show()
    }

    /**
     * The error code is not used; with a null or empty message no toast appears.
     */
    private fun showErrorToast(code: Int, message: String?) {
        if (message.isNullOrEmpty()) {
            return
        }
        ToastUtils.showIconToast(message)
    }

    /**
     * Applies only while the view is detached into a float window and attached. The guideline
     * start is the larger of the minimum margin and the cutout height, with the cutout counted
     * only when the root sits at screen x 0 under ROTATION_90. For example, a 48px minimum and a
     * 90px cutout give 90; any other rotation gives 48. The guideline is reset only when the value
     * differs, avoiding needless relayout.
     */
    private fun updateGuideline() {
        if (!FloatWindowUtils.isViewDetached(this) || !isAttachedToWindow) {
            return
        }
        val location = IntArray(2)
        rootView.getLocationOnScreen(location)
        val rotation = display?.rotation
        Logger.info(logTag, "screen location=${location.joinToString("x")}, rotation=$rotation")
        // 横屏时需要追加刘海区域宽度
        val cutoutMargin =
            if (location[0] == 0 && rotation == Surface.ROTATION_90) CutoutManager.getCutoutHeight(
                rootView
            )
            else 0
        val directionMargin = getDimensionPixelSize2(DimenRes.GUIDELINE_MIN_MARGIN, context)
        val marginBegin = max(directionMargin, cutoutMargin)
        Logger.info(logTag, "cutoutHeight=$cutoutMargin, marginLeft=$marginBegin")
        val lp = binding.guideline.layoutParams as ConstraintLayout.LayoutParams?
        if (lp?.guideBegin.intOrZero() != marginBegin) {
            binding.guideline.setGuidelineBegin(marginBegin)
        }
    }

    /**
     * Hides the keyboard before posting the visibility value, so it is gone whichever way the
     * panel changes.
     */
    private fun notifyVisibility(visible: Boolean) {
        val currentFocus = findFocus()
        if (currentFocus != null) {
            KeyboardUtils.hideKeyboard(currentFocus)
        }
        EventBuses.globalBus.post(BooleanValue(visible))
    }

    // 弹出最顶层视图, 若为空, 则返回收起
    private fun popTopView() {
        // The last child is the top of the stack. With 3 children, index 2 is removed and index 1
        // is made visible again. With 1 child, removing it shows the tab area and rebuilds the
        // tabs if none exist. With none, the panel is hidden.
        val childCount = binding.contentFrame.childCount
        if (childCount > 0) {
            binding.contentFrame.removeViewAt(childCount - 1)
            if (childCount > 1) {
                // 恢复上一个视图
                binding.contentFrame.getChildAt(childCount - 2)?.visibility = VISIBLE
            } else {
                binding.scrollLayout.visibility = VISIBLE
                showEmptyStateIfNeeded()
            }
        } else {
            notifyVisibility(false)
        }
    }

    /**
     * Both conditions are required so that repeated calls, or calls while a pushed view is
     * showing, never build a second set of tabs.
     */
    private fun showEmptyStateIfNeeded() {
        if (binding.contentFrame.childCount == 0 && presenters.isEmpty()) {
            binding.scrollLayout.visibility = VISIBLE
            createTabPresenters()
        }
    }

    /**
     * Releases the tab presenters as well, so afterwards presenters is empty and
     * showEmptyStateIfNeeded will rebuild.
     */
    private fun releaseSearchPresenter() {
        releasePresenters()
        searchPresenter?.onDetach()
        searchPresenter = null
        searchListView?.let { binding.scrollLayout.removeView(it) }
        searchListView = null
    }

    private fun clearContainer() {
        binding.contentFrame.removeAllViews()
    }

    /**
     * Only attached presenters get onDetach, since a presenter is attached lazily the first time
     * its tab becomes visible. The tab helper is cleared too, so tabs and presenters stay in step.
     */
    private fun releasePresenters() {
        presenters.forEach {
            if (it.isAttached()) {
                it.onDetach()
            }
        }
        presenters.clear()
        tabHelper.clear()
    }

    /**
     * INVISIBLE keeps the tab area's layout space while a pushed view covers it.
     */
    private fun hideSearchContainer() {
        binding.scrollLayout.visibility = INVISIBLE
    }

    /**
     * The list is attached to scrollLayout at inflation time. The presenter registers this panel
     * as its state listener and is attached immediately, unlike the tab presenters.
     */
    private fun createSearchPresenter(): SheetMusicSquareSearchPresenter {
        val searchBinding =
            RefreshListBinding.inflate(LayoutInflater.from(context), binding.scrollLayout, true)
        searchListView = searchBinding.root
        return SheetMusicSquareSearchPresenter(lifecycleOwner, searchBinding).apply {
            searchPresenter = this
            this.setStateListener(this@SheetMusicSquarePanelView)
            this.onAttach()
        }
    }

    /**
     * Releasing first keeps the list and the tabs from growing on repeated calls. Pages are
     * inflated unattached because tabHelper.addTab adds the root itself.
     */
    private fun createTabPresenters() {
        releasePresenters()
        SquareTab.values().forEach {
            if (it == SquareTab.MINE) {
                val tabBinding = TabPagerBinding.inflate(
                    LayoutInflater.from(context), tabHelper.getViewPager(), false
                )
                presenters.add(
                    SheetMusicSquareMinePresenter(
                        lifecycleOwner, tabBinding
                    )
                )
                tabHelper.addTab(getResString(it.title), tabBinding.root)
            } else {
                val tabBinding = RecyclerPageBinding.inflate(
                    LayoutInflater.from(context), tabHelper.getViewPager(), false
                )
                presenters.add(
                    SheetMusicSquareListPresenter(
                        lifecycleOwner, tabBinding, it
                    )
                )
                tabHelper.addTab(getResString(it.title), tabBinding.root)
            }
        }
        // 选中首个 Tab
        tabHelper.selectTab(0)
    }

    /**
     * Looks up the presenter at the RECOMMEND ordinal; the result is null when no tabs are built
     * or the entry is not a list presenter.
     */
    private fun getRecommendPresenter(): SheetMusicSquareListPresenter? {
        return presenters.getOrNull(SquareTab.RECOMMEND.ordinal) as? SheetMusicSquareListPresenter
    }

    private fun getSearchPresenter(): SheetMusicSquareSearchPresenter {
        return searchPresenter ?: createSearchPresenter()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateGuideline()
        EventBuses.globalBus.register(this)
        bannerPresenter.resetPosition()
    }

    /**
     * Undoes attachment: stops bus events, releases all presenters, empties the view stack and
     * cancels the banner restore.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBuses.globalBus.unregister(this)
        releaseSearchPresenter()
        clearContainer()
        bannerPresenter.cancelRestore()
    }

    /**
     * Only a change in display rotation triggers a guideline refresh; plain relayouts do not.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val rotation = display?.rotation ?: -1
        if (lastRotation != rotation) {
            lastRotation = rotation
            Logger.info(logTag, "rotation change, $rotation")
            // post 后再刷新
            post { updateGuideline() }
        }
    }

    /**
     * Regaining window focus also recomputes the guideline, since the window may have moved or
     * rotated meanwhile.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            updateGuideline()
        }
    }

    /**
     * A presenter is attached only on its first visibility and told it is shown on every
     * selection. The tab's label is expected at child index 1; if it is not a TextView, no bolding
     * happens.
     */
    override fun onSelected(position: Int, firstVisible: Boolean) {
        Logger.info(logTag, "onTabSelected $position, firstVisible $firstVisible")
        presenters.getOrNull(position)?.also {
            if (firstVisible) {
                it.onAttach()
            }
            it.onPanelShow()
        }
        // 标签文字加粗
        (tabHelper.getTab(position)?.view?.getChildAt(1) as? TextView)?.also {
            it.setTypeface(it.typeface, Typeface.BOLD)
        }
    }

    override fun onReselected(position: Int) {
        Logger.info(logTag, "onTabReSelected $position")
    }

    /**
     * Mirrors onSelected: the presenter is told it is hidden and the label returns to normal
     * weight.
     */
    override fun onUnselected(position: Int) {
        Logger.info(logTag, "onTabUnSelected $position")
        presenters.getOrNull(position)?.also {
            it.onPanelHide()
        }
        // 标签文字不加粗
        (tabHelper.getTab(position)?.view?.getChildAt(1) as? TextView)?.also {
            it.setTypeface(it.typeface, Typeface.NORMAL)
        }
    }

    /**
     * INIT shows both group and pager, and PREPARE hides only the group. SEARCHING hides the pager
     * and leaves the group as it was, and any other state changes nothing.
     */
    override fun onSearchStateChanged(state: SearchState) {
        when (state) {
            SearchState.INIT -> {
                binding.group.visibility = VISIBLE
                binding.pager.visibility = VISIBLE
            }
            SearchState.PREPARE -> {
                binding.group.visibility = INVISIBLE
                binding.pager.visibility = VISIBLE
            }
            SearchState.SEARCHING -> {
                binding.pager.visibility = INVISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * Lets the recommend tab refresh if it needs to before the search presenter and every tab
     * presenter are released.
     */
    fun release() {
        val recommend = getRecommendPresenter()
        recommend?.refreshIfNeeded()
        releaseSearchPresenter()
    }

    /**
     * Public entry point that rebuilds the tabs when the stack is empty and no presenters exist.
     */
    fun refreshEmptyState() {
        showEmptyStateIfNeeded()
    }

    /**
     * Pushes a view: the tab area is hidden, every existing child is set to GONE, and the new view
     * is added last with width and height -1, which is MATCH_PARENT.
     */
    @Subscribe("square_page_new")
    fun on(viewEvent: SheetMusicEvents.ViewEvent) {
        hideSearchContainer()
        // 隐藏现有子视图
        for (p in 0 until binding.contentFrame.childCount) {
            binding.contentFrame.getChildAt(p).visibility = GONE
        }
        binding.contentFrame.addView(viewEvent.view, -1, -1)
    }

    /**
     * A back event pops one view; with an empty stack it hides the panel instead.
     */
    @Subscribe("view_switch_back")
    fun on(resetEvent: SheetMusicEvents.ResetEvent) {
        popTopView()
    }
}
