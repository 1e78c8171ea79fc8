/*
 * Wraps a LinearLayout that must hold a CountPromptEditText and a TextView, both found by ID in
 * bind(). The root doubles as the content layout, so getRoot() and contentLayout return the same
 * object. If a child is missing, bind() throws a NullPointerException that names that child's
 * resource.
 */
package app.livechat.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.CountPromptEditText;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;

public final class CommentInputBinding{
  public final CountPromptEditText inputText;
  public final TextView hintText;
  public final LinearLayout contentLayout;
  private final LinearLayout rootLayout;
  private CommentInputBinding(final LinearLayout rootLayout, final CountPromptEditText inputText, final TextView hintText, final LinearLayout contentLayout) {
    this.rootLayout = rootLayout;
    this.inputText = inputText;
    this.hintText = hintText;
    this.contentLayout = contentLayout;
  }

  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * id always holds the last ID looked up, so when a lookup fails the message reports that view.
   * The root is cast to LinearLayout only after both children are found, so a missing child is
   * reported before a wrong root type.
   */
  public static CommentInputBinding bind(final View rootView) {
    int id;
    id = LiveChatIds.comment_input_text;
    final CountPromptEditText inputText = ViewBindings.findChildViewById(rootView, id);
    if (inputText != null) {
      id = LiveChatIds.comment_hint_text;
      final TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText != null) {
        final LinearLayout contentLayout = (LinearLayout) rootView;
        return new CommentInputBinding(contentLayout, inputText, hintText, contentLayout);
      }
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
