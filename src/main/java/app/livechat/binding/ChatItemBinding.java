/*
 * View binding for one chat item layout. bind checks twelve child ids in a fixed order, stopping
 * at the first missing one and throwing a NullPointerException with its resource name. When all
 * are present it wraps them, with the root, in a new binding. inflate builds the layout through a
 * LayoutInflater, optionally adds it to a parent, and delegates to bind. Callers get the root and
 * eight typed children.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.FlowLayout;
import com.netease.android.cloudgame.commonui.view.HorizontalIconTextView;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts;

/**
 * Instances come only from bind, directly or through inflate.
 */
public final class ChatItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final RoundCornerImageView avatarImage;

  @NonNull
  public final TextView levelText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final LinearLayout tagLayout;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final HorizontalIconTextView iconText;

  @NonNull
  public final FlowLayout flowLayout;

  /**
   * Of the twelve children, the four extra views are passed in but not stored; they are only
   * required to exist.
   */
  private ChatItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nameText,
      @NonNull RoundCornerImageView avatarImage, @NonNull TextView levelText,
      @NonNull TextView timeText, @NonNull LinearLayout tagLayout, @NonNull TextView contentText,
      @NonNull ConstraintLayout extraLayout, @NonNull LinearLayout extraLayout1,
      @NonNull TextView extraText, @NonNull View extraView,
      @NonNull HorizontalIconTextView iconText, @NonNull FlowLayout flowLayout) {
    this.rootView = rootView;
    this.nameText = nameText;
    this.avatarImage = avatarImage;
    this.levelText = levelText;
    this.timeText = timeText;
    this.tagLayout = tagLayout;
    this.contentText = contentText;
    this.iconText = iconText;
    this.flowLayout = flowLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root stays detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then adds the root itself when attachToParent is true; parent must
   * be non-null in that case.
   */
  @NonNull
  public static ChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LiveChatLayouts._livechat_chat_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the failure path reports the id that was missing.
    int id;
    // Labeled block: a break skips the return and falls through to the error path below.
    missingId: {
      id = LiveChatIds.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // The avatarImage field is filled from the cover_image id.
      id = LiveChatIds.cover_image;
      RoundCornerImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = LiveChatIds.level_text;
      TextView levelText = ViewBindings.findChildViewById(rootView, id);
      if (levelText == null) {
        break missingId;
      }

      id = LiveChatIds.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = LiveChatIds.tag_layout;
      LinearLayout tagLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagLayout == null) {
        break missingId;
      }

      id = LiveChatIds.content_text;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = LiveChatIds.extra_layout;
      ConstraintLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      // extra_layout_hor is a separate id from extra_layout above, and both must exist.
      id = LiveChatIds.extra_layout_hor;
      LinearLayout extraLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout1 == null) {
        break missingId;
      }

      id = LiveChatIds.extra_text;
      TextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      // Looked up as a plain View, so any view type with this id passes the check.
      id = LiveChatIds.extra_icon;
      View extraIcon = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon == null) {
        break missingId;
      }

      id = LiveChatIds.icon_text;
      HorizontalIconTextView iconText = ViewBindings.findChildViewById(rootView, id);
      if (iconText == null) {
        break missingId;
      }

      id = LiveChatIds.flow_layout;
      FlowLayout flowLayout = ViewBindings.findChildViewById(rootView, id);
      if (flowLayout == null) {
        break missingId;
      }

      // Casting requires the layout root to be a ConstraintLayout; other roots throw
      // ClassCastException.
      return new ChatItemBinding((ConstraintLayout) rootView, nameText, avatarImage, levelText,
          timeText, tagLayout, contentText, extraLayout, extraLayout1, extraText, extraIcon,
          iconText, flowLayout);
    }
    // Only reached by a break; id is the first child not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
