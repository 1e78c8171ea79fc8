/*
 * Wraps a view that must itself be a GridLayout, with no inflation or child lookup; a null view
 * fails requireNonNull with the message "rootView", and any other view type fails the cast.
 */
package app.binding5;

import android.view.View;
import android.widget.GridLayout;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class GridLayoutBinding {
  @NonNull
  public final GridLayout gridLayout;

  private GridLayoutBinding(@NonNull GridLayout rootView, @NonNull GridLayout gridLayout) {
    this.gridLayout = gridLayout;
  }

  @NonNull
  public static GridLayoutBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    GridLayout gridLayout = (GridLayout) rootView;
    return new GridLayoutBinding(gridLayout, gridLayout);
  }
}
