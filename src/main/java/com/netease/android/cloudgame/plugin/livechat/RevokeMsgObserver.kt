package com.netease.android.cloudgame.plugin.livechat

import app.res2.ServiceLocator
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import tips.MsgTipHelper

/** A message its sender took back is marked recalled and goes through the status path, so its open session redraws it as a tip. */
class RevokeMsgObserver : Observer<RevokeMsgNotification> {
    override fun onEvent(notification: RevokeMsgNotification?) {
        val message = notification?.message ?: return
        MsgTipHelper.markRecalled(message)
        ServiceLocator.getService("livechat", LiveChatService::class.java).dispatchMessageEvent(message)
    }
}
