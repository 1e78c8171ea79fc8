/*
 * Binds a chat bar layout rooted in a ConstraintLayout by looking up twelve required child views
 * by resource id and keeping them, plus the root, in public final fields. bind is the only way to
 * build the object. It checks each id in a fixed order and throws a NullPointerException naming
 * the first id it cannot find, so it never returns a partly bound object. Callers reach the root
 * through rootLayout.
 */
package app.livegame.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.plugin.livechat.view.ChatRoomMsgInputView;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveAudioButton;

public final class LiveGameChatBarBinding {
    public final View container;

    public final ChatRoomMsgInputView chatInput;

    /**
     * Holds the LinearLayout found under the chatBarToolbar id. The field name and the id differ.
     */
    public final LinearLayout voteLayout;

    public final TextView titleText;

    public final SwitchImageView switchImage;

    /**
     * This is the bound view itself, cast to ConstraintLayout, not a child found by id.
     */
    public final ConstraintLayout rootLayout;

    public final TextView nameText;

    /**
     * Holds the LiveAudioButton found under the chatBarAudio id.
     */
    public final LiveAudioButton microphoneBtn;

    /**
     * Holds the TextView found under the chatBarCount id, not a button type.
     */
    public final TextView voteBtn;

    public final FrameLayout bottomFrame;

    public final TextView hintText;

    /**
     * Holds the ImageView found under the chatBarIcon id.
     */
    public final ImageView imageBtn;

    public final TextView switchTip;

    /**
     * root is not stored, but rootLayout receives the same object because bind passes the cast
     * view for both. Several parameters land in fields with other names: toolbarLayout goes to
     * voteLayout, audioButton to microphoneBtn, countText to voteBtn and iconImage to imageBtn.
     */
    private LiveGameChatBarBinding(ConstraintLayout root, View container, ChatRoomMsgInputView chatInput, LinearLayout toolbarLayout, TextView titleText, SwitchImageView switchImage, ConstraintLayout rootLayout, TextView nameText, LiveAudioButton audioButton, TextView countText, FrameLayout bottomFrame, TextView hintText, ImageView iconImage, TextView switchTip) {
        this.container = container;
        this.chatInput = chatInput;
        this.voteLayout = toolbarLayout;
        this.titleText = titleText;
        this.switchImage = switchImage;
        this.rootLayout = rootLayout;
        this.nameText = nameText;
        this.microphoneBtn = audioButton;
        this.voteBtn = countText;
        this.bottomFrame = bottomFrame;
        this.hintText = hintText;
        this.imageBtn = iconImage;
        this.switchTip = switchTip;
    }

    /**
     * The single id variable is reassigned before each lookup, so the error message always names
     * the id just tried. For example, if container, chatInput and the toolbar are present but
     * chatBarTitle is absent, the exception names chatBarTitle's resource and no later ids are
     * checked.
     */
    public static LiveGameChatBarBinding bind(View view) {
        int id = LiveGameResIds.chatBarContainer;
        View container = ViewBindings.findChildViewById(view, id);
        if (container == null) {
            // getResourceName throws Resources.NotFoundException instead of building this message
            // if the id is not a known resource.
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.chatInput;
        ChatRoomMsgInputView chatInput = ViewBindings.findChildViewById(view, id);
        if (chatInput == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.chatBarToolbar;
        LinearLayout toolbarLayout = ViewBindings.findChildViewById(view, id);
        if (toolbarLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.chatBarTitle;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.chatBarSwitch;
        SwitchImageView switchImage = ViewBindings.findChildViewById(view, id);
        if (switchImage == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The root cast sits between the lookups. A view that is not a ConstraintLayout throws
        // ClassCastException only after the first five lookups succeed, and before the name lookup
        // runs.
        ConstraintLayout rootLayout = (ConstraintLayout) view;

        id = LiveGameResIds.chatBarName;
        TextView nameText = ViewBindings.findChildViewById(view, id);
        if (nameText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.chatBarAudio;
        LiveAudioButton audioButton = ViewBindings.findChildViewById(view, id);
        if (audioButton == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.chatBarCount;
        TextView countText = ViewBindings.findChildViewById(view, id);
        if (countText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.chatBarBottom;
        FrameLayout bottomFrame = ViewBindings.findChildViewById(view, id);
        if (bottomFrame == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.chatBarHint;
        TextView hintText = ViewBindings.findChildViewById(view, id);
        if (hintText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.chatBarIcon;
        ImageView iconImage = ViewBindings.findChildViewById(view, id);
        if (iconImage == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.chatBarSwitchTip;
        TextView switchTip = ViewBindings.findChildViewById(view, id);
        if (switchTip == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The same view is cast again for the unused root parameter. By this point the earlier
        // cast has already proved it is a ConstraintLayout.
        return new LiveGameChatBarBinding((ConstraintLayout) view, container, chatInput, toolbarLayout, titleText, switchImage, rootLayout, nameText, audioButton, countText, bottomFrame, hintText, iconImage, switchTip);
    }
}
