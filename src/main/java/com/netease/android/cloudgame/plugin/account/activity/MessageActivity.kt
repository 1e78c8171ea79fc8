/*
 * Builds the message centre from three presenters, each bound to its own part of
 * account_message_activity. The tab strip shows one presenter's view at a time. onCreate wires the
 * shared view model: the notification setting is read once, and the account's unread count is
 * forwarded into it. The presenters are attached before the first tab is selected and detached in
 * onDestroy. The action bar's right button offers to mark every notification read.
 */
package com.netease.android.cloudgame.plugin.account.activity

import account.binding.SplitPanelBinding
import account.binding.TabPagerBinding
import account.binding.AccountTabPagerLayoutBinding
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.account.login.CounterViewModel
import app.push.NotifyHandler
import app.res2.ServiceLocator
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.account.R
import com.netease.android.cloudgame.plugin.account.UnreadBadgeService
import com.netease.android.cloudgame.plugin.account.presenter.ConversationPresenter
import com.netease.android.cloudgame.plugin.account.presenter.NotifyMsgPresenter
import com.netease.android.cloudgame.plugin.account.presenter.SocialMsgPresenter
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/**
 * The message centre (IPluginLiveChat.startMessageActivity): tabs for the chats (group and private
 * conversations), the comments and likes, and the notifications with the system-message entry. The
 * pages' presenters share the activity's CounterViewModel: loggedIn shows their "turn notifications
 * on" header while notifications are off, errorCode is the unread notification count.
 */
@Route(path = "/account/MessageActivity")
class MessageActivity : BaseActivity() {
    /**
     * lateinit: set in onCreate, and read again in onDestroy and by the action bar's click
     * handler.
     */
    private lateinit var conversationPresenter: ConversationPresenter
    private lateinit var socialMsgPresenter: SocialMsgPresenter
    private lateinit var notifyMsgPresenter: NotifyMsgPresenter
    private val viewModel: CounterViewModel by viewModels()
    /**
     * Kept as a field so that one observer instance is registered with the unread count.
     */
    private val unreadObserver = Observer<Int?> { viewModel.errorCode.value = it ?: 0 }

    /**
     * The click handler reads notifyMsgPresenter only when the right button is clicked, not while
     * the bar is installed.
     */
    override fun installActionBar(layoutView: View) {
        super.installActionBar(layoutView)
        val rightActionBarView = View.inflate(this, LayoutRes.actionBarRightLayout, null)
        getNormalActionBar()?.setRightContent(rightActionBarView, null)
        rightActionBarView?.setDebouncedClickListener {
            DialogHelper.createConfirmDialog(
                this@MessageActivity,
                AccountStrings.mark_all_read_title,
                AccountStrings.mark_all_read_confirm,
                AccountStrings.cancel,
                View.OnClickListener {
                    // Marks the notifications read in the presenter, then asks UnreadBadgeService
                    // to fetch all notifications again.
                    notifyMsgPresenter.markAllRead()
                    ServiceLocator.getService("account", UnreadBadgeService::class.java).fetchAllNotify()
                }, null
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_message_activity)
        getNormalActionBar()?.setRightVisible(true)
        getNormalActionBar()?.setMessage("消息")
        // Each presenter binds to the included layout with its own id, so the three pages do not
        // share views.
        conversationPresenter = ConversationPresenter(this, TabPagerBinding.bind(findViewById(R.id.message_conversation)))
        socialMsgPresenter = SocialMsgPresenter(this, AccountTabPagerLayoutBinding.bind(findViewById(R.id.message_social)))
        notifyMsgPresenter = NotifyMsgPresenter(this, SplitPanelBinding.bind(findViewById(R.id.message_notify)))
        // Read only here; changing the system notification setting while this screen exists does
        // not update it.
        viewModel.loggedIn.value = !NotifyHandler.areNotificationsEnabled()
        // Observing with the activity as owner stops the updates when the activity is destroyed.
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().unreadCount
            .observe(this, unreadObserver)
        conversationPresenter.onAttach()
        socialMsgPresenter.onAttach()
        notifyMsgPresenter.onAttach()

        // The list order must match the tab order below: chat is 0, social is 1 and notify is 2.
        val pages = listOf(conversationPresenter.view, socialMsgPresenter.view, notifyMsgPresenter.view)
        val tabs = findViewById<TabLayout>(R.id.message_tabs)
        for (title in listOf(R.string.account_message_chat, R.string.account_message_social, R.string.account_message_notify)) {
            // Tabs are added unselected, so no selection event fires while the strip is filled.
            tabs.addTab(tabs.newTab().setText(title), false)
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Example: selecting position 2 shows the notify page and hides the chat and
                // social pages.
                pages.forEachIndexed { index, page -> page.visibility = if (index == tab.position) View.VISIBLE else View.GONE }
                // Only the social presenter is told when its tab becomes selected; reselecting a
                // tab does nothing.
                if (pages[tab.position] === socialMsgPresenter.view) {
                    socialMsgPresenter.onSwitchIn()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // This first selection fires onTabSelected for position 0, which leaves only the chat page
        // visible.
        tabs.selectTab(tabs.getTabAt(0))
    }

    override fun onDestroy() {
        // The presenters are detached before the base class finishes destroying the activity.
        conversationPresenter.onDetach()
        socialMsgPresenter.onDetach()
        notifyMsgPresenter.onDetach()
        super.onDestroy()
    }
}
