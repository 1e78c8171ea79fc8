/*
 * Binds the guideline layout, a ConstraintLayout holding a button, two guidelines and a
 * description text. bind requires all four children, including both guidelines, yet only the
 * button and the text are kept as public fields alongside the root. inflate creates the tree from
 * LayoutRes.guideline and delegates to bind.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class GuidelineBinding {
  private final ConstraintLayout root;

  public final Button actionButton;

  public final TextView descriptionText;

  private GuidelineBinding(ConstraintLayout root, Button actionButton, Guideline startGuide,
      Guideline endGuide, TextView descriptionText) {
    this.root = root;
    this.actionButton = actionButton;
    this.descriptionText = descriptionText;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static GuidelineBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.guideline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GuidelineBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.guideline_action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The guidelines are checked only for presence; a layout without either one fails binding
      // even though callers never receive them.
      id = ViewIds.guideline_start_guide;
      Guideline startGuide = ViewBindings.findChildViewById(rootView, id);
      if (startGuide == null) {
        break missingId;
      }

      id = ViewIds.guideline_end_guide;
      Guideline endGuide = ViewBindings.findChildViewById(rootView, id);
      if (endGuide == null) {
        break missingId;
      }

      // The description text is found by the caption_text id rather than a guideline-prefixed one,
      // so the layout must give that view exactly this id.
      id = ViewIds.caption_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      return new GuidelineBinding((ConstraintLayout) rootView, actionButton, startGuide, endGuide,
          descriptionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
