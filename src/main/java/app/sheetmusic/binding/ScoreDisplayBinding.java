/*
 * Resolves five required children of a score-display layout from its root and holds them in public
 * final fields. bind looks them up one at a time in a fixed order and either returns a complete
 * binding or throws, so a caller never receives a binding with a null field.
 */
package app.sheetmusic.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.api.sheetmusic.view.NSHSheetMusicScoreDisplayView;

public final class ScoreDisplayBinding {
  public final ConstraintLayout layout;

  public final Button button;

  public final NSHSheetMusicScoreDisplayView scoreDisplay;

  public final EditText editText;

  public final CheckBox checkBox;

  private ScoreDisplayBinding(ScrollView rootView, ConstraintLayout layout, Button button,
      NSHSheetMusicScoreDisplayView scoreDisplay, EditText editText, CheckBox checkBox) {
    this.layout = layout;
    this.button = button;
    this.scoreDisplay = scoreDisplay;
    this.editText = editText;
    this.checkBox = checkBox;
  }

  public static ScoreDisplayBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each lookup stores its id in id before searching, so a break exits with the failing id. For
    // example, if the layout is found but button is not, id still holds the button id and the last
    // three lookups never run.
    missingId: {
      id = sheetmusic.ResourceIds.score_display_layout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.score_display;
      NSHSheetMusicScoreDisplayView scoreDisplay = ViewBindings.findChildViewById(rootView, id);
      if (scoreDisplay == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // The cast to ScrollView happens only after all five children are found; a root of another
      // type throws ClassCastException here.
      return new ScoreDisplayBinding((ScrollView) rootView, layout, button, scoreDisplay, editText,
          checkBox);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
