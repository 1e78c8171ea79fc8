/*
 * Binds a LinearLayout that holds three text views, inflating the layout first when asked. bind
 * finds the texts in first, second, third order and throws with the resource name of the first one
 * that is absent. A returned binding therefore always has all three fields set.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class ThreeTextBinding {

  private final LinearLayout rootView;

  public final TextView firstText;

  public final TextView secondText;

  public final TextView thirdText;

  private ThreeTextBinding(
      LinearLayout rootView, TextView firstText, TextView secondText, TextView thirdText) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ThreeTextBinding bind(View rootView) {
    int id;
    missingId: {
      id = IdRes.firstText;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = IdRes.secondText;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = IdRes.thirdText;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ThreeTextBinding((LinearLayout) rootView, firstText, secondText, thirdText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ThreeTextBinding inflate(LayoutInflater inflater) {
    // This convenience form has no parent, so the root gets no parent-derived layout params and is
    // never added to a view.
    return inflate(inflater, null, false);
  }

  public static ThreeTextBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view the LinearLayout root that bind casts, even when
    // a parent is supplied.
    View root = inflater.inflate(LayoutRes.layoutThreeText, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
