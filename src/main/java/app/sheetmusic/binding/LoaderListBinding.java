/*
 * Binds a screen with two buttons, a loader layout and a RecyclerView, found under a
 * ConstraintLayout root. bind resolves five ids in order and builds the holder only when every
 * view exists. A missing id ends the bind with a NullPointerException that names it. The holder
 * exposes four public view fields and no root accessor.
 */
package app.sheetmusic.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;

import sheetmusic.ResourceIds;

public final class LoaderListBinding {
  public final Button buttonA;

  public final Button buttonB;

  public final LoaderLayout loaderLayout;

  public final RecyclerView listView;

  private LoaderListBinding(ConstraintLayout rootView, Button buttonA, Button buttonB,
      LoaderLayout loaderLayout, RecyclerView listView, TextView includedBinding) {
    this.buttonA = buttonA;
    this.buttonB = buttonB;
    this.loaderLayout = loaderLayout;
    this.listView = listView;
  }

  /**
   * The fifth lookup, titleText, must also succeed for the bind to complete, though no field is
   * kept for that view. The cancel and confirm ids map to buttonA and buttonB, in that order.
   */
  public static LoaderListBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      id = ResourceIds.cancelButton;
      Button buttonA = ViewBindings.findChildViewById(rootView, id);
      if (buttonA == null) {
        break missingId;
      }

      id = ResourceIds.confirmButton;
      Button buttonB = ViewBindings.findChildViewById(rootView, id);
      if (buttonB == null) {
        break missingId;
      }

      id = ResourceIds.loaderLayout;
      LoaderLayout loaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (loaderLayout == null) {
        break missingId;
      }

      id = ResourceIds.loaderRecycler;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView includedBinding = ViewBindings.findChildViewById(rootView, id);
      if (includedBinding == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a ConstraintLayout throws a
      // ClassCastException only after all five views are found.
      return new LoaderListBinding((ConstraintLayout) rootView, buttonA, buttonB, loaderLayout,
          listView, includedBinding);
    }
    // id holds the id of the lookup that broke out, so the message points at exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
