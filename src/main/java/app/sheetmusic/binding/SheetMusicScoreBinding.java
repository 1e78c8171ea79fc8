/*
 * Binds a score screen whose root is a ScrollView wrapping a ConstraintLayout content area. The
 * content area holds a button, a score display view, an edit field and a check box. bind first
 * finds the inner content layout, then the four controls, and throws a NullPointerException that
 * names the first absent id. The holder exposes the inner ConstraintLayout as its public rootView
 * field; it offers no getRoot and does not keep the outer ScrollView.
 */
package app.sheetmusic.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.api.sheetmusic.view.SheetMusicScoreDisplayView;

import sheetmusic.ResourceIds;

public final class SheetMusicScoreBinding {
  /**
   * Holds the inner content ConstraintLayout found under contentLayout, not the ScrollView passed
   * to bind.
   */
  public final ConstraintLayout rootView;

  public final Button actionButton;

  public final SheetMusicScoreDisplayView scoreView;

  public final EditText noteInput;

  public final CheckBox flagCheckBox;

  private SheetMusicScoreBinding(ScrollView rootView, ConstraintLayout rootView_,
      Button actionButton, SheetMusicScoreDisplayView scoreView, EditText noteInput,
      CheckBox flagCheckBox) {
    this.rootView = rootView_;
    this.actionButton = actionButton;
    this.scoreView = scoreView;
    this.noteInput = noteInput;
    this.flagCheckBox = flagCheckBox;
  }

  /**
   * The argument must be a ScrollView. It is cast only after all five lookups pass, so a wrong
   * root type fails with a ClassCastException at construction.
   */
  public static SheetMusicScoreBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      // Checked first, so a layout missing both the content area and a control reports
      // contentLayout. findChildViewById searches beneath the ScrollView, which lets it find this
      // inner layout.
      id = ResourceIds.contentLayout;
      ConstraintLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      id = ResourceIds.confirmButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.scoreDisplay;
      SheetMusicScoreDisplayView scoreView = ViewBindings.findChildViewById(rootView, id);
      if (scoreView == null) {
        break missingId;
      }

      id = ResourceIds.inputEdit;
      EditText noteInput = ViewBindings.findChildViewById(rootView, id);
      if (noteInput == null) {
        break missingId;
      }

      id = ResourceIds.optionCheck;
      CheckBox flagCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (flagCheckBox == null) {
        break missingId;
      }

      // Passes the outer root and the inner layout separately. The constructor keeps only the
      // inner one, in the rootView field.
      return new SheetMusicScoreBinding((ScrollView) rootView, rootView_, actionButton, scoreView,
          noteInput, flagCheckBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
