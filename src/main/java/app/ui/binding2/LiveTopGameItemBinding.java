/*
 * Binds one game item view over a ConstraintLayout root: a game type tag, an icon image inside a
 * rounded container, and a red dot image. Both inflate overloads end in bind. bind requires all
 * four child ids, icon_container included, before it builds the binding, and publishes three of
 * the children as final fields.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.plugin.game.view.GameTypeTagView;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class LiveTopGameItemBinding {
  private final ConstraintLayout rootView;

  public final GameTypeTagView gameTypeTag;

  public final ImageView iconIv;

  public final ShapeableImageView redDot;

  private LiveTopGameItemBinding(ConstraintLayout rootView, GameTypeTagView gameTypeTag,
      RoundCornerFrameLayout iconContainer, ImageView iconIv, ShapeableImageView redDot) {
    this.rootView = rootView;
    this.gameTypeTag = gameTypeTag;
    this.iconIv = iconIv;
    this.redDot = redDot;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LiveTopGameItemBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-derived layout params and is not attached.
    return inflate(inflater, null, false);
  }

  public static LiveTopGameItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflated detached. If attachToParent is true the root is added by addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.main_ui_live_top_game_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LiveTopGameItemBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.ViewIds.game_type_tag;
      GameTypeTagView gameTypeTag = ViewBindings.findChildViewById(rootView, id);
      if (gameTypeTag == null) {
        break missingId;
      }

      id = R.ViewIds.icon_container;
      RoundCornerFrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.ViewIds.icon_iv;
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.ViewIds.red_dot;
      // red_dot is looked up as a ShapeableImageView here, while CountInfoBinding looks up the
      // same id as a plain View. The generic lookup casts to the declared type, so a view of
      // another class under this id throws ClassCastException.
      ShapeableImageView redDot = ViewBindings.findChildViewById(rootView, id);
      if (redDot == null) {
        break missingId;
      }

      return new LiveTopGameItemBinding((ConstraintLayout) rootView, gameTypeTag, iconContainer,
          iconIv, redDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
