/*
 * Presenter that, once attached, asks AiChatService for an AI user id and opens a peer-to-peer
 * chat with that id through IPluginLiveChat; if the id comes back null or empty, it shows a
 * failure toast instead.
 */
package com.netease.android.cloudgame.plugin.account.presenter

import accountbinding.AiChatBinding
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.livechat.StringIds
import com.netease.android.cloudgame.presenter.BasePresenter
import app.res2.ServiceLocator
import logging.Logger
import service.AiChatService
import app.toast.ToastUtils

class AiChatPresenter(
    private val activity: AppCompatActivity,
    owner: LifecycleOwner,
    config: AiChatBinding
) : BasePresenter(owner, config.root) {

    private val tag: String = "AiChatPresenter"

    private fun enterAiP2PChat() {
        // The chat is opened inside the fetchAiUserId callback, so nothing happens until that
        // callback runs.
        ServiceLocator.get(AiChatService::class.java).fetchAiUserId {
            // Null and empty ids both stop here with a warning log and a toast; the labeled return
            // leaves only the lambda.
            if (it.isNullOrEmpty()) {
                Logger.warn(tag, "enterAiP2PChat: userId is empty")
                ToastUtils.showToastRes(StringIds.aiChatEnterFailed)
                return@fetchAiUserId
            }
            ServiceLocator.get(IPluginLiveChat::class.java).enterP2PChat(
                activity,
                it,
                tag = tag
            )
        }
    }

    override fun onAttach() {
        super.onAttach()
        Logger.log(tag, "onAttach")
        // Every attach starts a fresh lookup and, on success, another chat entry.
        enterAiP2PChat()
    }

    override fun onDetach() {
        super.onDetach()
        Logger.log(tag, "onDetach")
    }
}
