/*
 * Binds the children of an item layout that is inflated straight into a given parent rather than
 * under a root of its own. inflate adds the layout's views to the parent and then binds against
 * the parent, so the parent itself becomes the binding's root. bind finds four required children
 * by ID and throws a NullPointerException naming the first missing one.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.CompatTextView;

import androidx.viewbinding.ViewBindings;

public final class MergeItemBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final CompatTextView nameText;

  @NonNull
  public final TextView timeText;

  private MergeItemBinding(@NonNull View rootView, @NonNull View divider,
      @NonNull ImageView iconImage, @NonNull CompatTextView nameText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.divider = divider;
    this.iconImage = iconImage;
    this.nameText = nameText;
    this.timeText = timeText;
  }

  /**
   * Holds whatever view bind received; after inflate this is the caller's parent, not a view
   * created by this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MergeItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the parameter name, because the layout's views have nowhere to go without a
    // parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }

    // The two-argument inflate attaches the inflated views to parent immediately, which is why
    // bind then searches parent for them.
    inflater.inflate(LayoutIds.merge_item, parent);
    return bind(parent);
  }

  @NonNull
  public static MergeItemBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // No cast is applied to rootView, so any View whose subtree holds these four IDs can be bound.
    missingId: {
      id = ViewIds.divider;
      final View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.thumb_image;
      final ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // The name text is looked up under item_name_text and must be of the declared text type, or
      // the assignment's cast fails.
      id = ViewIds.item_name_text;
      final CompatTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ViewIds.time_text;
      final TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      return new MergeItemBinding(rootView, divider, iconImage, nameText, timeText);
    }
    // id holds the first absent ID, and its resource name goes into the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
