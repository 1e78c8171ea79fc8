/*
 * Binds the views of a game jump card layout to final fields. inflate inflates
 * LayoutIds.layoutGameJumpCard without attaching it, adds the root to parent when attachToParent
 * is set, and passes it to bind. bind resolves ten ids one by one and stops at the first id that
 * finds no view, turning it into a resource name for the thrown NullPointerException. Only when
 * all ten resolve does it build the binding with a ConstraintLayout root.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.FlowLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.plugin.game.view.GameActionButton;
import com.netease.android.cloudgame.plugin.game.view.GameJumpTipView;
import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * Several fields are named differently from the ids they are found by: cardIcon comes from
 * viewIdCover, titleText from viewIdGameName and descText from viewIdGameStatus.
 */
public final class GameJumpCardBinding {
  private final ConstraintLayout rootView;

  public final GameActionButton actionBtn;

  public final ImageView cardIcon;

  public final LinearLayout tagRow;

  public final GameJumpTipView tipHighlight;

  public final TextView titleText;

  public final ImageView arrowIcon;

  public final TextView descText;

  public final ImageView gameIcon;

  public final FlowLayout gameTags;

  private GameJumpCardBinding(ConstraintLayout rootView,
      GameActionButton actionBtn, ImageView cardIcon,
      LinearLayout tagRow, GameJumpTipView tipHighlight,
      RoundCornerFrameLayout gameJumpCard, TextView titleText,
      ImageView arrowIcon, TextView descText, ImageView gameIcon,
      FlowLayout gameTags) {
    this.rootView = rootView;
    this.actionBtn = actionBtn;
    this.cardIcon = cardIcon;
    this.tagRow = tagRow;
    this.tipHighlight = tipHighlight;
    this.titleText = titleText;
    this.arrowIcon = arrowIcon;
    this.descText = descText;
    this.gameIcon = gameIcon;
    this.gameTags = gameTags;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent is accepted only while attachToParent is false; with it true, parent.addView
   * throws NullPointerException.
   */
  public static GameJumpCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layoutGameJumpCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups are checked in the order written, and that order decides the reported id: a layout
   * lacking both the tip view and the arrow icon fails on viewIdTipHighlight.
   */
  public static GameJumpCardBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.viewIdActionBtn;
      GameActionButton actionBtn = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionBtn == null) {
        break missingId;
      }

      // findChildViewById returns its result through an unchecked generic cast, so a view of
      // another type under viewIdCover fails with ClassCastException at this assignment, not with
      // the missing-view message.
      id = ViewIds.viewIdCover;
      ImageView cardIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cardIcon == null) {
        break missingId;
      }

      id = ViewIds.viewIdTagRow;
      LinearLayout tagRow = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tagRow == null) {
        break missingId;
      }

      id = ViewIds.viewIdTipHighlight;
      GameJumpTipView tipHighlight = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tipHighlight == null) {
        break missingId;
      }

      id = ViewIds.viewIdCoverFrame;
      RoundCornerFrameLayout gameJumpCard = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (gameJumpCard == null) {
        break missingId;
      }

      id = ViewIds.viewIdGameName;
      TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.viewIdArrowIcon;
      ImageView arrowIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = ViewIds.viewIdGameStatus;
      TextView descText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = ViewIds.viewIdGameIcon;
      ImageView gameIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (gameIcon == null) {
        break missingId;
      }

      id = ViewIds.viewIdGameTags;
      FlowLayout gameTags = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (gameTags == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout; otherwise this cast throws, even though all ten
      // lookups succeeded.
      return new GameJumpCardBinding((ConstraintLayout) rootView, actionBtn, cardIcon, tagRow,
          tipHighlight, gameJumpCard, titleText, arrowIcon, descText, gameIcon, gameTags);
    }
    // getResourceName gives the package-qualified name, so the message shows the id's name rather
    // than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
