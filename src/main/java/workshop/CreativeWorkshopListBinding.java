/*
 * Binds an already inflated creative workshop list view. bind looks up three required children by
 * id, wraps the states child in its own InnerPanelBinding, and returns a holder whose fields are
 * all non-null. A missing child stops the lookup at once and is reported by its resource name.
 */
package workshop;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.common.InnerPanelBinding;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import com.netease.android.cloudpc.R;

/**
 * View binding of the creative workshop list (layout creative_workshop_list, included by the live
 * tab's workshop page): the refresh container, its list and the list's state panel.
 */
public final class CreativeWorkshopListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RefreshLoadLayout refreshLoadLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final InnerPanelBinding states;

  private CreativeWorkshopListBinding(@NonNull FrameLayout rootView,
      @NonNull RefreshLoadLayout refreshLoadLayout, @NonNull RecyclerView recyclerView,
      @NonNull InnerPanelBinding states) {
    this.rootView = rootView;
    this.refreshLoadLayout = refreshLoadLayout;
    this.recyclerView = recyclerView;
    this.states = states;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreativeWorkshopListBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when the block below is left early it still holds the id of
    // the view that was not found.
    int id;
    // A break from this labelled block skips the return and falls through to the exception; only a
    // full match returns from inside it.
    missingId: {
      id = R.id.refreshLoadLayout;
      RefreshLoadLayout refreshLoadLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLoadLayout == null) {
        break missingId;
      }
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.states;
      View states = ViewBindings.findChildViewById(rootView, id);
      if (states == null) {
        break missingId;
      }
      // The root is cast to FrameLayout without a check, so a root of another view type throws
      // ClassCastException instead of the missing-view error.
      return new CreativeWorkshopListBinding((FrameLayout) rootView, refreshLoadLayout,
          recyclerView, InnerPanelBinding.bind(states));
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
