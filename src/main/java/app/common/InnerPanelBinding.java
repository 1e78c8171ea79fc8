/*
 * Binds the list state panel's three child views, found by id, to their own bindings. bind looks
 * the children up in order. The labelled block breaks out at the first missing child while id
 * still holds that child's id, so the exception names exactly that view. When all three are found,
 * the root is cast to ViewGroup and each child is wrapped by StateViewBinding or
 * ProgressPanelBinding.
 */
package app.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudpc.R;

/**
 * View binding of a list's state panel: the empty, error and loading views a list shows in place
 * of its items (layout inner_panel, included by refresh lists).
 */
public final class InnerPanelBinding {
  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final StateViewBinding emptyView;

  @NonNull
  public final StateViewBinding errorView;

  @NonNull
  public final ProgressPanelBinding loadingView;

  private InnerPanelBinding(@NonNull ViewGroup rootView, @NonNull StateViewBinding emptyView,
      @NonNull StateViewBinding errorView, @NonNull ProgressPanelBinding loadingView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.errorView = errorView;
    this.loadingView = loadingView;
  }

  @NonNull
  public ViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static InnerPanelBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that after a break it names the missing view; e.g. a missing
    // errorView gives the resource name of R.id.errorView.
    missingId: {
      id = R.id.emptyView;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }
      id = R.id.errorView;
      View errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }
      id = R.id.loadingView;
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }
      // The cast requires the layout's root to be a ViewGroup; any other view throws
      // ClassCastException here.
      return new InnerPanelBinding((ViewGroup) rootView, StateViewBinding.bind(emptyView),
          StateViewBinding.bind(errorView), ProgressPanelBinding.bind(loadingView));
    }
    // Reached only through a break, so id is always the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
