/*
 * Binds a profile layout with a ConstraintLayout root, keeping a rounded header image, a name text
 * and a RecyclerView as fields. inflate creates the root detached, optionally attaches it, and
 * calls bind. bind requires five children in order: the three fielded views plus a sub text and an
 * extra LinearLayout. If any one is missing it throws a NullPointerException naming that ID.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

import androidx.viewbinding.ViewBindings;

public final class ProfileListBinding {
  @NonNull
  public final RoundCornerImageView coverImage;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final RecyclerView list;

  /**
   * Called only from bind once all five lookups have succeeded.
   */
  private ProfileListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundCornerImageView coverImage, @NonNull AppCompatTextView nameText,
      @NonNull RecyclerView list, @NonNull TextView extraText, @NonNull LinearLayout extraLayout) {
    this.root = rootView;
    this.coverImage = coverImage;
    this.nameText = nameText;
    this.list = list;
  }

  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProfileListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The root takes the parent's layout params but is attached only by the following addView when
    // attachToParent is true.
    final View root = inflater.inflate(LayoutIds.profile_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileListBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // Order matters for the error: if both sub_text and extra_layout are absent, the block breaks
    // at sub_text and only that ID is reported.
    missingId: {
      id = ViewIds.header_image;
      final RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.profile_name_text;
      final AppCompatTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ViewIds.list;
      final RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // These last two lookups are required as well, so a layout missing either one makes bind
      // throw although the fielded views exist.
      id = ViewIds.sub_text;
      final TextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      id = ViewIds.extra_layout;
      final LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout.
      return new ProfileListBinding((ConstraintLayout) rootView, coverImage, nameText, list,
          extraText, extraLayout);
    }
    // getResourceName turns the leftover id into a readable name for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
