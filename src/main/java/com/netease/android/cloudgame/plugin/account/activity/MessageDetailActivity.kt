/*
 * Shows one push notification in full: onCreate reads its id from the launching intent, fetches
 * the message from the account module's UnreadBadgeService and fills a three-text layout with
 * title, date and HTML body. Links in the body become clickable with this activity as listener, so
 * a tap comes back through onLinkClick and opens an in-app web page.
 */
package com.netease.android.cloudgame.plugin.account.activity

import android.os.Bundle
import android.text.Html
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.enhance.utils.WebViewActivity
import com.netease.android.cloudgame.plugin.account.AccountColorRes
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.UnreadBadgeService
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.NotifyMessage
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.getColor
import account.binding.ThreeTextBinding
import app.res2.ServiceLocator
import linktext.LinkTextHelper
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Date

@Route(path = "/account/MessageDetailActivity")
class MessageDetailActivity : BaseActivity(), LinkTextHelper.LinkClickListener {
    private val tag = "MessageDetailActivity"
    private lateinit var viewBinding: ThreeTextBinding
    /**
     * Assigned only after the id check passes; when onCreate finishes early, notify and
     * viewBinding stay uninitialized, so no other code may read them then.
     */
    private lateinit var notify: NotifyMessage
    private lateinit var notifyId: String

    override fun onLinkClick(widget: View, url: String?) {
        Logger.log(tag, "click url $url")
        // Null or empty URLs are logged but ignored; any other URL opens in WebViewActivity with
        // an empty title.
        if (!url.isNullOrEmpty()) {
            WebViewActivity.start(this@MessageDetailActivity, "", url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, which the next check treats as no message and
        // closes the screen.
        notifyId = intent.getStringExtra("Notify_Id") ?: ""
        Logger.log(tag, "notifyId $notifyId")
        if (notifyId.isNullOrEmpty()) {
            finish()
            return
        }
        val sdf = SimpleDateFormat("yyyy.MM.dd")
        notify =
            ServiceLocator.getService("account", UnreadBadgeService::class.java).getPushNotify(notifyId)
        viewBinding = ThreeTextBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        getNormalActionBar()?.setMessage(getResString(AccountStrings.no_notify_message))
        getNormalActionBar()?.setRightVisible(false)
        viewBinding.thirdText.text = notify.getTitle()
        // getUpdateTime is multiplied by 1000 because Date takes milliseconds, so a value of 90
        // becomes 90000 ms.
        viewBinding.secondText.text = " ${sdf.format(Date(notify.getUpdateTime() * 1000))}"
        viewBinding.firstText.text =
            Html.fromHtml(notify.getContent() ?: "")
        Logger.log(
            tag, "notify content ${notify.getContent()}"
        )
        // Runs after the HTML text is set so the links are found in the final content, coloured
        // with the account module's link colour.
        LinkTextHelper.linkify(
            viewBinding.firstText, true, getColor(AccountColorRes.link_color), this
        )
    }
}
