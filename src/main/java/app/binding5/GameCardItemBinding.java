/*
 * Holds typed references to the views of an inflated game card so callers reach them through
 * fields instead of repeated id lookups. inflate builds LayoutIds.layoutGameCardItem, attaches it
 * only on request and hands the root to bind. bind looks up each child id in a fixed order and
 * builds the binding only when every lookup succeeds. Otherwise it throws a NullPointerException
 * that names the first absent id.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.plugin.game.view.GameActionButton;
import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * Instances are created only by bind, after every required lookup has returned a view, so no
 * public field is ever null.
 */
public final class GameCardItemBinding {
  private final RoundCornerConstraintLayout rootView;

  public final FrameLayout actionContainer;

  public final GameActionButton actionShadow;

  public final ImageView coverContainer;

  public final TextView gameName;

  public final TextView gameStatus;

  public final ImageView gameVip;

  public final ConstraintLayout infoContainer;

  private GameCardItemBinding(RoundCornerConstraintLayout rootView,
      FrameLayout actionContainer, GameActionButton actionShadow,
      ImageView coverContainer, RoundCornerFrameLayout coverImage,
      TextView gameName, TextView gameStatus, ImageView gameVip,
      ConstraintLayout infoContainer) {
    this.rootView = rootView;
    this.actionContainer = actionContainer;
    this.actionShadow = actionShadow;
    this.coverContainer = coverContainer;
    this.gameName = gameName;
    this.gameStatus = gameStatus;
    this.gameVip = gameVip;
    this.infoContainer = infoContainer;
  }

  public RoundCornerConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with attachToParent false, so the inflater still uses parent for layout
   * parameters, and addView then attaches it once if asked. When attachToParent is true, parent
   * must be non-null or addView throws.
   */
  public static GameCardItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layoutGameCardItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GameCardItemBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The id is stored before each lookup so that, after a break, it still names the view that
      // failed.
      id = ViewIds.viewIdActionContainer;
      FrameLayout actionContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = ViewIds.viewIdActionShadow;
      GameActionButton actionShadow = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionShadow == null) {
        break missingId;
      }

      id = ViewIds.viewIdCover;
      ImageView coverContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (coverContainer == null) {
        break missingId;
      }

      id = ViewIds.viewIdCoverFrame;
      RoundCornerFrameLayout coverImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.viewIdGameName;
      TextView gameName = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (gameName == null) {
        break missingId;
      }

      id = ViewIds.viewIdGameStatus;
      TextView gameStatus = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (gameStatus == null) {
        break missingId;
      }

      id = ViewIds.viewIdGameVip;
      ImageView gameVip = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (gameVip == null) {
        break missingId;
      }

      id = ViewIds.viewIdInfoContainer;
      ConstraintLayout infoContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      // The cast runs only after all child lookups pass, so a root of any other type fails here
      // with ClassCastException rather than with the missing-view message.
      return new GameCardItemBinding((RoundCornerConstraintLayout) rootView, actionContainer,
          actionShadow, coverContainer, coverImage, gameName, gameStatus, gameVip, infoContainer);
    }
    // For example, if both the cover and the name views are absent, this names the cover id,
    // because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
