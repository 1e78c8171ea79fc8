/*
 * Creates or attaches a list layout and collects its views into one holder. The views are a
 * button, an icon, labels, a RecyclerView and a loader view, all under a LinearLayout root. The
 * inflate overloads inflate the layout and can add it to a parent, then hand it to bind. bind
 * resolves nine ids in order and throws a NullPointerException that names the first id it cannot
 * find. Of the nine views found, six are kept as public fields next to the root.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

/**
 * Usage: LayoutInflater inflater = ...
 * LinearListBinding binding = LinearListBinding.inflate(inflater);
 * View root = binding.getRoot();
 */
public final class LinearListBinding {
  private final LinearLayout rootView;

  public final Button actionButton;

  public final ImageView iconView;

  public final TextView titleLabel;

  public final RecyclerView listView;

  public final LoaderLayout loaderView;

  public final TextView subtitleLabel;

  private LinearListBinding(LinearLayout rootView, Button actionButton, ImageView iconView,
      TextView titleLabel, RecyclerView listView, LoaderLayout loaderView, TextView extraLabel,
      TextView subtitleLabel, RoundCornerLinearLayout extraLayout, TextView trailingLabel) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.iconView = iconView;
    this.titleLabel = titleLabel;
    this.listView = listView;
    this.loaderView = loaderView;
    this.subtitleLabel = subtitleLabel;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * All nine lookups must succeed before any holder is built. That includes the extra text, the
   * extra layout and the trailing text, which are checked even though the holder has no field for
   * them. A layout that lacks any one of them cannot be bound.
   */
  public static LinearListBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several views are missing.
      // For example, if both listIcon and listSubtitle are absent, the error names listIcon.
      id = ResourceIds.listActionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.listIcon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ResourceIds.listTitle;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = ResourceIds.listRecycler;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = ResourceIds.listLoader;
      LoaderLayout loaderView = ViewBindings.findChildViewById(rootView, id);
      if (loaderView == null) {
        break missingId;
      }

      id = ResourceIds.listExtraText;
      TextView extraLabel = ViewBindings.findChildViewById(rootView, id);
      if (extraLabel == null) {
        break missingId;
      }

      id = ResourceIds.listSubtitle;
      TextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLabel == null) {
        break missingId;
      }

      id = ResourceIds.listExtraLayout;
      RoundCornerLinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = ResourceIds.listTrailingText;
      TextView trailingLabel = ViewBindings.findChildViewById(rootView, id);
      if (trailingLabel == null) {
        break missingId;
      }

      // The root is cast only after the lookups, so a root that is not a LinearLayout throws a
      // ClassCastException at this point.
      return new LinearListBinding((LinearLayout) rootView, actionButton, iconView, titleLabel,
          listView, loaderView, extraLabel, subtitleLabel, extraLayout, trailingLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Passes a null parent and false. The root is then inflated without parent layout params and is
   * not attached anywhere.
   */
  public static LinearListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true needs a non-null parent, because the root is added by
   * parent.addView.
   */
  public static LinearListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given. The parent only supplies
    // layout params, which keeps inflate returning the layout's own root so that bind can read it.
    View root = inflater.inflate(LayoutIds.linearList, parent, false);
    // Attaching here, after inflation, adds the view to the end of the parent. bind then runs on a
    // view that is already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
