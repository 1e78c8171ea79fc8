/*
 * Finds five child views of an avatar info layout by id and keeps them as typed fields, so callers
 * do not repeat the lookups. inflate expands the layout straight into the given parent and then
 * binds against that parent, so the views are searched for inside the parent rather than in a
 * separate root. bind checks the ids one after another, stops at the first one it cannot find, and
 * throws with that resource's name.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;

import com.netease.android.cloudgame.commonui.view.IconButton;
import com.netease.android.cloudgame.view.AvatarView;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;

public final class AvatarInfoBinding {
  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final IconButton actionButton;

  @NonNull
  public final TextView levelView;

  @NonNull
  public final TextView valueView;

  private AvatarInfoBinding(@NonNull View rootView, @NonNull AvatarView avatarView,
      @NonNull TextView nameView, @NonNull IconButton actionButton, @NonNull TextView levelView,
      @NonNull TextView valueView) {
    this.avatarView = avatarView;
    this.nameView = nameView;
    this.actionButton = actionButton;
    this.levelView = levelView;
    this.valueView = valueView;
  }

  @NonNull
  public static AvatarInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the layout is inflated into it; a null parent fails here with the
    // message "parent" before any inflation happens.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the new content to parent and returns parent itself, so
    // its result is dropped and parent is bound directly.
    inflater.inflate(LayoutIds.avatarInfo, parent);
    return bind(parent);
  }

  @NonNull
  public static AvatarInfoBinding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    // Any null lookup breaks out of this block with id still holding the id just tried; only a
    // full set of five views reaches the return inside the block.
    missingId: {
      id = ResIdBulk.avatarView;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ResIdBulk.captionView;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = ResIdBulk.actionButton;
      IconButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResIdBulk.nameView;
      TextView levelView = ViewBindings.findChildViewById(rootView, id);
      if (levelView == null) {
        break missingId;
      }

      id = ResIdBulk.detailView;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      return new AvatarInfoBinding(rootView, avatarView, nameView, actionButton, levelView,
          valueView);
    }
    // Example: if avatarView and captionView are found but actionButton is not, id is
    // ResIdBulk.actionButton here and the exception names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
