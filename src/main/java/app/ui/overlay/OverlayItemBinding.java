/*
 * Binds an overlay item whose ConstraintLayout root holds a leading space, an icon, a content
 * layout and group, a nested progress bar, an action button, a close icon and a title. There is
 * only bind, so the caller inflates the layout and passes in its root. Lookups run in a fixed
 * order, and the first missing id is thrown as a NullPointerException with its resource name. The
 * space is required but not kept.
 */
package app.ui.overlay;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import app.common.ProgressBarBinding;
import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import overlay.ViewIds;

public final class OverlayItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Group contentGroup;

  @NonNull
  public final ProgressBarBinding progressBar;

  @NonNull
  public final RoundCornerButton actionButton;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView titleText;

  /**
   * leftSpace is accepted so that bind can require it, but it is never stored.
   */
  private OverlayItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull Group contentGroup,
      @NonNull ProgressBarBinding progressBar, @NonNull RoundCornerButton actionButton,
      @NonNull ImageView closeIcon, @NonNull ImageView iconView, @NonNull Space leftSpace,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.contentGroup = contentGroup;
    this.progressBar = progressBar;
    this.actionButton = actionButton;
    this.closeIcon = closeIcon;
    this.iconView = iconView;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayItemBinding bind(@NonNull View rootView) {
    // id always names the view currently being looked up, which the error path below reports after
    // a break.
    int id;
    missingId: {
      // The space is looked up first, so when it and later views are missing the error names the
      // space.
      id = ViewIds.leftSpace;
      Space leftSpace = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (leftSpace == null) {
        break missingId;
      }

      id = ViewIds.iconView;
      ImageView iconView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      ConstraintLayout contentLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.contentGroup;
      Group contentGroup = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentGroup == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      View progressBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      // The progress bar binding is built before the remaining lookups. If a later view is
      // missing, that work is discarded along with the exception.
      ProgressBarBinding binding_progressBar = ProgressBarBinding.bind(progressBar);

      id = ViewIds.actionButton;
      RoundCornerButton actionButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.closeIcon;
      ImageView closeIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, or ClassCastException is thrown after every
      // child was found.
      return new OverlayItemBinding((ConstraintLayout) rootView, contentLayout, contentGroup,
          binding_progressBar, actionButton, closeIcon, iconView, leftSpace, titleText);
    }
    // getResourceName gives the package:type/entry form. It throws Resources.NotFoundException if
    // the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
