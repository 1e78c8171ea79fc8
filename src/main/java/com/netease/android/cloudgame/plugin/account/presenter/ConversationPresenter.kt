/*
 * Drives a two-tab chat screen: a TabLayout for group and private conversations, backed by a view
 * pager whose pages come from a SparseArray keyed by FragmentId ordinal. Attaching builds the
 * tabs, the fragments and the pager adapter in that order, then selects the first tab, whose
 * selection callback reports the click and moves the pager. A shared CounterViewModel's loggedIn
 * flag, observed from attach to detach, toggles a footer that asks the user to enable
 * notifications, using text from remote settings. Closing that footer writes false back into the
 * same flag, and the observer turns that into hiding the footer.
 */
package com.netease.android.cloudgame.plugin.account.presenter

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.account.R
import com.netease.android.cloudgame.plugin.account.fragment.GroupConversationFragment
import com.netease.android.cloudgame.plugin.account.fragment.PrivateConversationFragment
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener

import app.device.CustomizeSettings

import account.binding.TabPagerBinding

import logging.Logger

import app.push.NotifyHandler

import app.report.ReportServiceHolder as ReportManager

import app.account.login.CounterViewModel

import java.util.HashMap

/**
 * Must be attached to a view inside an AppCompatActivity, because the pager adapter takes its
 * fragment manager from that activity.
 */
class ConversationPresenter(lifecycleOwner: LifecycleOwner, private val binding: TabPagerBinding) :
    AbstractViewPresenter(lifecycleOwner, binding.root), TabLayout.OnTabSelectedListener {

    /**
     * Ordinals serve as tab positions, pager positions and keys in fragments: GROUP_CHAT is 0 and
     * PRIVATE_CHAT is 1, matching the order in which the tabs are added.
     */
    enum class FragmentId {
        GROUP_CHAT, PRIVATE_CHAT
    }

    private val tag = "ConversationPresenter"

    /**
     * Filled on attach and emptied on detach; the adapter reads its pages and its count straight
     * from it.
     */
    private val fragments = SparseArray<Fragment>()

    // Shares the view model of the activity hosting the root view
    private val viewModel: CounterViewModel by ViewModelLazy(
        CounterViewModel::class,
        { binding.root.findFragmentActivity()?.viewModelStore ?: ViewModelStore() },
        {
            (binding.root.findFragmentActivity() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
        }
    )

    override fun onAttach() {
        super.onAttach()
        initTabs()
        initFragments()
        initPageView()
        // The tabs were added unselected, so this fires onTabSelected for position 0, which puts
        // the pager on the group page.
        binding.tabLayout.selectTab(binding.tabLayout.getTabAt(0))
        // observeForever ignores the lifecycle, so onDetach must remove this observer.
        viewModel.loggedIn.observeForever(fragmentVisibilityObserver)
    }

    override fun onDetach() {
        super.onDetach()
        // After clearing, the adapter reports zero pages until the next attach refills the array.
        fragments.clear()
        viewModel.loggedIn.removeObserver(fragmentVisibilityObserver)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        Logger.info(tag, "select tab ${tab?.position}")
        tab ?: return
        val id = tab.position
        val map = HashMap<String, String>()
        // Position 0 reports "group"; every other position, in practice 1, reports "dm".
        map["tab"] = if (id == FragmentId.GROUP_CHAT.ordinal) {
            "group"
        } else {
            "dm"
        }
        ReportManager.get().report("pushbox_chattab_click", map)
        // Passing false jumps to the page without a scroll animation.
        binding.viewPager.setCurrentItem(id, false)
    }

    private fun initTabs() {
        binding.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
        binding.viewPager.setSwipeEnabled(false)
        // Removing before adding keeps a single registration when initTabs runs again on a later
        // attach.
        binding.tabLayout.removeOnTabSelectedListener(this)
        binding.tabLayout.removeAllTabs()
        binding.tabLayout.addOnTabSelectedListener(this)
        binding.tabLayout.run {
            addTab(newTab().setCustomView(R.layout.account_conversation_tab_item).apply {
                // The tab layout must contain a tab_title TextView, or the non-null assertion
                // throws.
                customView?.findViewById<TextView>(R.id.tab_title)!!.text = R.string.account_group_chat.getResString()
            }, false)
            addTab(newTab().setCustomView(R.layout.account_conversation_tab_item).apply {
                customView?.findViewById<TextView>(R.id.tab_title)!!.text = R.string.account_private_chat.getResString()
            }, false)
        }
    }

    private fun initPageView() {
        binding.viewPager.adapter = object : FragmentPagerAdapter((context.getActivity() as AppCompatActivity).supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragments.get(position)
            }

            override fun getCount(): Int {
                return fragments.size()
            }

            // FragmentPagerAdapter builds each fragment's tag from this id, so a new fragment
            // instance from a later attach gets a new tag instead of matching one left in the
            // fragment manager.
            override fun getItemId(position: Int): Long {
                return getItem(position).hashCode().toLong()
            }

            override fun getItemPosition(any: Any): Int {
                // Telling the pager that no page keeps its position makes any data change recreate
                // every page.
                return POSITION_NONE
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return super.instantiateItem(container, position).apply {
                    Logger.info(tag, "instantiate fragment: ${hashCode()}")
                }
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                Logger.info(tag, "destroy fragment ${any.hashCode()}")
                super.destroyItem(container, position, any)
            }
        }
        binding.viewPager.setSwipeEnabled(false)
    }

    private fun initFragments() {
        fragments.put(FragmentId.PRIVATE_CHAT.ordinal, PrivateConversationFragment())
        fragments.put(FragmentId.GROUP_CHAT.ordinal, GroupConversationFragment())
    }

    /**
     * True runs the config check, which may show the footer; false always hides it.
     */
    private val fragmentVisibilityObserver = Observer<Boolean> {
        if (it) {
            checkShowNotifyHeader()
        } else {
            binding.footer.root.visibility = View.GONE
        }
    }

    private fun checkShowNotifyHeader() {
        // Config value holds the header text and the button text separated by "##"
        val text = CustomizeSettings.getStringOrDefault("notification_bar_push", "open_permission_remind_text", "").split("##")
        // For example, "Allow##Open" shows the label "Allow" and the button "Open"; a value
        // without "##" leaves text2 null and the footer hidden; any pieces after a second "##" are
        // ignored.
        val text1 = if (text.isNotEmpty()) text[0] else null
        val text2 = if (text.size > 1) text[1] else null
        if (!text1.isNullOrBlank() && !text2.isNullOrBlank()) {
            binding.footer.root.visibility = View.VISIBLE
            binding.footer.labelText.text = text1
            binding.footer.actionButton.text = text2
            binding.footer.actionButton.setDebouncedClickListener {
                ReportManager.get().report("ngpush_permission_item_click")
                context.getActivity()?.let {
                    NotifyHandler.openNotificationSettings(it)
                }
            }
            binding.footer.iconImage.setDebouncedClickListener {
                ReportManager.get().report("ngpush_permission_item_close")
                NotifyHandler.setBarShowTime(TimeUtils.formatDate(System.currentTimeMillis()))
                // Clearing the flag makes fragmentVisibilityObserver hide the footer.
                viewModel.loggedIn.setValue(false)
            }
            // Reported each time the footer is shown, which happens on every true value of
            // loggedIn that passes the text check.
            ReportManager.get().report("ngpush_permission_item_show")
        } else {
            binding.footer.root.visibility = View.GONE
        }
    }

}
