/*
 * Wraps a layout whose root view is itself the tab layout, so binding needs no child lookups. bind
 * checks for null and casts the root, and inflate inflates the layout and then binds it.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudpc.R;

public final class GameTabLayoutBinding {
  @NonNull
  private final TabLayout rootView;

  /**
   * Root and tab layout are the same object, so only the root is stored and it is reached through
   * getRoot.
   */
  private GameTabLayoutBinding(@NonNull TabLayout rootView, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
  }

  @NonNull
  public TabLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameTabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.main_ui_fragment_game_tablayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameTabLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TabLayout throws ClassCastException here.
    TabLayout tabLayout = (TabLayout) rootView;

    return new GameTabLayoutBinding(tabLayout, tabLayout);
  }
}
