/*
 * View binding for the chat input layout. inflate inflates the layout, optionally adds it to a
 * parent, and hands the root to bind. bind looks up seven required children by id in a fixed order
 * and builds the binding only if all are present. The first id not found stops the lookup and is
 * reported by resource name in a NullPointerException. Only the root, two images, the edit text
 * and the submit button are kept for callers.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.CountPromptEditText;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts;

public final class ChatEditBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageLeft;

  @NonNull
  public final ImageView imageRight;

  @NonNull
  public final CountPromptEditText inputEdit;

  @NonNull
  public final AppCompatButton submitButton;

  /**
   * Accepts all seven views bind found, but the two TextViews and the extra layout are only
   * checked for presence and are not stored.
   */
  private ChatEditBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageLeft,
      @NonNull ImageView imageRight, @NonNull CountPromptEditText inputEdit,
      @NonNull TextView extraText, @NonNull AppCompatButton submitButton,
      @NonNull TextView extraText1, @NonNull ConstraintLayout extraLayout) {
    this.rootView = rootView;
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.inputEdit = inputEdit;
    this.submitButton = submitButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is false so the parent only supplies layout params. The root is added afterwards
   * when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static ChatEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LiveChatLayouts._livechat_chat_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatEditBinding bind(@NonNull View rootView) {
    // Holds the id last tried, so after a break it names the missing view.
    int id;
    missingId: {
      id = LiveChatIds.image_left;
      ImageView imageLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageLeft == null) {
        break missingId;
      }

      id = LiveChatIds.image_right;
      ImageView imageRight = ViewBindings.findChildViewById(rootView, id);
      if (imageRight == null) {
        break missingId;
      }

      id = LiveChatIds.input_edit;
      CountPromptEditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }

      id = LiveChatIds.extra_layout;
      TextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      id = LiveChatIds.submit_button;
      AppCompatButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = LiveChatIds.extra_text_bottom;
      TextView extraText1 = ViewBindings.findChildViewById(rootView, id);
      if (extraText1 == null) {
        break missingId;
      }

      id = LiveChatIds.extra_layout_bottom;
      ConstraintLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; otherwise it throws
      // ClassCastException.
      return new ChatEditBinding((ConstraintLayout) rootView, imageLeft, imageRight, inputEdit,
          extraText, submitButton, extraText1, extraLayout);
    }
    // getResourceName gives the package:type/name form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
