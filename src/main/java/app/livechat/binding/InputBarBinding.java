/*
 * Binds a LinearLayout that must contain a CountPromptEditText with ID input_text, and keeps the
 * root both as getRoot() and as contentLayout. It has no inflate(), so it is built from an
 * existing view, for example by LiveChatPanelsBinding.bind().
 */
package app.livechat.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.CountPromptEditText;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;

public final class InputBarBinding{
  public final CountPromptEditText inputText;
  public final LinearLayout contentLayout;
  private final LinearLayout rootLayout;
  private InputBarBinding(final LinearLayout rootLayout, final CountPromptEditText inputText, final LinearLayout contentLayout) {
    this.rootLayout = rootLayout;
    this.inputText = inputText;
    this.contentLayout = contentLayout;
  }

  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * If input_text is absent, its resource name goes into the thrown NullPointerException. A root
   * that is not a LinearLayout fails the cast with a ClassCastException instead.
   */
  public static InputBarBinding bind(final View rootView) {
    int id;
    id = LiveChatIds.input_text;
    final CountPromptEditText inputText = ViewBindings.findChildViewById(rootView, id);
    if (inputText != null) {
      final LinearLayout contentLayout = (LinearLayout) rootView;
      return new InputBarBinding(contentLayout, inputText, contentLayout);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
