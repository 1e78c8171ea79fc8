/*
 * Binds a ConstraintLayout screen made of three included panels. bind finds each panel's container
 * by id and hands it to that panel's own bind (SearchBar2Binding, FourImageBinding and
 * SwitchTextBinding), so the result holds nested bindings rather than plain views. Panels are
 * resolved in the order first, second, third. A missing container throws here, while a missing
 * view inside a panel throws from the nested bind with that view's id.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;

import androidx.viewbinding.ViewBindings;

public final class MultiPanelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SearchBar2Binding firstPanel;

  @NonNull
  public final FourImageBinding secondPanel;

  @NonNull
  public final SwitchTextBinding thirdPanel;

  private MultiPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull SearchBar2Binding firstPanel, @NonNull FourImageBinding secondPanel,
      @NonNull SwitchTextBinding thirdPanel) {
    this.rootView = rootView;
    this.firstPanel = firstPanel;
    this.secondPanel = secondPanel;
    this.thirdPanel = thirdPanel;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, so it is the panel screen itself; it is added to parent only
    // when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.multiPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiPanelBinding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    // A null container breaks out with id set to that panel's id; for example, a missing second
    // panel leaves id at ResIdBulk.secondPanel.
    missingId: {
      id = ResIdBulk.firstPanel;
      View firstPanel = ViewBindings.findChildViewById(rootView, id);
      if (firstPanel == null) {
        break missingId;
      }
      // This runs before the next container lookup, so a broken first panel stops binding before
      // the second panel is looked for.
      SearchBar2Binding binding_firstPanel = SearchBar2Binding.bind(firstPanel);

      id = ResIdBulk.secondPanel;
      View secondPanel = ViewBindings.findChildViewById(rootView, id);
      if (secondPanel == null) {
        break missingId;
      }
      FourImageBinding binding_secondPanel = FourImageBinding.bind(secondPanel);

      id = ResIdBulk.thirdPanel;
      View thirdPanel = ViewBindings.findChildViewById(rootView, id);
      if (thirdPanel == null) {
        break missingId;
      }
      SwitchTextBinding binding_thirdPanel = SwitchTextBinding.bind(thirdPanel);

      return new MultiPanelBinding((ConstraintLayout) rootView, binding_firstPanel,
          binding_secondPanel, binding_thirdPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
