/*
 * Hosts a ViewPager of sub-pages that is kept in step with a TabLayout. The sub-tabs are built
 * once, on first visibility: a recommend game grid always comes first, and a second multiplayer
 * tab is added only when its config title is non-empty. A tab selection moves the pager, and a
 * page change reselects the matching tab. Tab index 1 carries a red dot whose read state is kept
 * in KvStore. Deep links that arrive through onNewIntent can switch the pager to index 1, but only
 * after the tabs exist.
 */
package com.netease.android.cloudgame.plugin.game.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.utils.DeepLinkPaths
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.orDefault
import config.LimitedDateConfig
import databinding.MoreGameBinding
import events.TabReportEvent
import gameplugin.KvStore
import gameplugin.R
import logging.Logger

class MoreGameFragment : LazyFragment(), TabLayout.OnTabSelectedListener {

    private var binding: MoreGameBinding? = null
    private var redDotView: View? = null
    /**
     * The list order fixes the page indices. Index 0 is the recommend grid, and index 1 exists
     * only when the multiplayer tab is enabled.
     */
    private val subTabs = mutableListOf<SubTabItem>()

    private data class SubTabItem(
        val title: String,
        val fragment: Fragment,
    )

    private fun getBinding(): MoreGameBinding {
        return binding!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MoreGameBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getBinding().tabLayout.removeOnTabSelectedListener(this)
        redDotView = null
        // Detaches the root view from its parent before the binding reference is dropped.
        binding?.root?.let { (it.parent as? ViewGroup)?.removeView(it) }
        binding = null
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        Logger.i("MoreGameFragment", "onFirstVisible")
        setupSubTabs()
    }

    override fun onNewIntent(bundle: Bundle?) {
        super.onNewIntent(bundle)
        val path = bundle?.getString("fragment_path")
        Logger.i("MoreGameFragment", "onNewIntent: path=$path")
        if (path.isNullOrEmpty()) return
        // subTabs stays empty until setupSubTabs runs on first visibility, and binding is null
        // outside the view's lifetime. A deep link that arrives in either state is logged and
        // discarded, not queued.
        if (subTabs.isEmpty() || binding == null) {
            Logger.w("MoreGameFragment", "onNewIntent before subTabs ready, path=$path (unexpected)")
            return
        }
        handleDeeplink(path)
    }

