/*
 * Binds a ConstraintLayout holding a TextView under label_text and a GroupTagFlowView under
 * flow_view, keeping only the flow view and the root as fields.
 */
package app.livechat.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.view.GroupTagFlowView;

public final class TagFlowBinding{
  public final GroupTagFlowView tagFlowView;
  private final ConstraintLayout rootLayout;
  // The second layout and the title view are only checked for presence by bind().
  private TagFlowBinding(final ConstraintLayout rootLayout, final ConstraintLayout rootLayoutAgain, final TextView titleText, final GroupTagFlowView tagFlowView) {
    this.rootLayout = rootLayout;
    this.tagFlowView = tagFlowView;
  }

  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  public static TagFlowBinding bind(final View rootView) {
    int id;
    // Unlike the other bindings in this package, the root is cast before any lookup. A root that
    // is not a ConstraintLayout therefore throws ClassCastException even when a child is also
    // missing.
    final ConstraintLayout rootLayoutAgain = (ConstraintLayout) rootView;
    id = LiveChatIds.label_text;
    final TextView titleText = ViewBindings.findChildViewById(rootView, id);
    if (titleText != null) {
      id = LiveChatIds.flow_view;
      final GroupTagFlowView tagFlowView = ViewBindings.findChildViewById(rootView, id);
      if (tagFlowView != null) {
        // The same root object is passed twice, filling both layout parameters of the constructor.
        return new TagFlowBinding(rootLayoutAgain, rootLayoutAgain, titleText, tagFlowView);
      }
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
