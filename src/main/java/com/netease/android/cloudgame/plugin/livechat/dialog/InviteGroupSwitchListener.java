/*
 * Invites one group when its row's switch is dragged, turning the switch on and passing the
 * group's tid to the shared invite action.
 */
package com.netease.android.cloudgame.plugin.livechat.dialog;

import android.view.View;

import app.livechat.binding.ImageTextSwitchBinding;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo;

public final class InviteGroupSwitchListener implements SwitchButton.OnSwitchChangeListener {

    final ImageTextSwitchBinding binding;

    final InviteGroupAdapter adapter;

    final GroupInfo info;

    InviteGroupSwitchListener(ImageTextSwitchBinding binding, InviteGroupAdapter adapter, GroupInfo info) {
        this.binding = binding;
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onSwitchChange(View v, boolean checking, boolean inDragging) {
        // Changes that are not drags return early, with no invite and no change to the switch.
        if (!inDragging) {
            return;
        }
        binding.switchButton.setIsOn(true);
        String tid = info.getTid();
        // A null tid is passed as an empty string.
        adapter.getSwitchConfig().getInviteAction().invite(tid != null ? tid : "");
    }
}
