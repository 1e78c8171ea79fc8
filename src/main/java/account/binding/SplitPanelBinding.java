/*
 * Binds a panel made of two included layouts, an action card on top and a refreshing list below.
 * It finds each included root by ID and delegates to ActionCardBinding.bind and
 * RefreshListBinding.bind. Each nested bind throws on its own missing children, so a complete
 * SplitPanelBinding means every view in both parts was found.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class SplitPanelBinding {

  private final ConstraintLayout rootView;

  public final RefreshListBinding bodyPanel;

  public final ActionCardBinding topPanel;

  private SplitPanelBinding(
      ConstraintLayout rootView, ActionCardBinding topPanel, RefreshListBinding bodyPanel) {
    this.rootView = rootView;
    this.topPanel = topPanel;
    this.bodyPanel = bodyPanel;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SplitPanelBinding bind(View rootView) {
    int id;
    missingId: {
      id = IdRes.actionCard;
      View topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }
      // The card is bound before the list is looked up, so a fault in the card is reported even
      // when the list is also absent.
      ActionCardBinding topPanelBinding = ActionCardBinding.bind(topPanel);

      id = IdRes.refreshList;
      View bodyPanel = ViewBindings.findChildViewById(rootView, id);
      if (bodyPanel == null) {
        break missingId;
      }
      // The view found under IdRes.refreshList must be a FrameLayout, because
      // RefreshListBinding.bind casts its root to one.
      RefreshListBinding bodyPanelBinding = RefreshListBinding.bind(bodyPanel);

      return new SplitPanelBinding(
          (ConstraintLayout) rootView, topPanelBinding, bodyPanelBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SplitPanelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SplitPanelBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.layoutSplitPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
