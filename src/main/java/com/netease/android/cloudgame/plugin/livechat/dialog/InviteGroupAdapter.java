/*
 * Binds the user's groups into rows with an icon, a title, an intro line and an invite switch.
 * Switch texts come from the LiveChatInfo given at construction. Each bind attaches a new
 * InviteGroupSwitchListener holding that row's group, so the switch invites the group shown in
 * that row. The view holder disables automatic switching once, and the listener sets the switch on
 * itself.
 */
package com.netease.android.cloudgame.plugin.livechat.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.livechat.binding.ImageTextSwitchBinding;
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter;
import com.netease.android.cloudgame.image.ImageLoader;
import com.netease.android.cloudgame.plugin.export.data.LiveChatInfo;
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables;
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo;

import java.util.List;

public final class InviteGroupAdapter extends HeaderFooterRecyclerAdapter<InviteGroupAdapter.InviteGroupViewHolder, GroupInfo> {

    /**
     * Shared across rows: the on and off texts and the invite action that
     * InviteGroupSwitchListener reads through getSwitchConfig.
     */
    private final LiveChatInfo switchConfig;

    public InviteGroupAdapter(Context context, LiveChatInfo switchConfig) {
        super(context);
        this.switchConfig = switchConfig;
    }

    @Override
    public int getItemType(int position) {
        // One layout serves every row, so every position is type 0.
        return 0;
    }

    @Override
    public InviteGroupViewHolder onCreateItemHolder(ViewGroup parent, int itemViewType) {
        ImageTextSwitchBinding binding = ImageTextSwitchBinding
                .inflateAndAttach(LayoutInflater.from(getContext()), parent, false);
        return new InviteGroupViewHolder(binding);
    }

    @Override
    public void onBindItem(InviteGroupViewHolder holder, int position, List<Object> payloads) {
        GroupInfo data = getItems().get(position);
        ImageTextSwitchBinding binding = holder.getBinding();
        // The default avatar is given as the placeholder for the group icon.
        ImageLoader.glideLoader.displayUrlWithPlaceholder(getContext(), binding.imageView, data.getIcon(), LiveChatDrawables.default_avatar);
        binding.subtitleView.setText(data.getIntro());
        // tname goes in the title view and the intro in the subtitle below it.
        binding.titleView.setText(data.getTname());
        binding.switchButton.setOnText(getSwitchConfig().getOnText());
        binding.switchButton.setOffText(getSwitchConfig().getOffText());
        // Replaced on each bind so a recycled holder's switch refers to the group now at this
        // position.
        binding.switchButton.setOnSwitchChangeListener(new InviteGroupSwitchListener(binding, this, data));
    }

    public final LiveChatInfo getSwitchConfig() {
        return switchConfig;
    }

    public static final class InviteGroupViewHolder extends RecyclerView.ViewHolder {

        private final ImageTextSwitchBinding binding;

        public InviteGroupViewHolder(ImageTextSwitchBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Set once per holder rather than per bind, since holders are reused across groups.
            binding.switchButton.setAutoSwitch(false);
        }

        public final ImageTextSwitchBinding getBinding() {
            return binding;
        }
    }
}
