/*
 * Inflates or binds the live_chat_panels layout, a ConstraintLayout holding four included
 * sections. bind() finds each section view by ID and passes it to that section's own bind(). The
 * result therefore exposes InputBarBinding, NameInputBinding, TagFlowBinding and
 * CommentInputBinding objects rather than raw views. Sections are resolved in the fixed order
 * input, name, tag, comment, and the root is kept privately behind getRoot().
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts;

public final class LiveChatPanelsBinding{
  public final InputBarBinding inputSection;
  private final ConstraintLayout rootLayout;
  public final NameInputBinding nameSection;
  public final TagFlowBinding tagSection;
  public final CommentInputBinding commentSection;
  private LiveChatPanelsBinding(final ConstraintLayout rootLayout, final InputBarBinding inputSection, final NameInputBinding nameSection, final TagFlowBinding tagSection, final CommentInputBinding commentSection) {
    this.rootLayout = rootLayout;
    this.inputSection = inputSection;
    this.nameSection = nameSection;
    this.tagSection = tagSection;
    this.commentSection = commentSection;
  }

  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  public static LiveChatPanelsBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LiveChatPanelsBinding inflate(final LayoutInflater inflater, final ViewGroup parent,
      final boolean attachToParent) {
    // Inflating with attach false and adding afterwards keeps root pointing at the inflated layout
    // rather than at parent. bind() needs that, since it casts its argument to ConstraintLayout.
    final View root = inflater.inflate(LiveChatLayouts.live_chat_panels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A section missing from the root throws here with the section's ID. A section that is present
   * but lacks one of its own children throws from the nested bind() with the child's ID. In that
   * case the later sections are never looked up.
   */
  public static LiveChatPanelsBinding bind(final View rootView) {
    int id;
    id = LiveChatIds.input_section;
    final View inputSection = ViewBindings.findChildViewById(rootView, id);
    if (inputSection != null) {
      final InputBarBinding inputSectionBinding = InputBarBinding.bind(inputSection);
      id = LiveChatIds.name_section;
      final View nameSection = ViewBindings.findChildViewById(rootView, id);
      if (nameSection != null) {
        final NameInputBinding nameSectionBinding = NameInputBinding.bind(nameSection);
        id = LiveChatIds.tag_section;
        final View tagSection = ViewBindings.findChildViewById(rootView, id);
        if (tagSection != null) {
          final TagFlowBinding tagSectionBinding = TagFlowBinding.bind(tagSection);
          id = LiveChatIds.comment_section;
          final View commentSection = ViewBindings.findChildViewById(rootView, id);
          if (commentSection != null) {
            final CommentInputBinding commentSectionBinding = CommentInputBinding.bind(commentSection);
            // The root is cast to ConstraintLayout only once all four sections have bound.
            return new LiveChatPanelsBinding((ConstraintLayout) rootView, inputSectionBinding, nameSectionBinding, tagSectionBinding, commentSectionBinding);
          }
        }
      }
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
