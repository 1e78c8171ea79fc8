/*
 * Wraps a chat input layout whose root is a FrameLayout and which holds one required message input
 * child, so callers get typed references instead of repeated id lookups. inflate creates the view
 * without attaching it, adds it to the parent when asked, then hands it to bind. bind checks the
 * child first and casts the root second.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.plugin.livechat.view.ChatRoomMsgInputView;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

import androidx.viewbinding.ViewBindings;

public final class ChatInputFrameBinding {
    public final ChatRoomMsgInputView inputView;

    public final FrameLayout rootFrame;

    /**
     * The root argument is not stored. rootFrame takes frameLayout instead, and bind passes the
     * same FrameLayout for both, so nothing is lost.
     */
    private ChatInputFrameBinding(FrameLayout root, ChatRoomMsgInputView inputView, FrameLayout frameLayout) {
        this.inputView = inputView;
        this.rootFrame = frameLayout;
    }

    public static ChatInputFrameBinding bind(View view) {
        int id = LiveGameResIds.chatInput;
        ChatRoomMsgInputView inputView = ViewBindings.findChildViewById(view, id);
        if (inputView == null) {
            // The message names the resource for the missing id. getResourceName throws
            // Resources.NotFoundException instead if the id is not a known resource.
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The cast runs only after the child lookup succeeds. A root that is not a FrameLayout
        // therefore fails with ClassCastException rather than the missing-view message.
        FrameLayout rootFrame = (FrameLayout) view;

        return new ChatInputFrameBinding(rootFrame, inputView, rootFrame);
    }

    public static ChatInputFrameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params from the
        // parent without attaching the view. The addView call on the next lines attaches it, so
        // attachToParent true needs a non-null parent.
        View view = inflater.inflate(LiveGameLayouts.chatInputFrame, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
