/*
 * Inflates or binds the welfare activity card, a rounded ConstraintLayout with a title and a
 * LinearLayout activity list. inflate expands the layout resource and calls bind. bind requires
 * activity_list and a title ID from the captcha package's R class before it builds the binding.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudpc.R;

public final class WelfareActivityBinding {
  @NonNull
  private final RoundCornerConstraintLayout rootView;

  @NonNull
  public final LinearLayout activityList;

  private WelfareActivityBinding(@NonNull RoundCornerConstraintLayout rootView,
      @NonNull LinearLayout activityList, @NonNull TextView title) {
    this.rootView = rootView;
    this.activityList = activityList;
  }

  @NonNull
  public RoundCornerConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is stored before its lookup, so a missing activity_list is reported even when the
    // title is also absent.
    missingId: {
      id = R.ViewIds.activity_list;
      LinearLayout activityList = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (activityList == null) {
        break missingId;
      }

      // The title ID is taken from com.netease.nis.captcha.R, so the layout's title view must use
      // that exact ID.
      id = com.netease.nis.captcha.R.id.title;
      TextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires a RoundCornerConstraintLayout root, or ClassCastException is thrown.
      return new WelfareActivityBinding((RoundCornerConstraintLayout) rootView, activityList,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static WelfareActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. When attachToParent is true the parent must be
    // non-null, because addView is called on it next.
    View root = inflater.inflate(R.layout.main_ui_welfare_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
