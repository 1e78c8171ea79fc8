/*
 * View binding for the chat settings screen, whose root is a ScrollView. bind checks twelve child
 * ids in a fixed order and builds the binding if all are present. It fails on the first missing
 * one with a NullPointerException that names its resource. Eight of the children are kept as
 * fields; four TextViews are required to exist but are not stored. inflate creates the layout,
 * optionally attaches it, and delegates to bind.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts;
import com.netease.android.cloudgame.plugin.livechat.view.GroupTagFlowView;

/**
 * Instances come only from bind, directly or through inflate.
 */
public final class ChatSettingsBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RoundCornerImageView coverImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descText;

  @NonNull
  public final EditText titleEdit;

  @NonNull
  public final TextView countText;

  @NonNull
  public final EditText descEdit;

  @NonNull
  public final GroupTagFlowView tagFlowView;

  @NonNull
  public final SwitchCompat switchView;

  /**
   * extraText through extraText3 are accepted from bind and dropped here.
   */
  private ChatSettingsBinding(@NonNull ScrollView rootView,
      @NonNull RoundCornerImageView coverImage, @NonNull TextView titleText,
      @NonNull TextView descText, @NonNull EditText titleEdit, @NonNull TextView countText,
      @NonNull EditText descEdit, @NonNull TextView extraText, @NonNull TextView extraText1,
      @NonNull TextView extraText2, @NonNull TextView extraText3,
      @NonNull GroupTagFlowView tagFlowView, @NonNull SwitchCompat switchView) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.titleText = titleText;
    this.descText = descText;
    this.titleEdit = titleEdit;
    this.countText = countText;
    this.descEdit = descEdit;
    this.tagFlowView = tagFlowView;
    this.switchView = switchView;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached, then adds the root to parent only when attachToParent is true; a null
   * parent is fine only when the flag is false.
   */
  @NonNull
  public static ChatSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LiveChatLayouts._livechat_chat_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatSettingsBinding bind(@NonNull View rootView) {
    // Set before each lookup so the error path reports the id that failed.
    int id;
    // A break here skips the return and goes to the error path.
    missingId: {
      id = LiveChatIds.cover_image;
      RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = LiveChatIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = LiveChatIds.desc_text;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = LiveChatIds.title_edit;
      EditText titleEdit = ViewBindings.findChildViewById(rootView, id);
      if (titleEdit == null) {
        break missingId;
      }

      id = LiveChatIds.count_text;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = LiveChatIds.desc_edit;
      EditText descEdit = ViewBindings.findChildViewById(rootView, id);
      if (descEdit == null) {
        break missingId;
      }

      // The four ids from here through extra_icon are each looked up as a TextView, checked, and
      // then left out of the fields.
      id = LiveChatIds.extra_layout;
      TextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      id = LiveChatIds.extra_layout_hor;
      TextView extraText1 = ViewBindings.findChildViewById(rootView, id);
      if (extraText1 == null) {
        break missingId;
      }

      id = LiveChatIds.extra_text;
      TextView extraText2 = ViewBindings.findChildViewById(rootView, id);
      if (extraText2 == null) {
        break missingId;
      }

      id = LiveChatIds.extra_icon;
      TextView extraText3 = ViewBindings.findChildViewById(rootView, id);
      if (extraText3 == null) {
        break missingId;
      }

      // The flow_layout id supplies the tag flow view.
      id = LiveChatIds.flow_layout;
      GroupTagFlowView tagFlowView = ViewBindings.findChildViewById(rootView, id);
      if (tagFlowView == null) {
        break missingId;
      }

      // The switch field comes from the switcher id.
      id = LiveChatIds.switcher;
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView, unlike the ConstraintLayout roots of the
      // other chat bindings.
      return new ChatSettingsBinding((ScrollView) rootView, coverImage, titleText, descText,
          titleEdit, countText, descEdit, extraText, extraText1, extraText2, extraText3, tagFlowView,
          switchView);
    }
    // Reached only by a break; id names the first child not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