    private fun setupSubTabs() {
        val tabId = arguments?.getString("tab_id").orEmpty()
        val fm = s()

        // orDefault supplies the localized string resource as the fallback title for the recommend
        // tab.
        val recommendTitle = LimitedDateConfig.get(
            "multi_cloud_pc_recommend_entrance", "letter"
        ).orDefault(getStringRes(R.string.more_game_recommend))
        val multiTitle = LimitedDateConfig.get(
            "multi_cloud_pc_multi_entrance",
            "letter"
        )
        // The multiplayer tab is shown only for a non-null, non-empty title, so the tab count is
        // always 1 or 2.
        val showMultiTab = !multiTitle.isNullOrEmpty()

        subTabs.clear()
        subTabs.add(
            SubTabItem(
                recommendTitle,
                GameGridFragment.create(GameGridFragment.GameGridType.MORE_GAME, tabId)
            )
        )
        if (showMultiTab) {
            subTabs.add(SubTabItem(multiTitle!!, CloudPcMultiFragment.create()))
        }

        // A limit equal to the page count keeps every sub-page alive. With 2 tabs the limit is 2,
        // so switching tabs does not destroy the multiplayer page.
        getBinding().viewPager.offscreenPageLimit = subTabs.size
        getBinding().viewPager.adapter = SubTabPagerAdapter(fm, subTabs)
        // The listener is added before the tabs, so adding tab 0 as selected fires
        // onTabSelected(0), which sets the pager to page 0.
        getBinding().tabLayout.addOnTabSelectedListener(this)
        for (i in subTabs.indices) {
            val tab = getBinding().tabLayout.newTab()
            tab.setCustomView(R.layout.more_game_sub_tab)
            val customView = tab.customView
            customView?.let {
                it.findViewById<TextView>(R.id.tab_title).text = subTabs[i].title
                val redDot = it.findViewById<View>(R.id.tab_red_dot)
                // Only index 1 gets a red dot that can show. When there is a single tab,
                // redDotView stays null and dismissRedDot returns early.
                if (i == 1) {
                    // 预埋红点，受 KV 持久化控制；仅多人联机 tab 关联该红点
                    redDotView = redDot
                    redDot.visibility = if (isRedDotRead()) View.GONE else View.VISIBLE
                } else {
                    redDot.visibility = View.GONE
                }
            }
            getBinding().tabLayout.addTab(tab, i == 0)
        }

        getBinding().viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                Logger.d("MoreGameFragment", "onPageSelected $position")
                // This guard breaks the loop between the two listeners: onTabSelected calls
                // setCurrentItem, that fires onPageSelected, and reselecting the tab that is
                // already current would start the cycle again.
                if (getBinding().tabLayout.getSelectedTabPosition() != position) {
                    getBinding().tabLayout.getTabAt(position)?.select()
                }
            }
        })
        getBinding().viewPager.setCurrentItem(0)
        // With only the recommend tab, the tab strip is hidden and the pager shows a single page.
        getBinding().tabLayout.visibility = if (subTabs.size > 1) View.VISIBLE else View.GONE
        Logger.i("MoreGameFragment", "setupSubTabs: tabId=$tabId, subTabCount=${subTabs.size}")
    }

    private fun handleDeeplink(path: String) {
        when (path) {
            DeepLinkPaths.MultiTab.path() -> {
                // Index 1 is the multiplayer page only when two tabs exist. Otherwise the link is
                // logged and dropped.
                if (subTabs.size > 1) {
                    getBinding().viewPager.setCurrentItem(1, false)
                    Logger.i("MoreGameFragment", "deeplink switched to multi tab: index=1")
                } else {
                    Logger.w("MoreGameFragment", "deeplink dropped: multi tab not available, path=$path")
                }
            }
            else -> Logger.w("MoreGameFragment", "deeplink dropped: unknown path=$path")
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        val idx = tab?.position ?: return
        if (idx == 1) {
            // Looks up the fragment at index 1 in the fragment list. If that list is shorter, or
            // the entry is not a CloudPcMultiFragment, nothing is refreshed.
            s().fragments.getOrNull(idx).let { it as? CloudPcMultiFragment }?.refresh()
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        val idx = tab?.position ?: return
        Logger.i("MoreGameFragment", "onTabSelected: $idx")
        getBinding().viewPager.setCurrentItem(idx, false)
        // Every selection of the multiplayer tab posts a TabReportEvent. The red dot, however, is
        // cleared and persisted only on the first such selection.
        if (idx == 1) {
            reportTabEvent()
            dismissRedDot()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    private fun reportTabEvent() {
        EventBuses.globalBus.post(TabReportEvent())
    }

    private fun dismissRedDot() {
        val redDot = redDotView ?: return
        // The dot is checked for visibility first, so the KV write happens only the first time the
        // dot is dismissed.
        if (redDot.visibility == View.VISIBLE) {
            redDot.visibility = View.GONE
            markRedDotRead()
            Logger.i("MoreGameFragment", "dismissMultiTabRedDot")
        }
    }

    /**
     * 通过 KV 判断「多人联机 tab 红点」是否已读
     */
    private fun isRedDotRead(): Boolean {
        // The default of false keeps the dot visible until markRedDotRead has stored true.
        return KvStore.store().decodeBool(KEY_RED_DOT_READ, false)
    }

    /**
     * 通过 KV 将「多人联机 tab 红点」标记为已读
     */
    private fun markRedDotRead() {
        KvStore.store().encode(KEY_RED_DOT_READ, true)
    }

    private class SubTabPagerAdapter(
        fm: FragmentManager,
        private val tabs: List<SubTabItem>,
    ) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int = tabs.size
        /**
         * Returns the fragment instance created in setupSubTabs instead of building a new one for
         * each request.
         */
        override fun getItem(position: Int): Fragment = tabs[position].fragment
        override fun getPageTitle(position: Int): CharSequence = tabs[position].title
    }

    companion object MoreGameFragmentFactory {
        private const val KEY_RED_DOT_READ = "tab_red_dot_read"

        /**
         * tabId is saved in the arguments and later passed to the recommend GameGridFragment in
         * setupSubTabs.
         */
        fun create(tabId: String): MoreGameFragment {
            return MoreGameFragment().also {
                val b = Bundle()
                b.putString("tab_id", tabId)
                it.arguments = b
            }
        }
    }
}
