/*
 * Gives typed access to the six required child views of a layout whose root is a ConstraintLayout.
 * inflate creates the layout without attaching it, adds the root to the parent only when asked,
 * and hands the root to bind. bind looks each child up by ID in a fixed order. It then either
 * builds the holder or throws a NullPointerException naming the first ID it could not find. All
 * fields are final and set once in the private constructor, so a binding can only come from bind,
 * which means every field refers to a view that was found.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.CompatTextView;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.game.view.GameActionButton;

import androidx.viewbinding.ViewBindings;

public final class GameActionBarBinding {
  @NonNull
  public final GameActionButton actionButton;

  @NonNull
  public final LinearLayout tagLayout;

  @NonNull
  public final RoundCornerImageView coverImage;

  @NonNull
  public final CompatTextView nameText;

  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final View divider;

  /**
   * Only bind calls this, and only after every lookup has returned a view, so each field is
   * non-null from the start.
   */
  private GameActionBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull GameActionButton actionButton, @NonNull LinearLayout tagLayout,
      @NonNull RoundCornerImageView coverImage, @NonNull CompatTextView nameText,
      @NonNull HorizontalScrollView scrollView, @NonNull View divider) {
    this.root = rootView;
    this.actionButton = actionButton;
    this.tagLayout = tagLayout;
    this.coverImage = coverImage;
    this.nameText = nameText;
    this.scrollView = scrollView;
    this.divider = divider;
  }

  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static GameActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets the parent supply layout params for the
    // root without attaching it. Attaching happens only through the explicit addView below, so the
    // root is added at most once.
    final View root = inflater.inflate(LayoutIds.game_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameActionBarBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path with break.
    // Reaching the return at its end means all six views were found.
    missingId: {
      id = ViewIds.action_button;
      final GameActionButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.tag_layout;
      final LinearLayout tagLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagLayout == null) {
        break missingId;
      }

      id = ViewIds.icon_image;
      final RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.name_text;
      final CompatTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ViewIds.scroll_view;
      final HorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ViewIds.divider_line;
      final View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout; any other root type raises
      // ClassCastException here, after all lookups have succeeded.
      return new GameActionBarBinding((ConstraintLayout) rootView, actionButton, tagLayout,
          coverImage, nameText, scrollView, divider);
    }
    // getResourceName turns the integer ID still held in id into its full resource name, so the
    // message names the view that was absent rather than a bare number.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
