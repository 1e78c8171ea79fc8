/*
 * Binds a refreshable list layout with a FrameLayout root to its RecyclerView, a refresh layout
 * and a state layout. It also requires a progress-bar subview, which it binds through
 * ProgressBarBinding. inflate creates the root detached and attaches it only when asked. bind
 * resolves four IDs in order and throws a NullPointerException naming the first missing one.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ProgressBarBinding;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import com.netease.android.cloudgame.commonui.view.StateLayout;

import androidx.viewbinding.ViewBindings;

public final class RefreshListBinding {
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final RefreshLoadLayout refreshLayout;

  @NonNull
  public final StateLayout stateLayout;

  private RefreshListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView list,
      @NonNull RefreshLoadLayout refreshLayout, @NonNull StateLayout stateLayout,
      @NonNull ProgressBarBinding progressBar) {
    this.root = rootView;
    this.list = list;
    this.refreshLayout = refreshLayout;
    this.stateLayout = stateLayout;
  }

  @NonNull
  private final FrameLayout root;

  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static RefreshListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent may be null here; with a null parent the root is inflated without layout params
    // from any container.
    final View root = inflater.inflate(LayoutIds.refresh_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshListBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // Each step records its ID in id first, so the error path reports exactly the lookup that
    // returned null.
    missingId: {
      id = ViewIds.list;
      final RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ViewIds.refresh_layout;
      final RefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.state_layout;
      final StateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      // The progress bar is found as a plain View, because its own binding, not this one, knows
      // the layout inside it.
      id = ViewIds.progress_bar;
      final View progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      // This nested bind runs only after the view is found, and any failure inside it propagates
      // out of this bind unchanged.
      final ProgressBarBinding progressBarBinding = ProgressBarBinding.bind(progressBar);

      // The root must be a FrameLayout for this cast to succeed.
      return new RefreshListBinding((FrameLayout) rootView, list, refreshLayout, stateLayout,
          progressBarBinding);
    }
    // For example, if state_layout is absent, id still holds that constant and the message names
    // it.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
