/*
 * System notification screen that hosts a SysMessageFragment and adds a right action-bar button
 * for marking every message read. The button first asks for confirmation in a dialog and only then
 * forwards to the fragment.
 */
package com.netease.android.cloudgame.plugin.account.activity

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.account.fragment.SysMessageFragment
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener

@Route(path = "/account/SysMessageActivity")
class SysMessageActivity : BaseActivity() {
    /**
     * Assigned in onCreate; the click handler reads it only when the user confirms, so it must be
     * set by then.
     */
    private lateinit var sysMsgFragment: SysMessageFragment

    override fun installActionBar(layoutView: View) {
        super.installActionBar(layoutView)
        val rightActionBarView = View.inflate(this, LayoutRes.actionBarRightLayout, null)
        getNormalActionBar()?.setRightContent(rightActionBarView, null)
        rightActionBarView?.setDebouncedClickListener {
            // Only the confirm listener does work: it calls markAllRead on the hosted fragment.
            DialogHelper.createConfirmDialog(
                this@SysMessageActivity,
                AccountStrings.mark_all_read_title,
                AccountStrings.mark_all_read_confirm,
                AccountStrings.cancel,
                View.OnClickListener { sysMsgFragment.markAllRead() }, null
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.sysMessageLayout)
        getNormalActionBar()?.setRightVisible(true)
        // The title is a fixed literal here rather than a string resource.
        getNormalActionBar()?.setMessage("系统通知")
        sysMsgFragment = SysMessageFragment()
        // replace swaps out any fragment already in the container, so the freshly created instance
        // is the one that markAllRead reaches.
        supportFragmentManager.beginTransaction()
            .replace(IdRes.fragmentContainer, sysMsgFragment)
            .commit()
    }
}
