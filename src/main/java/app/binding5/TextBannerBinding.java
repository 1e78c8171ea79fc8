/*
 * Binds a one-view banner layout: inflate inflates LayoutIds.layoutTextBanner, adds it to parent
 * on request and calls bind, which returns a binding whose text field is the CompatTextView found
 * under viewIdHeaderBanner.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.CompatTextView;
import app.ids.LayoutIds;
import app.ids.ViewIds;

public final class TextBannerBinding {
  private final ConstraintLayout rootView;

  public final CompatTextView text;

  private TextBannerBinding(ConstraintLayout rootView, CompatTextView headerBanner) {
    this.rootView = rootView;
    this.text = headerBanner;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TextBannerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layoutTextBanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single lookup there is no labeled block. A missing view throws straight away with its
   * resource name, and a root that is not a ConstraintLayout throws ClassCastException at the
   * cast.
   */
  public static TextBannerBinding bind(View rootView) {
    int id = ViewIds.viewIdHeaderBanner;
    CompatTextView headerBanner = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
    if (headerBanner == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new TextBannerBinding((ConstraintLayout) rootView, headerBanner);
  }
}
