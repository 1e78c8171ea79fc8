package com.netease.android.cloudgame.plugin.livechat.presenter;

import model.ChatMsg;

/**
 * Implementers receive each updated ChatMsg and every active-state change.
 */
public interface ChatPresenterListener {
    void onItemUpdated(ChatMsg msg, boolean refresh);

    void onStateChanged(boolean active);
}
