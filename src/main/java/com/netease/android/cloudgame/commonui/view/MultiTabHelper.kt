/*
 * Binds a TabLayout to a CustomViewPager whose pages are plain Views held in one list. The
 * constructor installs its own adapter and registers itself as a listener on both widgets. Insert
 * methods put the page and the tab at the same index, then refresh the adapter. Selection flows
 * both ways: a tab selection moves the pager and a page selection selects the tab, each guarded by
 * a position check. On tab selection it may also switch nested scrolling between pages, and it
 * reports to a TabListener with an animate flag that is true only the first time each tab is
 * selected.
 */
package com.netease.android.cloudgame.commonui.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.NestedScrollingChild
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.utils.removeFromParent
import resources.ViewIds
import logging.Logger

class MultiTabHelper(
    private val viewPager: CustomViewPager,
    private val tabLayout: TabLayout
) : ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    private var listener: TabListener? = null
    private val tag = "MultiTabHelper"
    /**
     * While false, updateNestedScrolling does nothing.
     */
    private var nestedScrollEnabled = false
    /**
     * Kept in the same order as the tabs, and a page's index here is its pager position.
     */
    private val pageViews = ArrayList<View>()
    private var smoothScroll = true

    inner class PageAdapter: androidx.viewpager.widget.PagerAdapter() {
        override fun isViewFromObject(view: View, other: Any): Boolean {
            // Each page object is the View itself, so identity is enough.
            return view == other
        }

        override fun getCount(): Int {
            return pageViews.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            Logger.debug(tag, "${this@MultiTabHelper}, instantiate position $position")
            // 这里直接重新设置父节点
            pageViews[position].removeFromParent()
            val pageView = pageViews[position]
            // Records the index the page was created at, so getItemPosition() can tell whether it has since
            // moved.
            pageView.setTag(ViewIds.tagPagePosition, position)
            container.addView(pageView)
            return pageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            Logger.debug(tag, "${this@MultiTabHelper}, destroy position $position")
            // The view stays in pageViews, so the pager can attach it again later.
            container.removeView(view as View)
        }

        /**
         * Example: a page created at 2 finds itself at index 3 after a page is inserted at 0. It
         * returns POSITION_NONE, so the pager rebuilds it at 3 and refreshes its tag. Pages
         * removed by clear() give index -1 and are dropped.
         */
        override fun getItemPosition(view: Any): Int {
            val realPos = (view as View).getTag(ViewIds.tagPagePosition)
            val position = pageViews.indexOf(view)
            Logger.debug(tag, "${this@MultiTabHelper}, getItemPosition $realPos, index $position")
            if (realPos is Int && position == realPos && position >= 0) {
                return position
            }
            // POSITION_NONE
            return -2
        }
    }

    init {
        viewPager.adapter = PageAdapter()
        tabLayout.addOnTabSelectedListener(this@MultiTabHelper)
        viewPager.addOnPageChangeListener(this@MultiTabHelper)
    }

    fun setListener(listener: TabListener?) {
        this.listener = listener
    }

    fun insertPage(index: Int, tabView: View, pageView: View) {
        // Index must be between 0 and the current size, or ArrayList throws.
        pageViews.add(index, pageView)

        tabLayout.apply {
            val newTab = newTab()
            newTab.setCustomView(tabView)
            // A fresh TabState starts with animate true, which onTabSelected reports on the first
            // selection.
            newTab.setTag(TabState())
            addTab(newTab, index, false)
        }
        viewPager.adapter?.notifyDataSetChanged()
        // A limit equal to the page count keeps every page attached, so nested-scroll state set on
        // them is not lost by recreation.
        viewPager.offscreenPageLimit = pageViews.size
    }

    fun insertTab(index: Int, tabTitle: String, pageView: View) {
        pageViews.add(index, pageView)

        tabLayout.apply {
            val newTab = newTab()
            newTab.setText(tabTitle)
            // Plain-text tabs carry no TabState; onTabSelected still reports animate true once and
            // then attaches one.
            addTab(newTab, index, false)
        }
        viewPager.adapter?.notifyDataSetChanged()
        viewPager.offscreenPageLimit = pageViews.size
    }

    fun addPage(tabView: View, pageView: View) {
        insertPage(pageViews.size, tabView, pageView)
    }

    fun addTab(tabTitle: String, pageView: View) {
        insertTab(pageViews.size, tabTitle, pageView)
    }

    fun clear() {
        pageViews.clear()
        tabLayout.removeAllTabs()
        // Every page now reports index -1 in getItemPosition, so the pager removes them all.
        viewPager.adapter?.notifyDataSetChanged()
    }

    fun setSmoothScroll(smoothScroll: Boolean) {
        this.smoothScroll = smoothScroll
    }

    fun setPagingEnabled(enabled: Boolean) {
        viewPager.setSwipeEnabled(enabled)
    }

    /**
     * Walks the whole subtree. Disabling marks each view it turns off, so enabling only restores
     * views turned off here; views that were already off stay off.
     */
    private fun setNestedScrollingRecursive(scrollEnabled: Boolean, view: View) {
        if (view is NestedScrollingChild) {
            if (scrollEnabled) {
                if (!ViewCompat.isNestedScrollingEnabled(view)) {
                    // 只恢复由本类关闭的嵌套滚动
                    if (view.getTag(ViewIds.tagNestedScrollDisabled) as? Boolean == true) {
                        (view as NestedScrollingChild).setNestedScrollingEnabled(true)
                    }
                }
            } else {
                if (ViewCompat.isNestedScrollingEnabled(view)) {
                    (view as NestedScrollingChild).setNestedScrollingEnabled(false)
                    view.setTag(ViewIds.tagNestedScrollDisabled, true)
                }
            }
        }
        if (view is ViewGroup) {
            var i = 0
            while (i < view.childCount) {
                setNestedScrollingRecursive(scrollEnabled, view.getChildAt(i))
                i++
            }
        }
    }

    fun setNestedScrollEnabled(enabled: Boolean) {
        nestedScrollEnabled = enabled
    }

    /**
     * Example: with tab 2 selected, pages 0 and 1 are turned off, page 2 is turned on, and later
     * pages are untouched. A tab must be selected, because a position of -1 makes getPage throw.
     */
    fun updateNestedScrolling() {
        if (nestedScrollEnabled) {
            val position = getSelectedPosition()
            for (i in 0 until position) {
                setNestedScrollingRecursive(false, getPage(i))
            }
            setNestedScrollingRecursive(true, getPage(position))
            // 更新layout
            getViewPager().requestLayout()
        }
    }

    fun setTabMode(scrollable: Boolean) {
        // 0 is TabLayout.MODE_SCROLLABLE and 1 is MODE_FIXED.
        tabLayout.setTabMode(if (scrollable) 0 else 1)
    }

    fun getPage(position: Int): View {
        return pageViews[position]
    }

    fun getTab(position: Int): TabLayout.Tab? {
        return tabLayout.getTabAt(position)
    }

    fun getListener(): TabListener? {
        return listener
    }

    fun getSelectedPosition(): Int {
        return tabLayout.getSelectedTabPosition()
    }

    fun getTabLayout(): TabLayout = tabLayout

    fun getViewPager(): CustomViewPager {
        return viewPager
    }

    fun selectTab(position: Int) {
        tabLayout.selectTab(tabLayout.getTabAt(position))
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        Logger.info(tag, "$this, select tab ${tab?.position}")
        if (tab != null) {
            val position = tab.position
            // Moving the pager calls back into onPageSelected(). Together with the check there, this stops tab
            // and page selection from calling each other in a loop.
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, smoothScroll)
            }

            // Runs after the pager move, so the pages reflect the new selection.
            updateNestedScrolling()
            val tabState =  tab.tag as? TabState
            val l = getListener()
            if (l != null) {
                l.onSelected(position, tabState?.animate ?: true)
            }
            // From now on, selecting this tab reports animate false.
            tab.setTag((tabState ?: TabState()).apply {
                animate = false
            })
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        Logger.info(tag, "$this, unselect tab ${tab?.position}")
        if (tab != null) {
            val position = tab.position
            val l = getListener()
            if (l != null) {
                l.onUnselected(position)
            }
        }
    }

    /**
     * Reselection moves the pager again if it has drifted, but does not touch nested scrolling or
     * the animate flag.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        Logger.info(tag, "$this, reselect tab ${tab?.position}")
        if (tab != null) {
            val position = tab.position
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, smoothScroll)
            }
            val l = getListener()
            if (l != null) {
                l.onReselected(position)
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * A swipe selects the tab here; onTabSelected then finds the pager already at this position
     * and does not move it.
     */
    override fun onPageSelected(position: Int) {
        Logger.info(tag, "$this, onPageSelected $position")
        if (getSelectedPosition() != position) {
            selectTab(position)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * One per tab, stored as the tab's tag.
     */
    inner class TabState {
        var animate = true
    }

    /**
     * Each callback defaults to doing nothing, so implementers override only what they need.
     */
    interface TabListener {
        fun onSelected(position: Int, animate: Boolean) {}
        fun onUnselected(position: Int) {}
        fun onReselected(position: Int) {}
    }
}
