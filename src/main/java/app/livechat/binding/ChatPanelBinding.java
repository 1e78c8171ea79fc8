/*
 * View binding for the chat panel, made of three included sub-layouts: header, body and footer.
 * bind finds each one by id and immediately wraps it in its own binding type. A missing one stops
 * the lookup with a NullPointerException naming its resource. inflate builds the layout,
 * optionally attaches it, and delegates to bind.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ui.chatinput.ChatInputBinding;

import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts;

public final class ChatPanelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerListBinding header;

  @NonNull
  public final RefreshListBinding body;

  @NonNull
  public final ChatInputBinding footer;

  private ChatPanelBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerListBinding header,
      @NonNull RefreshListBinding body, @NonNull ChatInputBinding footer) {
    this.rootView = rootView;
    this.header = header;
    this.body = body;
    this.footer = footer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated unattached and is added to parent only when attachToParent is true,
   * which then needs a non-null parent.
   */
  @NonNull
  public static ChatPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LiveChatLayouts._livechat_chat_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatPanelBinding bind(@NonNull View rootView) {
    // Tracks the id currently tried so the error path can name it.
    int id;
    missingId: {
      id = LiveChatIds.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Wrapping happens right after each lookup, before the next id is checked.
      RecyclerListBinding binding_header = RecyclerListBinding.bind(header);

      id = LiveChatIds.body;
      View body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }
      RefreshListBinding binding_body = RefreshListBinding.bind(body);

      id = LiveChatIds.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      ChatInputBinding binding_footer = ChatInputBinding.bind(footer);

      // Requires the panel root to be a ConstraintLayout.
      return new ChatPanelBinding((ConstraintLayout) rootView, binding_header, binding_body,
          binding_footer);
    }
    // Reached only by a break from the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
