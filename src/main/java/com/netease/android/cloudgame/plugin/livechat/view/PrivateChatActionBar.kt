package com.netease.android.cloudgame.plugin.livechat.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.contract.ContactApi
import app.contract.ViewStateUpdater
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.view.ActionBarLayout
import com.netease.android.cloudgame.db.model.Contact
import res.LayoutIds
import res.ViewIds

/** The private chat's action bar: back, the partner's name as title, and one action button. */
class PrivateChatActionBar(container: View) : ActionBarLayout(container) {

    init {
        setLeftContent(View.inflate(container.context, LayoutIds.leftContent, null), null)
        setCenterContent(
            View.inflate(container.context, LayoutIds.centerContent, null),
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        )
        setRightContent(View.inflate(container.context, LayoutIds.rightContent, null), null)
        balanceMarginsOnLayout()
    }

    private fun titleView(): TextView = getRootView().findViewById<TextView>(ViewIds.message)!!

    private fun buttonView(): TextView = getRootView().findViewById<TextView>(ViewIds.button)!!

    fun setBackClickListener(listener: View.OnClickListener) {
        getRootView().findViewById<ImageView>(ViewIds.icon)!!.setOnClickListener(listener)
    }

    /** The title follows the contact's name as it loads and changes. */
    fun bindContact(contactId: String) {
        ServiceLocator.getService("account", ContactApi::class.java)
            .bindContactLabel(contactId, titleView(), false, object : ViewStateUpdater<Contact>() {
                override fun onUpdate(force: Boolean, res: Contact?) {
                    if (res != null) titleView().text = res.nickName
                }
            })
    }

    fun showActionButton(text: String, onClick: View.OnClickListener) {
        buttonView().text = text
        buttonView().setOnClickListener(onClick)
        buttonView().visibility = View.VISIBLE
    }

    fun hideActionButton() {
        buttonView().visibility = View.GONE
    }
}
