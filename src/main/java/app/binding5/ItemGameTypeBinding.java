/*
 * Gives typed references to the cover image, title text, tag view and icon image of one game-type
 * list item. inflate builds the view tree from LayoutIds.item_game_type and passes it to bind.
 * bind finds each child by ID in a fixed order and throws a NullPointerException naming the first
 * ID it cannot find. Callers keep the returned object and reach the root through getRoot.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.game.view.GameTypeTagView;

/**
 * Instances come only from inflate or bind, since the constructor is private.
 */
public final class ItemGameTypeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundCornerImageView coverImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final GameTypeTagView tagView;

  @NonNull
  public final ImageView iconImage;

  private ItemGameTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundCornerImageView coverImage, @NonNull TextView titleText,
      @NonNull GameTypeTagView tagView, @NonNull ImageView iconImage,
      @NonNull RoundCornerFrameLayout iconContainer) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.titleText = titleText;
    this.tagView = tagView;
    this.iconImage = iconImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGameTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and then added by hand, so a null parent with attachToParent
    // true throws NullPointerException at addView; when parent is non-null, inflation also uses it
    // to build layout params.
    View root = inflater.inflate(LayoutIds.item_game_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGameTypeBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID in id before the lookup, so breaking out of this labeled block
    // leaves id naming the missing view; the five lookups run in the order shown and the first gap
    // is the one reported.
    missingId: {
      id = ViewIds.coverImage;
      RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.tagView;
      GameTypeTagView tagView = ViewBindings.findChildViewById(rootView, id);
      if (tagView == null) {
        break missingId;
      }

      id = ViewIds.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.iconContainer;
      RoundCornerFrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException after every
      // child lookup has already succeeded.
      return new ItemGameTypeBinding((ConstraintLayout) rootView, coverImage, titleText, tagView,
          iconImage, iconContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
