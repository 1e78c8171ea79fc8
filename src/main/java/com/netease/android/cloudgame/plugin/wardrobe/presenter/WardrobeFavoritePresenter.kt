/*
 * Shows a tab strip with a single "my favorite" tab above a pager holding one
 * WardrobeMyFavoriteFragment. onAttach builds the tab first, then the pager adapter, and then
 * selects tab 0. That selection runs through onTabSelected, which styles the tab and moves the
 * pager. onDetach unregisters the listener, removes the tabs and empties the fragments array, so
 * the next onAttach starts from scratch. The fragments array is the shared state: the adapter
 * reads from it, and showCurrentFragment and hideCurrentFragment use the selected tab position as
 * their key to forward switch-in and switch-out.
 */
package com.netease.android.cloudgame.plugin.wardrobe.presenter

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.plugin.wardrobe.fragment.WardrobeMyFavoriteFragment
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.getResString
import app.ui.binding3.PagerTabsBinding
import logging.Logger
import app.wardrobe2.ColorRes
import app.wardrobe2.DrawableRes
import app.wardrobe2.LayoutRes
import app.wardrobe2.StringRes
import app.wardrobe2.WardrobeResIds

internal class WardrobeFavoritePresenter(
    viewLifecycleOwner: LifecycleOwner,
    val binding: PagerTabsBinding,
) : AbstractViewPresenter(viewLifecycleOwner, binding.root), TabLayout.OnTabSelectedListener {

    private val TAG = "WardrobeFavoritePresenter"

    // 和 binding.viewPager 绑定，在 onAttach 时初始化，在 onDetach 时回收
    private val fragments = SparseArray<LazyFragment>()

    /**
     * Puts a new fragment at key 0 and installs a new adapter on the activity's support fragment
     * manager on every call. The context must resolve to an AppCompatActivity, or the cast throws.
     */
    private fun setupPager() {
        fragments.put(0, WardrobeMyFavoriteFragment())
        binding.viewPager.adapter = object : FragmentPagerAdapter(
            (getActivity(context) as AppCompatActivity).supportFragmentManager
        ) {
            override fun getItem(position: Int): Fragment {
                // SparseArray lookup by key returns null for any key never put, so getCount and
                // the keys put in setupPager have to stay in step.
                return fragments[position]
            }

            override fun getCount(): Int {
                return 1
            }

            // The id is the hash code of the fragment instance, and FragmentPagerAdapter tags and
            // finds existing fragments by this id. The lookup therefore matches the instance now
            // in fragments, not one left from an earlier attach, barring equal hash codes.
            override fun getItemId(position: Int): Long {
                return this.getItem(position).hashCode().toLong()
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                Logger.info(TAG, "destroy fragment ${item.hashCode()}")
                super.destroyItem(container, position, item)
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                Logger.info(TAG, "instantiate fragment: ${fragment.hashCode()}")

                return fragment
            }

            // POSITION_NONE makes the ViewPager drop and re-create every item whenever a data set
            // change is notified.
            override fun getItemPosition(item: Any): Int {
                return POSITION_NONE
            }

        }
    }

    private fun setupTabs() {
        // The tab is added with setSelected false, so it is not selected yet and
        // selectedTabPosition stays -1 until onAttach selects it.
        binding.tabs.addTab(binding.tabs.newTab().setCustomView(LayoutInflater.from(context)
            .inflate(LayoutRes.wardrobeTabItem, null).apply {
                findViewById<SwitchImageView>(WardrobeResIds.tabIcon)!!.apply {
                    setOffSrc(DrawableRes.favoriteTabIcon)
                    setOnSrc(DrawableRes.favoriteTabIcon)
                    setIsOn(true)
                }
                findViewById<TextView>(WardrobeResIds.tabTitle)!!.apply {
                    text = getResString(StringRes.myFavoriteTab)
                }
            }), false)
        // Pages change only through tab selection, never by swiping.
        binding.viewPager.setSwipeEnabled(false)
        // onDetach removes this listener again before it clears the tabs.
        binding.tabs.addOnTabSelectedListener(this)
    }

    override fun onAttach() {
        super.onAttach()
        setupTabs()
        setupPager()
        // This runs last because onTabSelected calls setCurrentItem, which needs the adapter from
        // setupPager; selecting also gives the tab its selected look.
        binding.tabs.selectTab(binding.tabs.getTabAt(0))
    }

    override fun onDetach() {
        super.onDetach()
        // Undoes what onAttach did, so a later onAttach neither registers the listener twice nor
        // adds a second tab.
        binding.tabs.removeOnTabSelectedListener(this)
        binding.tabs.removeAllTabs()
        // After this, show/hideCurrentFragment see size 0 and do nothing.
        fragments.clear()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Gives the custom view its selected look: icon on and the selected text colour;
        // onTabUnselected reverses both.
        tab?.let { selectedTab ->
            selectedTab.customView?.let {
                it.findViewById<SwitchImageView>(WardrobeResIds.tabIcon)!!.setIsOn(true)
                it.findViewById<TextView>(WardrobeResIds.tabTitle)!!.setTextColor(
                    getResColor(
                        ColorRes.tabTextSelected
                    )
                )
            }
        }
        // Passing false skips the smooth scroll, so the page switches at once.
        tab?.position?.let { position ->
            binding.viewPager.setCurrentItem(position, false)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let { selectedTab ->
            selectedTab.customView?.let {
                it.findViewById<SwitchImageView>(WardrobeResIds.tabIcon)!!.setIsOn(false)
                it.findViewById<TextView>(WardrobeResIds.tabTitle)!!.setTextColor(
                    getResColor(
                        ColorRes.tabTextUnselected
                    )
                )
            }
        }
    }

    /**
     * selectedTabPosition is -1 when no tab is selected, e.g. before onAttach. With one fragment
     * only position 0 passes the check, so after onAttach this calls onSwitchIn on the favorite
     * fragment, and after onDetach it does nothing.
     */
    fun showCurrentFragment() {
        val current = binding.tabs.selectedTabPosition
        if (current >= 0 && current < fragments.size()) {
            fragments[current].onSwitchIn()
        }
    }

    /**
     * Mirrors showCurrentFragment, calling onSwitchOut under the same bounds check.
     */
    fun hideCurrentFragment() {
        val current = binding.tabs.selectedTabPosition
        if (current >= 0 && current < fragments.size()) {
            fragments[current].onSwitchOut()
        }
    }

}
