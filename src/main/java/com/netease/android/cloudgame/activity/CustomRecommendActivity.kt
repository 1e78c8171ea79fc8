/*
 * Shows the personalised-recommendation setting screen: a switch whose starting state comes from
 * the PERSONAL_RECOMMEND_SWITCH account flag, and an HTML description that opens a scrollable
 * explanation dialog when tapped. User toggles go through onRecommendSwitchChanged to
 * UserInfoService, while the dialog's scroll listener calls updateScrollMasks to show or hide its
 * edge masks.
 */
package com.netease.android.cloudgame.activity

import app.contract.UserInfoService
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ScrollView
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.AnimSwitchButton
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R
import app.ui.binding2.CustomRecommendSettingBinding
import app.res2.ServiceLocator
import app.toast.ToastUtils

class CustomRecommendActivity : BaseActivity() {
    private val binding by lazy {
        CustomRecommendSettingBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        getNormalActionBar()?.setMessage(getResString(R.string.account_custom_recommend_service))
        // The resource text is parsed as HTML so its markup renders as styled text.
        binding.settingDesc.text = Html.fromHtml(getResString(R.string.app_mine_custom_recommend_desc))
        binding.settingDesc.setDebouncedClickListener {
            val dialog = DialogHelper.createCustomDialog(this, BaseDialog2.Config().apply {
                setLayout(R.layout.mine_custom_recommend_dialog)
                setCancelable(true)
            })
            // Each !! throws if the dialog layout lacks that id, so the layout and these lookups
            // must stay in step.
            val topMask = dialog.findViewById<View>(R.id.scroll_top_mask)!!
            val bottomMask = dialog.findViewById<View>(R.id.scroll_bottom_mask)!!
            val scrollView = dialog.findViewById<ScrollView>(R.id.scroll_view)!!
            // Masks are recalculated only when the view scrolls; before the first scroll they keep
            // the visibility set in the layout.
            scrollView.viewTreeObserver.addOnScrollChangedListener {
                updateScrollMasks(bottomMask, scrollView, topMask)
            }
            dialog.findViewById<View>(R.id.ok_btn)!!.setDebouncedClickListener { dialog.dismiss() }
            dialog.show()
        }
        // The value returned by saveAccountFlag, called with false as its second argument, sets
        // the initial state before the listener is attached below.
        binding.settingSwitchButton.setChecked(
            ServiceLocator.get(UserInfoService::class.java)
                .saveAccountFlag(AccountKey.PERSONAL_RECOMMEND_SWITCH, false)
        )
        binding.settingSwitchButton.setOnCheckedChangeListener { button, isChecked, fromUser ->
            onRecommendSwitchChanged(button, isChecked, fromUser)
        }
    }

    private fun onRecommendSwitchChanged(button: AnimSwitchButton, isChecked: Boolean, fromUser: Boolean) {
        // Only user-made changes are sent to setNotifyEnabled and get the success toast;
        // programmatic setChecked calls are ignored.
        if (fromUser) {
            ServiceLocator.get(UserInfoService::class.java).setNotifyEnabled(isChecked)
            ToastUtils.showToastText("设置成功")
        }
    }

    /**
     * canScrollVertically(1) is true while content remains below and (-1) while content lies
     * above, so at the top only the bottom mask shows, at the bottom only the top one, and both
     * hide when the content fits.
     */
    private fun updateScrollMasks(bottomMask: View, scrollView: ScrollView, topMask: View) {
        bottomMask.visibility = if (scrollView.canScrollVertically(1)) View.VISIBLE else View.GONE
        topMask.visibility = if (scrollView.canScrollVertically(-1)) View.VISIBLE else View.GONE
    }
}
