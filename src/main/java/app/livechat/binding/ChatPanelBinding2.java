/*
 * Binds the chat panel layout: a header with an edit field, a list container holding the message
 * list, a send button, an avatar image and a view stub. inflate and inflateAndAttach inflate the
 * panel and pass its root to bind. bind resolves the header first, wraps it in an
 * EventEditTextBinding, then looks up the remaining children in sequence. The first missing child
 * aborts bind with an exception naming its resource. The root must be a LinearLayout because bind
 * casts it.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LayoutResources;
import com.netease.android.cloudgame.plugin.livechat.view.ChatMsgListView;

/** ViewBinding wrapper for chat panel. */
public final class ChatPanelBinding2 {

    private final LinearLayout root;
    /**
     * Wraps the header view found under edit_text_container, so the edit field is reached as
     * headerBinding.edit.
     */
    public final EventEditTextBinding headerBinding;
    public final LinearLayout listContainer;
    public final ChatMsgListView chatMsgList;
    public final Button sendButton;
    public final RoundCornerImageView avatarView;
    /**
     * A ViewStub that has not yet been inflated. Once inflated, a stub leaves the hierarchy, and
     * this reference no longer points to a live child.
     */
    public final ViewStub stubView;

    private ChatPanelBinding2(
            LinearLayout root,
            EventEditTextBinding headerBinding,
            LinearLayout listContainer,
            ChatMsgListView chatMsgList,
            Button sendButton,
            RoundCornerImageView avatarView,
            ViewStub stubView) {
        this.root = root;
        this.headerBinding = headerBinding;
        this.listContainer = listContainer;
        this.chatMsgList = chatMsgList;
        this.sendButton = sendButton;
        this.avatarView = avatarView;
        this.stubView = stubView;
    }

    /**
     * Delegates with a null parent and no attachment.
     */
    public static ChatPanelBinding2 inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    /**
     * Parent only shapes layout params during inflation. addView attaches the view when
     * attachToParent is true, and then parent must be non-null.
     */
    public static ChatPanelBinding2 inflateAndAttach(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.chat_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ChatPanelBinding2 bind(View root) {
        // The header container comes first because EventEditTextBinding.bind runs on it before the
        // rest. That call throws by itself if the edit field is absent, so such a failure never
        // reaches the message at the end of this method.
        int id = LiveChatIds.edit_text_container;
        View headerView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (headerView != null) {
            EventEditTextBinding headerBinding = EventEditTextBinding.bind(headerView);
            id = LiveChatIds.list_container;
            LinearLayout listContainer = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (listContainer != null) {
                id = LiveChatIds.chat_msg_list;
                ChatMsgListView chatMsgList = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (chatMsgList != null) {
                    id = LiveChatIds.send_button;
                    Button sendButton = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (sendButton != null) {
                        id = LiveChatIds.avatar_image;
                        RoundCornerImageView avatarView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                        if (avatarView != null) {
                            // Last lookup: if only the stub is missing, id equals view_stub when
                            // the exception is built.
                            id = LiveChatIds.view_stub;
                            ViewStub stubView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                            if (stubView != null) {
                                return new ChatPanelBinding2(
                                        (LinearLayout) root,
                                        headerBinding,
                                        listContainer,
                                        chatMsgList,
                                        sendButton,
                                        avatarView,
                                        stubView);
                            }
                        }
                    }
                }
            }
        }
        // Reached after any null lookup, naming the ID stored in id at that moment.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
