package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout

/** A tab strip over a pager of pages, one page a tab; [MultiTabHelper] keeps the two in step. */
class MultiTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val tabLayout = TabLayout(context)
    private val viewPager = CustomViewPager(context, null)
    private val divider = View(context)
    private val helper: MultiTabHelper

    /** The tab strip, for its look (colours, indicator). */
    val tabHeader: TabLayout
        get() = tabLayout

    init {
        orientation = VERTICAL
        addView(tabLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        divider.setBackgroundColor(0x1F000000)
        addView(divider, LayoutParams(LayoutParams.MATCH_PARENT, 1))
        viewPager.id = View.generateViewId()
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        helper = MultiTabHelper(viewPager, tabLayout)
    }

    /**
     * In a scrolling parent (no height bound, as on the Mine tab) the pager takes its page's height, which it measures
     * under a bound; unbounded, it would take none and the page would not show under its tab.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) heightMeasureSpec
            else MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST))
    }

    fun addTab(title: String, page: View) = helper.addTab(title, page)

    fun addTab(index: Int, title: String, page: View) = helper.insertTab(index, title, page)

    fun addTabByTag(title: String, page: View) = helper.addTab(title, page)

    fun getTabView(position: Int): View = helper.getPage(position)

    fun selectTab(position: Int) = helper.selectTab(position)

    fun clearTabs() = helper.clear()

    fun setPagingEnabled(enabled: Boolean) = helper.setPagingEnabled(enabled)

    /** A tab whose header is [header] (a custom view) over [page]. */
    fun addTabWithHeader(header: View, page: View) = helper.addPage(header, page)

    fun getPageAt(position: Int): View = helper.getPage(position)

    fun getTab(position: Int): TabLayout.Tab? = helper.getTab(position)

    fun setSwipeEnabled(enabled: Boolean) = helper.setPagingEnabled(enabled)

    /** Fixed mode spreads the tabs over the strip's width instead of scrolling them. */
    fun setFixedMode(fixed: Boolean) = helper.setTabMode(!fixed)

    fun setDividerVisible(visible: Boolean) {
        divider.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnTabChangeListener(listener: MultiTabHelper.TabListener?) = helper.setListener(listener)
}
