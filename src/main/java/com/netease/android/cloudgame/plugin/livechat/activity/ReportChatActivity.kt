/*
 * Shows a form for reporting one chat message and sends it as a complaint. The message's details
 * come from the launching intent, and the screen closes at once if the contact, sender or message
 * id is missing. The submit button is enabled only while the reason field holds text. On submit, a
 * ComplaintInfo is built from the intent values and both input fields and passed to
 * LiveChatGroupService, whose callback shows a success toast and closes the screen.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import app.livechat.binding.CountPromptInputBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import livechat.LiveChatGroupService
import app.res2.ServiceLocator
import logging.Logger
import complaint.ComplaintInfo
import app.toast.ToastUtils

@Route(path = "/livechat/ReportChatActivity")
class ReportChatActivity: BaseActivity() {
  private val TAG = "ReportChatActivity"

  private lateinit var viewBinding: CountPromptInputBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    viewBinding = CountPromptInputBinding.inflate(layoutInflater)
    setContentView(viewBinding.root)

    getNormalActionBar()?.setMessage(getResString(com.netease.android.cloudgame.plugin.livechat.R.string.report_chat_title))
    viewBinding.countEditText.maxLength = 500

    val contactId = intent?.getStringExtra("CONTACT_ID")
    val msgFrom = intent?.getStringExtra("MSG_FROM")
    // A missing extra and a null intent both give 0L, so the check below treats 0 as "no message
    // id".
    val msgId = intent?.getLongExtra("MSG_ID", 0L) ?: 0L
    val msgTime = intent?.getLongExtra("MSG_TIME", 0L) ?: 0L
    // An absent type becomes -1 and is not checked; it is passed through as is.
    val msgType = intent?.getIntExtra("MSG_TYPE", -1) ?: -1
    val msgContent = intent?.getStringExtra("MSG_CONTENT")
    Logger.i(TAG, "contactId $contactId, msgFrom $msgFrom, msgTime $msgTime, msgId $msgId, msgType $msgType")

    // A report needs the contact, the sender and the message id
    if (contactId.isNullOrEmpty() || msgFrom.isNullOrEmpty() || msgId == 0L) {
      // Returning here skips setting up the text watcher and submit listener.
      finish()
      return
    }

    viewBinding.countEditText.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

      override fun afterTextChanged(s: Editable?) {
        // Null or empty text disables the button and shows the disabled background. Any character,
        // even a space, enables it.
        viewBinding.submitButton.isEnabled = !s.isNullOrEmpty()
        viewBinding.submitButton.setBackgroundResource(if (s.isNullOrEmpty()) com.netease.android.cloudgame.plugin.livechat.R.drawable.button_disabled_bg else com.netease.android.cloudgame.plugin.livechat.R.drawable.button_enabled_bg)
      }
    })
    viewBinding.submitButton.setDebouncedClickListener {
      // The complaint names the conversation, the sender, the message (id, time, type, content),
      // the reason typed in and the contact left for replies.
      val userComplaint = ComplaintInfo().apply {
        conversationId = contactId
        accid = msgFrom
        // For example, id 42L is sent as the string "42".
        msgid = msgId.toString()
        timetag = msgTime
        this.msgType = msgType
        msgInfo = msgContent
        reason = viewBinding.countEditText.text.toString()
        contact = viewBinding.editText.text.toString()
      }
      // The screen closes only inside this callback, so the form stays open until userComplaint
      // invokes it.
      ServiceLocator.getService("livechat", LiveChatGroupService::class.java).userComplaint(userComplaint) {
        ToastUtils.showIconToastRes(com.netease.android.cloudgame.plugin.livechat.R.string.report_chat_success)
        finish()
      }
    }
  }
}
