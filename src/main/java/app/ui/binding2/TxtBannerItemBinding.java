/*
 * Holds typed references to one text banner item laid out in a ConstraintLayout: an icon, a
 * marker, title and subtitle text, a dot view and a LinearLayout. inflate inflates the item
 * layout, attaches it when asked, and passes the root to bind. bind requires all six child ids and
 * throws a NullPointerException naming the first one missing.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class TxtBannerItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconIv;

  @NonNull
  public final TextView markerTv;

  @NonNull
  public final View subDot;

  @NonNull
  public final TextView subTitleTv;

  @NonNull
  public final TextView titleTv;

  private TxtBannerItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconIv,
      @NonNull TextView markerTv, @NonNull LinearLayout noneUse0, @NonNull View subDot,
      @NonNull TextView subTitleTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.iconIv = iconIv;
    this.markerTv = markerTv;
    this.subDot = subDot;
    this.subTitleTv = subTitleTv;
    this.titleTv = titleTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no parentless overload, so callers pass a parent, or null with attachToParent false.
   * Passing true with a null parent fails at addView.
   */
  @NonNull
  public static TxtBannerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_ui_txt_banner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TxtBannerItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // For example, if sub_dot is absent, icon_iv, marker_tv and none_use_0 resolve first, and then
    // the break leaves id at R.id.sub_dot.
    missingId: {
      id = R.id.icon_iv;
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.marker_tv;
      TextView markerTv = ViewBindings.findChildViewById(rootView, id);
      if (markerTv == null) {
        break missingId;
      }

      id = R.id.none_use_0;
      // none_use_0 must be present for bind to succeed.
      LinearLayout noneUse0 = ViewBindings.findChildViewById(rootView, id);
      if (noneUse0 == null) {
        break missingId;
      }

      id = R.id.sub_dot;
      View subDot = ViewBindings.findChildViewById(rootView, id);
      if (subDot == null) {
        break missingId;
      }

      id = R.id.sub_title_tv;
      TextView subTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subTitleTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. Any other type throws ClassCastException only
      // after every child was found.
      return new TxtBannerItemBinding((ConstraintLayout) rootView, iconIv, markerTv, noneUse0,
          subDot, subTitleTv, titleTv);
    }
    // The message carries the full package:type/entry name of the first id whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
