/*
 * Gives typed access to a page layout: a ConstraintLayout root containing a LoaderLayout and a
 * RecyclerView. These are looked up by the same ids as in LoaderRecyclerBinding, but the layout is
 * inflated from LayoutIds.loaderRecyclerPage. inflate builds the root detached, optionally adds it
 * to parent, and then bind resolves both children, throwing with the resource name of the first
 * one missing.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;

import androidx.viewbinding.ViewBindings;

public final class LoaderRecyclerPageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoaderLayout loaderLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private LoaderRecyclerPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoaderLayout loaderLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.loaderLayout = loaderLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoaderRecyclerPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: there is no parent, so no parent layout params are applied and nothing is
    // added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoaderRecyclerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns the page root; attaching is handled next.
    View root = inflater.inflate(LayoutIds.loaderRecyclerPage, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoaderRecyclerPageBinding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ResIdBulk.loaderLayout;
      LoaderLayout loaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (loaderLayout == null) {
        break missingId;
      }

      id = ResIdBulk.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new LoaderRecyclerPageBinding((ConstraintLayout) rootView, loaderLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
