package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

/**
 * One counter cell. UserInfoBinding binds five of them, so every counter container must carry all
 * three ids.
 */
public final class CountInfoBinding {
  private final ConstraintLayout rootView;

  public final TextView countTitle;

  public final TextView countTv;

  public final View redDot;

  private CountInfoBinding(ConstraintLayout rootView, TextView countTitle, TextView countTv,
      View redDot) {
    this.rootView = rootView;
    this.countTitle = countTitle;
    this.countTv = countTv;
    this.redDot = redDot;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CountInfoBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.ViewIds.count_title;
      TextView countTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (countTitle == null) {
        break missingId;
      }

      id = R.ViewIds.count_tv;
      TextView countTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (countTv == null) {
        break missingId;
      }

      // Any view class is accepted for red_dot. Only its absence fails.
      id = R.ViewIds.red_dot;
      View redDot = ViewBindings.findChildViewById(rootView, id);
      if (redDot == null) {
        break missingId;
      }

      return new CountInfoBinding((ConstraintLayout) rootView, countTitle, countTv, redDot);
    }
    // When reached from UserInfoBinding.bind, the message names the inner id, not the counter that
    // lacks it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
