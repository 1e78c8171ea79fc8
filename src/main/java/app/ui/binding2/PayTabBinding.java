/*
 * Binds a pay tab panel whose only required child is a MultiTabView under a ConstraintLayout root.
 * bind either returns the binding or throws a NullPointerException naming pay_tab_view.
 */
package app.ui.binding2;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.MultiTabView;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class PayTabBinding {
  private final ConstraintLayout rootView;

  public final MultiTabView payTabView;

  private PayTabBinding(ConstraintLayout rootView, MultiTabView payTabView) {
    this.rootView = rootView;
    this.payTabView = payTabView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PayTabBinding bind(View rootView) {
    int id;
    // With a single lookup the labeled block has one exit, so id in the error path is always
    // pay_tab_view.
    missingId: {
      id = R.ViewIds.pay_tab_view;
      MultiTabView payTabView = ViewBindings.findChildViewById(rootView, id);
      if (payTabView == null) {
        break missingId;
      }

      return new PayTabBinding((ConstraintLayout) rootView, payTabView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
