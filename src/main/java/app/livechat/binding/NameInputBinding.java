/*
 * Binds a LinearLayout that must contain a CountPromptEditText with ID name_input_text, storing
 * the root both as getRoot() and as contentLayout. With no inflate() method, it is created through
 * LiveChatPanelsBinding.bind() or from a view a caller already has.
 */
package app.livechat.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.CountPromptEditText;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;

public final class NameInputBinding{
  public final CountPromptEditText inputText;
  public final LinearLayout contentLayout;
  private final LinearLayout rootLayout;
  private NameInputBinding(final LinearLayout rootLayout, final CountPromptEditText inputText, final LinearLayout contentLayout) {
    this.rootLayout = rootLayout;
    this.inputText = inputText;
    this.contentLayout = contentLayout;
  }

  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * A missing name_input_text throws a NullPointerException carrying its resource name. The
   * LinearLayout cast runs only once the child is found.
   */
  public static NameInputBinding bind(final View rootView) {
    int id;
    id = LiveChatIds.name_input_text;
    final CountPromptEditText inputText = ViewBindings.findChildViewById(rootView, id);
    if (inputText != null) {
      final LinearLayout contentLayout = (LinearLayout) rootView;
      return new NameInputBinding(contentLayout, inputText, contentLayout);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
