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
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.account.UnreadBadgeService
import com.netease.android.cloudgame.plugin.account.fragment.CommentMessageFragment
import com.netease.android.cloudgame.plugin.account.fragment.LikeMessageFragment
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.device.CustomizeSettings
import account.binding.AccountTabPagerLayoutBinding
import logging.Logger
import app.push.NotifyHandler
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.account.login.CounterViewModel

class SocialMsgPresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: AccountTabPagerLayoutBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root), TabLayout.OnTabSelectedListener {
    private val tag = "SocialMsgPresenter"

    private val fragments = SparseArray<Fragment>()

    private var currentTab: FragmentId? = null

    // Uses the view model store and factory of the activity hosting the view
    private val viewModel: CounterViewModel by ViewModelLazy(
        CounterViewModel::class,
        {
            binding.root.findFragmentActivity()?.viewModelStore
                ?: ViewModelStore()
        },
        {
            (binding.root.findFragmentActivity() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
        }
    )

    private val commentCountObserver = Observer<Int> {
        updateCommentBadge(it)
    }

    private val likeCountObserver = Observer<Int> {
        updateLikeBadge(it)
    }

    private val permissionObserver = Observer<Boolean> {
        onPermissionChanged(it)
    }

    private fun createFragments() {
        fragments.put(FragmentId.COMMENT.ordinal, CommentMessageFragment())
        fragments.put(FragmentId.LIKE.ordinal, LikeMessageFragment())
    }

    private fun setupTabs() {
        val commentTab = binding.tabLayout.newTab()
        commentTab.setCustomView(LayoutRes.tabItem)
        commentTab.customView?.let { it.findViewById<TextView>(IdRes.tabTitle).text = getResString(AccountStrings.commentTitle) }
        binding.tabLayout.addTab(commentTab, false)

        val likeTab = binding.tabLayout.newTab()
        likeTab.setCustomView(LayoutRes.tabItem)
        likeTab.customView?.let { it.findViewById<TextView>(IdRes.tabTitle).text = getResString(AccountStrings.likeTitle) }
        binding.tabLayout.addTab(likeTab, false)

        binding.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
        binding.tabLayout.addOnTabSelectedListener(this)
    }

    private fun formatBadgeCount(count: Int): String {
        return when {
            count <= 0 -> ""
            count >= 100 -> " 99+"
            else -> " $count"
        }
    }

    private fun updateCommentBadge(count: Int) {
        val tab = binding.tabLayout.getTabAt(FragmentId.COMMENT.ordinal) ?: return
        val customView = tab.customView ?: return
        customView.findViewById<TextView>(IdRes.tabTitle).text = "${getResString(AccountStrings.commentTitle)}${formatBadgeCount(count)}"
        customView.findViewById<View>(IdRes.tabRedDot).visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private fun updateLikeBadge(count: Int) {
        val tab = binding.tabLayout.getTabAt(FragmentId.LIKE.ordinal) ?: return
        val customView = tab.customView ?: return
        customView.findViewById<TextView>(IdRes.tabTitle).text = "${getResString(AccountStrings.likeTitle)}${formatBadgeCount(count)}"
        customView.findViewById<View>(IdRes.tabRedDot).visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private fun onPermissionChanged(granted: Boolean) {
        if (granted) {
            checkShowNotifyHeader()
        } else {
            binding.header.root.visibility = View.GONE
        }
    }

    private fun switchToTabLater(tabId: FragmentId) {
        selectTab(tabId)
    }

    private fun selectTab(tabId: FragmentId) {
        when (tabId) {
            FragmentId.COMMENT -> {
                (fragments[FragmentId.COMMENT.ordinal] as CommentMessageFragment).refresh()
                ServiceLocator.getService("account", UnreadBadgeService::class.java)
                    .deleteNotify("comment")
            }

            FragmentId.LIKE -> {
                (fragments[FragmentId.LIKE.ordinal] as LikeMessageFragment).refreshData()
                ServiceLocator.getService("account", UnreadBadgeService::class.java)
                    .deleteNotify("like")
            }

            else -> {}
        }
    }

    private fun checkShowNotifyHeader() {
        val combinedText = CustomizeSettings.getStringOrDefault(
            KEY_GROUP, KEY_NOTIFY_HEADER_TEXT, ""
        )

        // The configured text holds the title and the button text separated by "##"
        val parts = combinedText.split("##")
        val titleText = parts.getOrNull(0)
        val actionText = parts.getOrNull(1)

        if (titleText.isNullOrBlank() || actionText.isNullOrBlank()) {
            binding.header.root.visibility = View.GONE
            return
        }

        binding.header.root.visibility = View.VISIBLE
        binding.header.labelText.text = titleText
        binding.header.actionButton.text = actionText
        binding.header.actionButton.setDebouncedClickListener {
            ReportServiceHolder.reporter().userV2("ngpush_permission_item_click")
            context.getActivity()?.let { activity ->
                NotifyHandler.openNotificationSettings(activity)
            }
        }
        binding.header.iconImage.setDebouncedClickListener {
            ReportServiceHolder.reporter().userV2("ngpush_permission_item_close")
            NotifyHandler.setBarShowTime(TimeUtils.formatDate(System.currentTimeMillis()))
            viewModel.loggedIn.setValue(false)
        }
        ReportServiceHolder.reporter().userV2("ngpush_permission_item_show")
    }

    fun onSwitchIn() {
        Logger.log(tag, "onSwitchIn")
        currentTab?.let { id ->
            CGApp.getHandler().postDelayed({
                switchToTabLater(id)
            }, 500)
        } ?: run {
            binding.tabLayout.selectTab(binding.tabLayout.getTabAt(FragmentId.COMMENT.ordinal))
        }
    }

    override fun onAttach() {
        super.onAttach()

        setupTabs()
        createFragments()

        val fragmentActivity = context.getActivity() as AppCompatActivity
        binding.viewPager.adapter = object : FragmentPagerAdapter(fragmentActivity.supportFragmentManager) {
            override fun getCount(): Int {
                return fragments.size()
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemId(position: Int): Long {
                return getItem(position).hashCode().toLong()
            }

            override fun getItemPosition(`object`: Any): Int {
                return POSITION_NONE
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                Logger.log(tag, "destroy fragment ${`object`.hashCode()}")
                super.destroyItem(container, position, `object`)
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val `fragment` = super.instantiateItem(container, position)
                Logger.log(tag, "instantiate fragment: ${`fragment`.hashCode()}")
                return `fragment`
            }
        }
        binding.viewPager.setSwipeEnabled(false)
        viewModel.progress.observeForever(commentCountObserver)
        viewModel.loadingState.observeForever(likeCountObserver)
        viewModel.loggedIn.observeForever(permissionObserver)
    }

    override fun onDetach() {
        super.onDetach()

        fragments.clear()

        viewModel.progress.removeObserver(commentCountObserver)
        viewModel.loadingState.removeObserver(likeCountObserver)
        viewModel.loggedIn.removeObserver(permissionObserver)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        Logger.log(tag, "onTabSelected, position ${tab?.position}")
        tab?.position?.let {
            binding.viewPager.setCurrentItem(it, false)
            val tabId = FragmentId.values()[it]
            currentTab = tabId
            selectTab(tabId)
            ReportServiceHolder.reporter().userV2("pushbox_interacttab_click",
                hashMapOf<String, Any>(
                    "tab" to when (currentTab) {
                        FragmentId.COMMENT -> "comment"
                        else -> "like"
                    }
                )
            )
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        Logger.log(tag, "onTabReSelected, position ${tab?.position}")
        tab?.position?.let {
            val tabId = FragmentId.values()[it]
            currentTab = tabId
            selectTab(tabId)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    enum class FragmentId {
        COMMENT,
        LIKE,
    }

    companion object {
        private const val KEY_GROUP = "notification_bar_push"
        private const val KEY_NOTIFY_HEADER_TEXT = "open_permission_remind_text"
    }
}
