/*
 * View binding for the chat message panel. bind finds six children by id in a fixed order. The
 * toolbar and the status layout are each wrapped in their own binding as soon as they are found,
 * before later ids are checked. A missing child ends the lookup with a NullPointerException naming
 * its resource; otherwise every found view is stored. inflate creates the layout, optionally
 * attaches it, and delegates to bind.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import banner.views.ConstraintBannerBinding;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts;
import com.netease.android.cloudgame.plugin.livechat.view.ChatMsgListView;

public final class ChatMsgPanelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Binding for the view with the toolbar id, not the raw view.
   */
  @NonNull
  public final EventEditTextBinding toolbar;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ChatMsgListView msgList;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final RoundCornerImageView avatarImage;

  /**
   * Binding built from the status_layout view.
   */
  @NonNull
  public final ConstraintBannerBinding statusBinding;

  /**
   * Every argument is stored; no child here is looked up only for presence.
   */
  private ChatMsgPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull EventEditTextBinding toolbar, @NonNull LinearLayout bottomLayout,
      @NonNull ChatMsgListView msgList, @NonNull Button sendButton,
      @NonNull RoundCornerImageView avatarImage, @NonNull ConstraintBannerBinding statusBinding) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.bottomLayout = bottomLayout;
    this.msgList = msgList;
    this.sendButton = sendButton;
    this.avatarImage = avatarImage;
    this.statusBinding = statusBinding;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMsgPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatMsgPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false. The root is added to parent afterwards only when
    // attachToParent is true, so parent may be null only when that flag is false.
    View root = inflater.inflate(LiveChatLayouts._livechat_msg_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatMsgPanelBinding bind(@NonNull View rootView) {
    int id;
    // Any break leaves this block for the error path.
    missingId: {
      id = LiveChatIds.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Built immediately, so the nested binding is created even if a later id turns out to be
      // missing.
      EventEditTextBinding binding_toolbar = EventEditTextBinding.bind(toolbar);

      id = LiveChatIds.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = LiveChatIds.msg_list;
      ChatMsgListView msgList = ViewBindings.findChildViewById(rootView, id);
      if (msgList == null) {
        break missingId;
      }

      id = LiveChatIds.send_button;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = LiveChatIds.avatar_image;
      RoundCornerImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = LiveChatIds.status_layout;
      View statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }
      // Same wrapping step for the status layout, the last child checked.
      ConstraintBannerBinding binding_statusLayout = ConstraintBannerBinding.bind(statusLayout);

      // The cast needs a ConstraintLayout root.
      return new ChatMsgPanelBinding((ConstraintLayout) rootView, binding_toolbar, bottomLayout,
          msgList, sendButton, avatarImage, binding_statusLayout);
    }
    // Reached only through a break; id is the first child not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
