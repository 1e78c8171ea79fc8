/*
 * Binds a text banner whose root is a FrameLayout and exposes its start and end mask views, a
 * horizontal scroll view and a LinearLayout container. Only bind is offered, so the view must
 * already be inflated. There is no getRoot, so callers keep their own reference to the root. Each
 * child is looked up in turn, and the first one absent causes a NullPointerException naming its
 * id.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.commonui.view.HorizontalMaskView;
import com.netease.android.cloudpc.R;

public final class TxtBannerBinding {
  @NonNull
  public final HorizontalMaskView endMask;

  @NonNull
  public final HorizontalMaskView startMask;

  @NonNull
  public final LinearLayout txtBannerContainer;

  @NonNull
  public final HorizontalScrollView txtBannerScroll;

  private TxtBannerBinding(@NonNull FrameLayout rootView, @NonNull HorizontalMaskView endMask,
      @NonNull HorizontalMaskView startMask, @NonNull LinearLayout txtBannerContainer,
      @NonNull HorizontalScrollView txtBannerScroll) {
    this.endMask = endMask;
    this.startMask = startMask;
    this.txtBannerContainer = txtBannerContainer;
    this.txtBannerScroll = txtBannerScroll;
  }

  @NonNull
  public static TxtBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The masks are looked up before the scroll view and the container. A layout missing both a
      // mask and the scroll view therefore reports the mask.
      id = R.id.end_mask;
      HorizontalMaskView endMask = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (endMask == null) {
        break missingId;
      }

      id = R.id.start_mask;
      HorizontalMaskView startMask = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (startMask == null) {
        break missingId;
      }

      id = R.id.txt_banner_container;
      LinearLayout txtBannerContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (txtBannerContainer == null) {
        break missingId;
      }

      id = R.id.txt_banner_scroll;
      HorizontalScrollView txtBannerScroll = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (txtBannerScroll == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException, even when all
      // four children were found.
      return new TxtBannerBinding((FrameLayout) rootView, endMask, startMask, txtBannerContainer,
          txtBannerScroll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
