package com.netease.android.cloudgame.commonui.view

import androidx.viewpager2.widget.ViewPager2

/** Moves the wrapper's point to the page selected, restarts its switch timer and tells its own callback. */
class ViewPager2PageChangeListener(private val wrapper: CGViewPager2Wrapper) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        wrapper.onPagerPageSelected(position)
        wrapper.pageChangeCallback?.onPageSelected(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        wrapper.pageChangeCallback?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageScrollStateChanged(state: Int) {
        wrapper.pageChangeCallback?.onPageScrollStateChanged(state)
    }
}
