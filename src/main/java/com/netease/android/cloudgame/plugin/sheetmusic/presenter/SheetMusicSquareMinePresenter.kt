/*
 * Hosts the "mine" area as a pager with one tab per MineTab value: RECORD shows a
 * SheetMusicSquareListPresenter on the MINE square tab, and the other tab shows a
 * ScoreHistoryListPresenter. Tabs and their child presenters are built lazily on the first
 * onPanelShow and kept in a list whose index matches the pager position. A child is attached when
 * its tab is first selected, then gets onPanelShow and onPanelHide as tabs change and as this
 * panel is shown or hidden. onDetach detaches every attached child and clears the tabs, so a later
 * onPanelShow rebuilds them.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicSquarePanelView
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColorStateList2
import com.netease.android.cloudgame.utils.getResString
import logging.Logger
import sheetmusic.R
import app.sheetmusic.binding.RecyclerPageBinding
import app.sheetmusic.binding.SheetmusicRefreshListBinding
import app.sheetmusic.binding.TabPagerBinding

class SheetMusicSquareMinePresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: TabPagerBinding,
) : SheetMusicBasePresenter(lifecycleOwner, binding.root), MultiTabHelper.TabListener {

    private val tabHelper = MultiTabHelper(binding.viewPager, binding.tabLayout).apply {
        setListener(this@SheetMusicSquareMinePresenter)
    }
    /**
     * Index matches tab position because each presenter is added in the same order as its page.
     */
    private val presenters = mutableListOf<SheetMusicBasePresenter>()

    /**
     * Builds only when the list is empty, so repeated shows reuse the existing tabs.
     */
    private fun ensureTabs() {
        if (presenters.isEmpty()) {
            buildTabs()
        }
    }

    /**
     * The title uses 14sp text with 8dp horizontal padding and fills the tab's height.
     */
    private fun createTabTitle(title: CharSequence): View {
        return TextView(context).apply {
            setTextSize(14F)
            setTextColor(getColorStateList2(R.color.plugin_color_white))
            setBackgroundResource(R.drawable.sheet_music_square_tab_title_bg_selector)
            gravity = Gravity.CENTER

            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            setPadding(dpToPx(8, context), 0, dpToPx(8, context), 0)
            text = title
        }
    }

    private fun releaseTabs() {
        for (presenter in presenters) {
            // Only children that were selected at least once have been attached, so only those get
            // onDetach.
            if (presenter.isAttached()) {
                presenter.onDetach()
            }
        }
        presenters.clear()
        tabHelper.clear()
    }

    private fun buildTabs() {
        // Releasing first keeps a rebuild from adding duplicate pages and presenters.
        releaseTabs()
        MineTab.values().apply {
            for (tab in this) {
                if (tab == MineTab.RECORD) {
                    val binding = RecyclerPageBinding.inflate(
                        LayoutInflater.from(context),
                        tabHelper.getViewPager(),
                        false
                    )
                    presenters.add(
                        SheetMusicSquareListPresenter(
                            lifecycleOwner,
                            binding,
                            SheetMusicSquarePanelView.SquareTab.MINE
                        )
                    )
                    tabHelper.addPage(createTabTitle(tab.title.getResString()), binding.root)
                } else {
                    val binding = SheetmusicRefreshListBinding.inflate(
                        LayoutInflater.from(context),
                        tabHelper.getViewPager(),
                        false
                    )
                    presenters.add(ScoreHistoryListPresenter(lifecycleOwner, binding))
                    tabHelper.addPage(createTabTitle(tab.title.getResString()), binding.root)
                }
            }
        }

        // Tab 0 is RECORD, the first MineTab value.
        tabHelper.selectTab(0)
    }


    override fun onReselected(position: Int) {
        Logger.info(TAG, "onTabReSelected $position")
    }

    override fun onUnselected(position: Int) {
        Logger.info(TAG, "onTabUnSelected $position")
        // An out-of-range position is ignored.
        val presenter = presenters.getOrNull(position) ?: return
        presenter.onPanelHide()
    }

    override fun onAttach() {
        super.onAttach()
        Logger.info(TAG, "onAttach")
        EventBuses.globalBus.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        Logger.info(TAG, "onDetach")
        EventBuses.globalBus.unregister(this)

        releaseTabs()
    }

    override fun onPanelShow() {
        Logger.info(TAG, "onSwitchIn ")
        (presenters.getOrNull(binding.viewPager.currentItem)?.takeIf { it.isAttached() })?.apply {
            onPanelShow()
        }
        ensureTabs()
    }

    override fun onPanelHide() {
        Logger.info(TAG, "onSwitchOut")
        (presenters.getOrNull(binding.viewPager.currentItem)?.takeIf { it.isAttached() })?.apply {
            onPanelHide()
        }
    }

    override fun onSelected(newPosition: Int, firstVisible: Boolean) {
        Logger.info(TAG, "onTabSelected $newPosition, firstVisible $firstVisible")
        val presenter = presenters.getOrNull(newPosition) ?: return
        // Attaching before the first onPanelShow lets the child set up its views before it starts
        // loading.
        if (firstVisible) {
            // create tab view, and first shown
            presenter.onAttach()
        }

        presenter.onPanelShow()
    }

    companion object {
        private const val TAG = "SheetMusicSquareMinePresenter"
    }

    /**
     * Declaration order sets the tab order, and title is a string resource id.
     */
    enum class MineTab(val title: Int) {
        RECORD(R.string.sheet_music_square_list_tab_record),
        SCORE_HISTORY(R.string.sheet_music_square_list_tab_score_history);
    }
}
