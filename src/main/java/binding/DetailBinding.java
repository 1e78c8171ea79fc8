/*
 * Holds typed references to the views of the detail layout, whose root is a ScrollView. Callers
 * either inflate the layout through one of the inflate overloads, which always finish in bind, or
 * pass an already inflated view straight to bind. bind looks up each required child by id in a
 * fixed order and throws at the first one it cannot find, so a returned binding always has every
 * field set.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.CompatTextView;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

import res.IdRes;
import res.LayoutRes;

public final class DetailBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final RoundCornerImageView avatar;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView moreIcon;

  @NonNull
  public final TextView timeText;

  /**
   * Receives every view that bind requires, but stores only the ones exposed as fields; extraText,
   * extraImage and extraView are still required, because bind fails when any of them is absent.
   */
  private DetailBinding(@NonNull ScrollView root, @NonNull RoundCornerImageView avatar,
      @NonNull LinearLayout container, @NonNull CompatTextView extraText,
      @NonNull TextView nameText, @NonNull TextView timeText, @NonNull ImageView extraImage,
      @NonNull View extraView, @NonNull ImageView moreIcon, @NonNull TextView contentText,
      @NonNull TextView countText) {
    this.root = root;
    this.avatar = avatar;
    this.container = container;
    this.nameText = nameText;
    this.timeText = timeText;
    this.moreIcon = moreIcon;
    this.contentText = contentText;
    this.countText = countText;
  }

  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply the root's layout params
    // without attaching it; attaching happens explicitly below, so bind sees the same view in both
    // cases.
    View root = inflater.inflate(LayoutRes.detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id currently being looked up, so after a break it names the first
    // missing view; for example, if avatar and container are found but compatText is not, id is
    // IdRes.compatText when control reaches the throw.
    missingId: {
      id = IdRes.avatar;
      RoundCornerImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = IdRes.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = IdRes.compatText;
      CompatTextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      id = IdRes.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = IdRes.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = IdRes.extraImage;
      ImageView extraImage = ViewBindings.findChildViewById(rootView, id);
      if (extraImage == null) {
        break missingId;
      }

      id = IdRes.extraView;
      View extraView = ViewBindings.findChildViewById(rootView, id);
      if (extraView == null) {
        break missingId;
      }

      id = IdRes.icon;
      ImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
      if (moreIcon == null) {
        break missingId;
      }

      id = IdRes.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = IdRes.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView; any other root type throws
      // ClassCastException here instead of the missing-view exception.
      return new DetailBinding((ScrollView) rootView, avatar, container, extraText, nameText,
          timeText, extraImage, extraView, moreIcon, contentText, countText);
    }
    // Converts the numeric id into its resource name so that the exception message says which view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
