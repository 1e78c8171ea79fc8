/*
 * Binds a game card layout rooted at a ConstraintLayout, exposing its cover and icon images, text
 * views, tag views, jump tip and action button as fields. inflate creates the tree without
 * attaching it, adds it to the parent only when asked, and passes it to bind. bind checks twelve
 * children in a fixed order and throws an error naming the first absent one. As a result, a
 * returned binding has every field set.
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
import androidx.constraintlayout.widget.Guideline;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.game.view.GameActionButton;
import com.netease.android.cloudgame.plugin.game.view.GameJumpTipView;
import com.netease.android.cloudgame.plugin.game.view.GameTagGridView;
import com.netease.android.cloudgame.plugin.game.view.GameTypeTagView;
import androidx.viewbinding.ViewBindings;

public final class GameCardBinding {
  private final ConstraintLayout root;

  @NonNull
  public final GameActionButton actionButton;

  @NonNull
  public final FrameLayout layout;

  /**
   * Holds the view found under ViewIds.labelView, not ViewIds.titleView.
   */
  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RoundCornerImageView coverImage;

  @NonNull
  public final GameJumpTipView jumpTipView;

  /**
   * Holds the view found under ViewIds.titleView, the id that other bindings in this package store
   * in fields named titleView or textView.
   */
  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView priceView;

  @NonNull
  public final GameTypeTagView typeTagView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final GameTagGridView tagGridView;

  private GameCardBinding(@NonNull ConstraintLayout root, @NonNull GameActionButton actionButton, @NonNull FrameLayout layout, @NonNull TextView titleView, @NonNull ImageView imageView,
      @NonNull RoundCornerImageView coverImage, @NonNull GameJumpTipView jumpTipView,
      @NonNull TextView subtitleView, @NonNull TextView priceView,
      @NonNull GameTypeTagView typeTagView, @NonNull ImageView iconView,
      @NonNull Guideline horizMiddleView, @NonNull GameTagGridView tagGridView) {
    this.root = root;
    this.actionButton = actionButton;
    this.layout = layout;
    this.titleView = titleView;
    this.imageView = imageView;
    this.coverImage = coverImage;
    this.jumpTipView = jumpTipView;
    this.subtitleView = subtitleView;
    this.priceView = priceView;
    this.typeTagView = typeTagView;
    this.iconView = iconView;
    this.tagGridView = tagGridView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static GameCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters here, but attachToRoot is false so the view is not
    // added until the check below.
    View root = inflater.inflate(LayoutIds.gameCard, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameCardBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // With twelve lookups, id at the break names the first absent view in this order; for example,
    // with the first eleven found and tagGridView missing, id equals ViewIds.tagGridView.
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

      // If a layout change drops the labelView id, the error names labelView, not titleView,
      // because the id and the field name differ.
      id = ViewIds.labelView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ViewIds.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.coverImage;
      RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.jumpTipView;
      GameJumpTipView jumpTipView = ViewBindings.findChildViewById(rootView, id);
      if (jumpTipView == null) {
        break missingId;
      }

      id = ViewIds.titleView;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = ViewIds.priceView;
      TextView priceView = ViewBindings.findChildViewById(rootView, id);
      if (priceView == null) {
        break missingId;
      }

      id = ViewIds.typeTagView;
      GameTypeTagView typeTagView = ViewBindings.findChildViewById(rootView, id);
      if (typeTagView == null) {
        break missingId;
      }

      id = ViewIds.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ViewIds.guideline;
      // The generic lookup returns whatever view has this id, and the assignment to Guideline
      // casts it; a view of another type under this id fails with ClassCastException here.
      Guideline horizMiddleView = ViewBindings.findChildViewById(rootView, id);
      if (horizMiddleView == null) {
        break missingId;
      }

      id = ViewIds.tagGridView;
      GameTagGridView tagGridView = ViewBindings.findChildViewById(rootView, id);
      if (tagGridView == null) {
        break missingId;
      }

      // The root cast runs only after every child lookup succeeds; a root of another type throws
      // ClassCastException.
      return new GameCardBinding((ConstraintLayout) rootView, actionButton, layout,
          titleView, imageView, coverImage, jumpTipView, subtitleView, priceView, typeTagView,
          iconView, horizMiddleView, tagGridView);
    }
    // Reached only by a break, so id is always the id of the missing view.
    String name = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
