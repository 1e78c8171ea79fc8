/*
 * Binds the LayoutIds.refreshNested2 layout: a ConstraintLayout root with a RefreshLoadLayout, a
 * content LinearLayout, a CustomNestedScrollView and an included panel wrapped by
 * MultiPanelBinding. The no-parent inflate forwards to the three-argument one, which inflates and
 * calls bind. bind checks the four children in order and throws a NullPointerException naming the
 * first one missing, binding the included view through MultiPanelBinding.bind once it is found.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.MultiPanelBinding;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.CustomNestedScrollView;
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;

/**
 * Binding for the layout {@code LayoutIds.refreshNested2}.
 */
public final class RefreshNested2Binding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RefreshLoadLayout refreshLayout;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Wraps the view found under ViewIds.viewIdR1; built by MultiPanelBinding.bind on that view, not
   * on this root.
   */
  @NonNull
  public final MultiPanelBinding includedBinding;

  private RefreshNested2Binding(@NonNull ConstraintLayout root,
      @NonNull RefreshLoadLayout refreshLayout, @NonNull LinearLayout contentLayout,
      @NonNull CustomNestedScrollView customNestedScrollView,
      @NonNull MultiPanelBinding includedBinding) {
    this.root = root;
    this.refreshLayout = refreshLayout;
    this.contentLayout = contentLayout;
    this.includedBinding = includedBinding;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RefreshNested2Binding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root comes back detached with no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RefreshNested2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; when attachToParent is true, addView is called
    // on it and it must be non-null.
    View root = inflater.inflate(LayoutIds.refreshNested2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RefreshNested2Binding.bind(root);
  }

  @NonNull
  public static RefreshNested2Binding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // id is reassigned before each search and still holds the failing ID after a break. For
    // example, if the refresh layout and content layout exist but nothing is under
    // ViewIds.viewIdLowerU1, the message names the resource entry of ViewIds.viewIdLowerU1.
    missingId: {
      id = ViewIds.viewIdLowerN1;
      RefreshLoadLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerS1;
      LinearLayout contentLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerU1;
      // The scroll view has to be present for binding to succeed, just like the other three
      // children.
      CustomNestedScrollView customNestedScrollView =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (customNestedScrollView == null) {
        break missingId;
      }

      id = ViewIds.viewIdR1;
      View includedBinding = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (includedBinding == null) {
        break missingId;
      }
      // Exceptions from MultiPanelBinding.bind propagate unchanged and bypass the missing-ID
      // message.
      MultiPanelBinding binding_includedBinding = MultiPanelBinding.bind(includedBinding);

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new RefreshNested2Binding((ConstraintLayout) rootView, refreshLayout, contentLayout,
          customNestedScrollView, binding_includedBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
