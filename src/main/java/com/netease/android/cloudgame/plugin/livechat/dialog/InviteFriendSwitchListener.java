/*
 * Sends an invite for one follower when its row's switch is dragged, turning the switch on and
 * passing the follower's account id to the shared invite action.
 */
package com.netease.android.cloudgame.plugin.livechat.dialog;

import android.view.View;

import app.livechat.binding.ImageSwitchItemBinding;
import com.netease.android.cloudgame.api.account.data.MutualFollower;
import com.netease.android.cloudgame.commonui.view.SwitchButton;

public final class InviteFriendSwitchListener implements SwitchButton.OnSwitchChangeListener {

    final ImageSwitchItemBinding binding;

    final InviteFriendAdapter adapter;

    final MutualFollower follower;

    InviteFriendSwitchListener(ImageSwitchItemBinding binding, InviteFriendAdapter adapter, MutualFollower follower) {
        this.binding = binding;
        this.adapter = adapter;
        this.follower = follower;
    }

    @Override
    public void onSwitchChange(View v, boolean checking, boolean inDragging) {
        // Changes reported with inDragging false return early, with no invite and no change to the
        // switch.
        if (!inDragging) {
            return;
        }
        binding.switchButton.setIsOn(true);
        String yunxinAccid = follower.getYunxinAccid();
        // A null yunxinAccid is passed to the invite action as an empty string.
        adapter.getSwitchConfig().getInviteAction().invite(yunxinAccid != null ? yunxinAccid : "");
    }
}
