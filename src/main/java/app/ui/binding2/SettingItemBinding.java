/*
 * Holds typed references to one settings row laid out in a ConstraintLayout: a title, right-hand
 * text, an arrow, a bottom line, a left icon and a constraint barrier. A row can be inflated on
 * its own or into a parent through the inflate overloads, and both go through bind. bind needs all
 * six child ids and throws for the first one that is absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class SettingItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final ImageView settingArrow;

  @NonNull
  public final TextView settingRightTv;

  @NonNull
  public final TextView settingTitle;

  private SettingItemBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier bottomBarrier,
      @NonNull View bottomLine, @NonNull ImageView settingArrow, @NonNull ImageView settingLeftIcon,
      @NonNull TextView settingRightTv, @NonNull TextView settingTitle) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.settingArrow = settingArrow;
    this.settingRightTv = settingRightTv;
    this.settingTitle = settingTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the row's XML layout params are not applied and the row stays
    // detached until the caller adds it, for example to a list container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params. The row is attached below only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.main_ui_setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // For example, a row layout without setting_left_icon gets past bottom_barrier, bottom_line
    // and setting_arrow, then breaks with id set to R.id.setting_left_icon.
    missingId: {
      id = R.id.bottom_barrier;
      // A Barrier is an invisible constraint helper, yet bind still fails if bottom_barrier is
      // absent from the layout.
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.bottom_line;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.setting_arrow;
      ImageView settingArrow = ViewBindings.findChildViewById(rootView, id);
      if (settingArrow == null) {
        break missingId;
      }

      id = R.id.setting_left_icon;
      ImageView settingLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingLeftIcon == null) {
        break missingId;
      }

      id = R.id.setting_right_tv;
      TextView settingRightTv = ViewBindings.findChildViewById(rootView, id);
      if (settingRightTv == null) {
        break missingId;
      }

      id = R.id.setting_title;
      TextView settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. Any other type throws ClassCastException after
      // all six lookups succeeded.
      return new SettingItemBinding((ConstraintLayout) rootView, bottomBarrier, bottomLine,
          settingArrow, settingLeftIcon, settingRightTv, settingTitle);
    }
    // The message names the first missing id in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
