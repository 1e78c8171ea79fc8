/*
 * Binds a list of mutual followers into rows showing an avatar, a nickname and an invite switch.
 * Every row reads its switch texts from the LiveChatInfo given at construction. Each bind attaches
 * a new InviteFriendSwitchListener holding that row's follower, so acting on the switch invites
 * the follower shown in that row. The view holder disables automatic switching once, and the
 * listener sets the switch state itself.
 */
package com.netease.android.cloudgame.plugin.livechat.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.livechat.binding.ImageSwitchItemBinding;
import com.netease.android.cloudgame.api.account.data.MutualFollower;
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter;
import com.netease.android.cloudgame.image.ImageLoader;
import com.netease.android.cloudgame.plugin.export.data.LiveChatInfo;
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables;

import java.util.List;

public final class InviteFriendAdapter extends HeaderFooterRecyclerAdapter<InviteFriendAdapter.InviteFriendViewHolder, MutualFollower> {

    /**
     * Shared by all rows: supplies the on and off texts here and the invite action that
     * InviteFriendSwitchListener reaches through getSwitchConfig.
     */
    private final LiveChatInfo switchConfig;

    public InviteFriendAdapter(Context context, LiveChatInfo switchConfig) {
        super(context);
        this.switchConfig = switchConfig;
    }

    @Override
    public int getItemType(int position) {
        // Only one row layout exists, so every position reports type 0.
        return 0;
    }

    @Override
    public InviteFriendViewHolder onCreateItemHolder(ViewGroup parent, int itemViewType) {
        ImageSwitchItemBinding binding = ImageSwitchItemBinding
                .inflateAndAttach(LayoutInflater.from(getContext()), parent, false);
        return new InviteFriendViewHolder(binding);
    }

    @Override
    public void onBindItem(InviteFriendViewHolder holder, int position, List<Object> payloads) {
        MutualFollower data = getItems().get(position);
        ImageSwitchItemBinding binding = holder.getBinding();
        ImageLoader.glideLoader.displayUrlWithPlaceholder(getContext(), binding.imageView, data.getAvatar(), LiveChatDrawables.default_avatar);
        binding.descView.setText(data.getNickname());
        // Cleared on each bind so a reused holder shows no text left from an earlier follower.
        binding.titleView.setText("");
        binding.switchButton.setOnText(getSwitchConfig().getOnText());
        binding.switchButton.setOffText(getSwitchConfig().getOffText());
        // A listener is created on every bind so a recycled holder's switch refers to the follower
        // now at this position.
        binding.switchButton.setOnSwitchChangeListener(new InviteFriendSwitchListener(binding, this, data));
    }

    public final LiveChatInfo getSwitchConfig() {
        return switchConfig;
    }

    public static final class InviteFriendViewHolder extends RecyclerView.ViewHolder {

        private final ImageSwitchItemBinding binding;

        public InviteFriendViewHolder(ImageSwitchItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Done once per holder rather than per bind, since the same holder is reused for
            // different followers.
            binding.switchButton.setAutoSwitch(false);
        }

        public final ImageSwitchItemBinding getBinding() {
            return binding;
        }
    }
}
