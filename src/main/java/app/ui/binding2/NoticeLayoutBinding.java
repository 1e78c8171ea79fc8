package app.ui.binding2;

import android.view.View;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

/** Binding for the game home's notice area: a ViewSwitcher that shows one notice at a time. */
public final class NoticeLayoutBinding {
  @NonNull
  private final ViewSwitcher rootView;

  private NoticeLayoutBinding(@NonNull ViewSwitcher rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ViewSwitcher getRoot() {
    return rootView;
  }

  @NonNull
  public static NoticeLayoutBinding bind(@NonNull View rootView) {
    return new NoticeLayoutBinding((ViewSwitcher) rootView);
  }
}
