/*
 * Callback reporting updated tip messages and changes of a presenter's active state.
 */
package com.netease.android.cloudgame.plugin.livechat.presenter;

import songlist.TipMessage;

public interface ChatPresenterListener {
    void onItemUpdated(TipMessage msg, boolean refresh);

    void onStateChanged(boolean active);
}
