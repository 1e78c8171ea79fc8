/*
 * Binds a bottom-bar layout rooted at a ConstraintLayout and exposes six of its children as
 * fields. inflate builds the tree detached, adds it to the parent only when attachToParent is
 * true, and hands it to bind. bind checks the children in a fixed order and throws on the first
 * one missing. Because of this, a returned binding has every field set.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.netease.android.cloudgame.plugin.game.view.GameActionButton;
import com.netease.android.cloudgame.plugin.game.view.GameJumpTipView;
import com.netease.android.cloudgame.plugin.game.view.GameMidIconView;
import androidx.viewbinding.ViewBindings;

public final class GameBottomBarBinding {
  private final ConstraintLayout root;

  @NonNull
  public final GameActionButton actionButton;

  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final GameMidIconView midIconView;

  @NonNull
  public final GameJumpTipView jumpTipView;

  /**
   * Filled from the child with ViewIds.titleView, not from an id named after this field.
   */
  @NonNull
  public final TextView textView;

  @NonNull
  public final ConstraintLayout infoLayout;

  private GameBottomBarBinding(@NonNull ConstraintLayout root, @NonNull GameActionButton actionButton,
                               @NonNull FrameLayout layout, @NonNull GameMidIconView midIconView,
                               @NonNull GameJumpTipView jumpTipView, @NonNull TextView textView,
                               @NonNull ConstraintLayout infoLayout) {
    this.root = root;
    this.actionButton = actionButton;
    this.layout = layout;
    this.midIconView = midIconView;
    this.jumpTipView = jumpTipView;
    this.textView = textView;
    this.infoLayout = infoLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static GameBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the root layout parameters from the parent
    // while leaving attachment to the flag below.
    View root = inflater.inflate(LayoutIds.gameBottomBar, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameBottomBarBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Lookups run in field order and stop at the first null. If actionButton and layout are found
    // but midIconView is not, id still holds ViewIds.midIconView when control leaves the block,
    // and the exception names that resource.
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

      id = ViewIds.midIconView;
      GameMidIconView midIconView = ViewBindings.findChildViewById(rootView, id);
      if (midIconView == null) {
        break missingId;
      }

      id = ViewIds.jumpTipView;
      GameJumpTipView jumpTipView = ViewBindings.findChildViewById(rootView, id);
      if (jumpTipView == null) {
        break missingId;
      }

      id = ViewIds.titleView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = ViewIds.infoLayout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      // The root cast happens only after all six lookups; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new GameBottomBarBinding((ConstraintLayout) rootView, actionButton, layout,
          midIconView, jumpTipView, textView, infoLayout);
    }
    // getResourceName needs an id that exists in the resources; an id with no matching resource
    // raises Resources.NotFoundException instead of the NullPointerException below.
    String name = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
