/*
 * Binds a LinearLayout root that contains an included header panel and a FrameLayout content area.
 * inflate builds the root detached, adds it to parent on request, and calls bind. bind finds the
 * header container by ResIdBulk.panelHeader and binds it with PlayerOverlayBinding, then finds the
 * content frame; the first id not found is named in the thrown exception.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;

import androidx.viewbinding.ViewBindings;

public final class PanelFrameBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PlayerOverlayBinding headerPanel;

  @NonNull
  public final FrameLayout contentFrame;

  private PanelFrameBinding(@NonNull LinearLayout rootView, @NonNull PlayerOverlayBinding headerPanel,
      @NonNull FrameLayout contentFrame) {
    this.rootView = rootView;
    this.headerPanel = headerPanel;
    this.contentFrame = contentFrame;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the return value is the LinearLayout root; a null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(LayoutIds.panelFrame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelFrameBinding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ResIdBulk.panelHeader;
      View headerPanel = ViewBindings.findChildViewById(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }
      PlayerOverlayBinding binding_headerPanel = PlayerOverlayBinding.bind(headerPanel);

      // The content frame is checked only after the header is bound, so a missing header is
      // reported first.
      id = ResIdBulk.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new PanelFrameBinding((LinearLayout) rootView, binding_headerPanel, contentFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
