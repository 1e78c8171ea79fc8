/*
 * Looks up the avatar, image, name and subtitle views of an avatar list item by id and keeps them
 * as typed fields. inflate expands the layout into the supplied parent and binds against the
 * parent, so the lookups run inside it. bind requires all four views to be present and throws
 * naming the first one that is missing.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;

import com.netease.android.cloudgame.view.AvatarView;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;

public final class AvatarItemBinding {
  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView subtitleView;

  private AvatarItemBinding(@NonNull View rootView, @NonNull AvatarView avatarView,
      @NonNull ImageView frameView, @NonNull TextView nameView, @NonNull TextView subtitleView) {
    this.avatarView = avatarView;
    this.nameView = nameView;
    this.subtitleView = subtitleView;
  }

  @NonNull
  public static AvatarItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent", before any inflation.
    Objects.requireNonNull(parent, "parent");
    // Inflating with a non-null parent attaches the content to it, so parent becomes the view that
    // bind searches.
    inflater.inflate(LayoutIds.avatarItem, parent);
    return bind(parent);
  }

  @NonNull
  public static AvatarItemBinding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    // Lookups run in field order and the first null breaks out with id set to that lookup; for
    // example, a missing name view leaves id at ResIdBulk.nameView.
    missingId: {
      id = ResIdBulk.avatarView;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ResIdBulk.avatarImage;
      ImageView frameView = ViewBindings.findChildViewById(rootView, id);
      if (frameView == null) {
        break missingId;
      }

      id = ResIdBulk.nameView;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = ResIdBulk.detailView;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      return new AvatarItemBinding(rootView, avatarView, frameView, nameView, subtitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
