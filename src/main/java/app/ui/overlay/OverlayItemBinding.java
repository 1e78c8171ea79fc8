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

/**
 * View binding for the overlay item layout. It holds typed references to the required children of
 * a ConstraintLayout root.
 */
public final class OverlayItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Group tipsText;

  @NonNull
  public final ProgressBarBinding tipsButton;

  @NonNull
  public final RoundCornerButton lessFiveText;

  @NonNull
  public final ImageView tipsView;

  @NonNull
  public final ImageView tipsIcon;

  @NonNull
  public final TextView session;

  /**
   * leftSpace is required during bind but is not kept as a field.
   */
  private OverlayItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull Group tipsText,
      @NonNull ProgressBarBinding tipsButton, @NonNull RoundCornerButton lessFiveText,
      @NonNull ImageView tipsView, @NonNull ImageView tipsIcon, @NonNull Space leftSpace,
      @NonNull TextView session) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.tipsText = tipsText;
    this.tipsButton = tipsButton;
    this.lessFiveText = lessFiveText;
    this.tipsView = tipsView;
    this.tipsIcon = tipsIcon;
    this.session = session;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Checks each required child in a fixed order and throws on the first one that is null, naming
   * its resource. The id is reassigned before every lookup, so the message always names the child
   * that failed.
   */
  @NonNull
  public static OverlayItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.leftSpace;
      // A null here fails the whole bind, even though the space is not kept afterwards.
      Space leftSpace = (Space) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (leftSpace == null) {
        break missingId;
      }

      id = ViewIds.iconView;
      ImageView tipsIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tipsIcon == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      ConstraintLayout contentLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.contentGroup;
      Group tipsText = (Group) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      View tipsButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tipsButton == null) {
        break missingId;
      }
      // The nested binding runs its own checks and can throw before the rest of this layout is
      // checked.
      ProgressBarBinding binding_progressBar = ProgressBarBinding.bind(tipsButton);

      id = ViewIds.actionButton;
      RoundCornerButton lessFiveText = (RoundCornerButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (lessFiveText == null) {
        break missingId;
      }

      id = ViewIds.closeIcon;
      ImageView tipsView = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView session = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (session == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new OverlayItemBinding((ConstraintLayout) rootView, contentLayout, tipsText,
          binding_progressBar, lessFiveText, tipsView, tipsIcon, leftSpace, session);
    }
    // Only reached through a break, so id still holds the child that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
