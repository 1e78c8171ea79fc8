/*
 * Binds a search panel whose root is a ConstraintLayout. There is no inflate method, so bind is
 * given an already inflated view, as MultiPanelBinding does. bind finds a RoundCornerFrameLayout,
 * an included header bound through ToolbarBinding, an EventEditText input and a RecyclerView list,
 * in that order, and throws naming the first id it cannot find.
 */
package app.binding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.res.idsB.ResIdBulk;

import com.netease.android.cloudgame.commonui.view.EventEditText;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;

import androidx.viewbinding.ViewBindings;

public final class SearchBar2Binding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundCornerFrameLayout frameLayout;

  @NonNull
  public final ToolbarBinding headerPanel;

  @NonNull
  public final EventEditText inputView;

  @NonNull
  public final RecyclerView listView;

  private SearchBar2Binding(@NonNull ConstraintLayout rootView,
      @NonNull RoundCornerFrameLayout frameLayout, @NonNull ToolbarBinding headerPanel,
      @NonNull EventEditText inputView, @NonNull RecyclerView listView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.headerPanel = headerPanel;
    this.inputView = inputView;
    this.listView = listView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBar2Binding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    // Each null lookup breaks out with id on that lookup; for example, a missing input view leaves
    // id at ResIdBulk.inputView.
    missingId: {
      id = ResIdBulk.frameLayout;
      RoundCornerFrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ResIdBulk.searchHeader;
      View headerPanel = ViewBindings.findChildViewById(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }
      // The header container is wrapped before the input is looked up, so the field holds a
      // ToolbarBinding rather than the raw view.
      ToolbarBinding binding_headerPanel = ToolbarBinding.bind(headerPanel);

      id = ResIdBulk.inputView;
      EventEditText inputView = ViewBindings.findChildViewById(rootView, id);
      if (inputView == null) {
        break missingId;
      }

      id = ResIdBulk.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new SearchBar2Binding((ConstraintLayout) rootView, frameLayout, binding_headerPanel,
          inputView, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
