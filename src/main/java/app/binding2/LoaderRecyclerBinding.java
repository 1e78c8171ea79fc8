/*
 * Binds a layout with a ConstraintLayout root holding a LoaderLayout and a RecyclerView. inflate
 * creates the root without attaching it, adds it to parent only when asked, and passes it to bind.
 * bind finds the two children by id and throws naming the first one that is absent. getRoot
 * returns the bound root.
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

public final class LoaderRecyclerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoaderLayout loaderLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private LoaderRecyclerBinding(@NonNull ConstraintLayout rootView,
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
  public static LoaderRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoaderRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the new root rather than parent, which is the view
    // bind needs.
    View root = inflater.inflate(LayoutIds.loaderRecycler, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoaderRecyclerBinding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    // The loader layout is checked before the recycler, so if both are missing, the message names
    // ResIdBulk.loaderLayout.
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

      return new LoaderRecyclerBinding((ConstraintLayout) rootView, loaderLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
