/*
 * Binds a two-panel layout whose views are merged straight into a parent the caller supplies.
 * inflate adds the layout's children to that parent and then runs bind on the parent itself. bind
 * finds left_panel and then right_panel, and throws a NullPointerException naming the first one
 * missing.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

import androidx.viewbinding.ViewBindings;

import java.util.Objects;

public final class DualPanelBinding {

  public final LinearLayout leftPanel;
  public final LinearLayout rightPanel;

  private DualPanelBinding(View rootView, LinearLayout leftPanel, LinearLayout rightPanel) {
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
  }

  public static DualPanelBinding bind(View rootView) {
    int id;
    // id holds the ID of the current lookup, so the error after a break names exactly the first
    // panel that was not found.
    missingId: {
      id = IdRes.left_panel;
      LinearLayout leftPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = IdRes.right_panel;
      LinearLayout rightPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      return new DualPanelBinding(rootView, leftPanel, rightPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DualPanelBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // parent is required because the inflated children are attached to it and bind then searches
    // it; a null parent fails here with the message "parent".
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(LayoutRes.dual_panel, parent);
    return bind(parent);
  }
}
