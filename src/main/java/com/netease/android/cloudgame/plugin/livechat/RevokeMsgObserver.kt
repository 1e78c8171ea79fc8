package com.netease.android.cloudgame.plugin.livechat

import app.res2.ServiceLocator
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification

/** A message its sender took back goes through the status path, so its open session redraws it. */
class RevokeMsgObserver : Observer<RevokeMsgNotification> {
    override fun onEvent(notification: RevokeMsgNotification?) {
        val message = notification?.message ?: return
        ServiceLocator.getService("livechat", LiveChatService::class.java).dispatchMessageEvent(message)
    }
}
