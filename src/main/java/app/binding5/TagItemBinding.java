/*
 * Inflates a tag item's views directly into a given parent and binds the cover image and type tag
 * found under it. The parent is the view searched, not a separate root, and a missing child raises
 * the same kind of error as the other bindings here.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.game.view.GameTypeTagView;
import androidx.viewbinding.ViewBindings;

import java.util.Objects;

public final class TagItemBinding {
  @NonNull
  public final RoundCornerImageView coverImage;

  @NonNull
  public final GameTypeTagView typeTagView;

  private TagItemBinding(@NonNull View rootView, @NonNull RoundCornerImageView coverImage,
                         @NonNull GameTypeTagView typeTagView) {
    this.coverImage = coverImage;
    this.typeTagView = typeTagView;
  }

  @NonNull
  public static TagItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Checked first because the two-argument inflate below needs a parent to attach to, and bind
    // searches that parent.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate with a non-null parent attaches the inflated views to it, so the
    // lookups below search the parent itself.
    inflater.inflate(LayoutIds.tagItem, parent);
    return bind(parent);
  }

  @NonNull
  public static TagItemBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // No root field is kept, so unlike the other bindings no root cast can fail; only a missing
    // coverImage or typeTagView child raises the error below.
    missingId: {
      id = ViewIds.coverImage;
      RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.typeTagView;
      GameTypeTagView typeTagView = ViewBindings.findChildViewById(rootView, id);
      if (typeTagView == null) {
        break missingId;
      }

      return new TagItemBinding(rootView, coverImage, typeTagView);
    }
    String name = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
