/*
 * Binds a game type item whose root is a round-cornered constraint layout, exposing the action
 * button, a frame layout, a cover image, title, type tag, an inner info layout and an icon.
 * inflate builds the tree detached, attaches it only on request and passes it to bind. bind looks
 * up seven children in order, throws an error naming the first missing one, and otherwise casts
 * the root and builds the binding.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.game.view.GameActionButton;
import com.netease.android.cloudgame.plugin.game.view.GameTypeTagView;
import androidx.viewbinding.ViewBindings;

public final class GameTypeBinding {
  private final RoundCornerConstraintLayout root;

  @NonNull
  public final GameActionButton actionButton;

  @NonNull
  public final FrameLayout layout;

  /**
   * Found under ViewIds.coverImage, not under an id named imageView.
   */
  @NonNull
  public final RoundCornerImageView imageView;

  @NonNull
  public final TextView titleView;

  @NonNull public final GameTypeTagView typeTagView;

  @NonNull public final ConstraintLayout infoLayout;

  @NonNull public final ImageView iconView;

  private GameTypeBinding(@NonNull RoundCornerConstraintLayout root, @NonNull GameActionButton actionButton,
                          @NonNull FrameLayout layout, @NonNull RoundCornerImageView imageView, @NonNull TextView titleView,
                          @NonNull GameTypeTagView typeTagView, @NonNull ConstraintLayout infoLayout,
                          @NonNull ImageView iconView) {
    this.root = root;
    this.actionButton = actionButton;
    this.layout = layout;
    this.imageView = imageView;
    this.titleView = titleView;
    this.typeTagView = typeTagView;
    this.infoLayout = infoLayout;
    this.iconView = iconView;
  }

  @NonNull
  public RoundCornerConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static GameTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters while attachToRoot stays false; the flag below decides
    // whether the view is added.
    View root = inflater.inflate(LayoutIds.gameTypeItem, parent, false);
    // When this is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameTypeBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Lookups stop at the first null. For example, if the first five succeed and infoLayout is
    // null, id equals ViewIds.infoLayout when the block is left, and the exception names that
    // resource.
    missingId: {
      id = ViewIds.actionButton;
      GameActionButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.frameLayout;
      FrameLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = ViewIds.coverImage;
      RoundCornerImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ViewIds.typeTagView;
      GameTypeTagView typeTagView = ViewBindings.findChildViewById(rootView, id);
      if (typeTagView == null) {
        break missingId;
      }

      id = ViewIds.infoLayout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = ViewIds.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // Unlike the ConstraintLayout-rooted bindings, this one requires the root to be a
      // RoundCornerConstraintLayout; any other root throws ClassCastException after all seven
      // lookups pass.
      return new GameTypeBinding((RoundCornerConstraintLayout) rootView, actionButton, layout,
          imageView, titleView, typeTagView, infoLayout, iconView);
    }
    // Reached only through a break, so id is the id of the absent child.
    String name = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
