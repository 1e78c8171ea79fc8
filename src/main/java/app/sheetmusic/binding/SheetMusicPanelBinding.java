/*
 * Binds the sheet music panel, a ConstraintLayout that holds many views. These include labels,
 * spacers, a divider, a key container view, a sheet music list view, an overlay frame, a control
 * row and an icon. inflate creates the panel, optionally adds it to a parent and calls bind. bind
 * looks up nineteen ids in a fixed order and builds the holder only when all of them are present.
 * The first missing id is reported in a NullPointerException. All but one of the looked-up views
 * end up in public fields, each under a name that can differ from its id.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.plugin.sheetmusic.view.KeyContainerView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicListView;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

public final class SheetMusicPanelBinding {
  private final ConstraintLayout rootView;

  public final TextView primaryLabel;

  public final TextView secondaryLabel;

  public final TextView tertiaryLabel;

  public final View divider;

  public final Space topSpacer;

  public final KeyContainerView keyboardView;

  public final TextView keyLabel;

  public final Space bottomSpacer;

  public final TextView footerLabel;

  public final LinearLayout controlsLayout;

  public final ImageView iconView;

  public final TextView statusLabel;

  public final Space midSpacer;

  public final TextView hintLabel;

  public final SheetMusicListView sheetListView;

  public final FrameLayout overlayContainer;

  /**
   * Holds the view found under the leftText id. The field is named differently from that id.
   */
  public final TextView storageLabel;

  /**
   * Holds the view found under the titleText id.
   */
  public final TextView rightLabel;

  /**
   * The parameters are positional and follow the lookup order in bind. Reordering either one
   * without the other would place views in the wrong fields; views of the same type, such as the
   * labels, would not be caught by the compiler.
   */
  private SheetMusicPanelBinding(ConstraintLayout rootView, TextView primaryLabel,
      TextView secondaryLabel, TextView tertiaryLabel, View divider, Space topSpacer,
      KeyContainerView keyboardView, TextView keyLabel, Space bottomSpacer, TextView footerLabel,
      LinearLayout controlsLayout, ImageView iconView, TextView statusLabel, Space midSpacer,
      TextView hintLabel, LinearLayout extraLayout, SheetMusicListView sheetListView,
      FrameLayout overlayContainer, TextView leftLabel, TextView rightLabel) {
    this.rootView = rootView;
    this.primaryLabel = primaryLabel;
    this.secondaryLabel = secondaryLabel;
    this.tertiaryLabel = tertiaryLabel;
    this.divider = divider;
    this.topSpacer = topSpacer;
    this.keyboardView = keyboardView;
    this.keyLabel = keyLabel;
    this.bottomSpacer = bottomSpacer;
    this.footerLabel = footerLabel;
    this.controlsLayout = controlsLayout;
    this.iconView = iconView;
    this.statusLabel = statusLabel;
    this.midSpacer = midSpacer;
    this.hintLabel = hintLabel;
    this.sheetListView = sheetListView;
    this.overlayContainer = overlayContainer;
    // The constructor parameter leftLabel is stored under the name storageLabel, so callers reach
    // the leftText view through this field.
    this.storageLabel = leftLabel;
    this.rightLabel = rightLabel;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Requires every one of the nineteen ids to resolve beneath rootView, including the extra layout
   * that gets no field. The lookups run top to bottom, so if several views are missing, only the
   * earliest in this order is named in the error.
   */
  public static SheetMusicPanelBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      id = ResourceIds.primaryText;
      TextView primaryLabel = ViewBindings.findChildViewById(rootView, id);
      if (primaryLabel == null) {
        break missingId;
      }

      id = ResourceIds.secondaryText;
      TextView secondaryLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondaryLabel == null) {
        break missingId;
      }

      id = ResourceIds.tertiaryText;
      TextView tertiaryLabel = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryLabel == null) {
        break missingId;
      }

      // Looked up as a plain View, so any view type under this id is accepted.
      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The spacers are typed as Space, so these ids must be Space views in the layout.
      id = ResourceIds.topSpacer;
      Space topSpacer = ViewBindings.findChildViewById(rootView, id);
      if (topSpacer == null) {
        break missingId;
      }

      // The keyboard and sheet list views are custom classes. The ids must refer to views of
      // exactly these types, or the assignment from the lookup fails.
      id = ResourceIds.keyContainer;
      KeyContainerView keyboardView = ViewBindings.findChildViewById(rootView, id);
      if (keyboardView == null) {
        break missingId;
      }

      id = ResourceIds.keyText;
      TextView keyLabel = ViewBindings.findChildViewById(rootView, id);
      if (keyLabel == null) {
        break missingId;
      }

      id = ResourceIds.bottomSpacer;
      Space bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      id = ResourceIds.footerText;
      TextView footerLabel = ViewBindings.findChildViewById(rootView, id);
      if (footerLabel == null) {
        break missingId;
      }

      id = ResourceIds.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = ResourceIds.panelIcon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ResourceIds.statusText;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = ResourceIds.midSpacer;
      Space midSpacer = ViewBindings.findChildViewById(rootView, id);
      if (midSpacer == null) {
        break missingId;
      }

      id = ResourceIds.hintText;
      TextView hintLabel = ViewBindings.findChildViewById(rootView, id);
      if (hintLabel == null) {
        break missingId;
      }

      // This lookup still has to succeed even though the holder keeps no field for the view it
      // finds.
      id = ResourceIds.extraLayout;
      LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = ResourceIds.sheetMusicList;
      SheetMusicListView sheetListView = ViewBindings.findChildViewById(rootView, id);
      if (sheetListView == null) {
        break missingId;
      }

      id = ResourceIds.overlayContainer;
      FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      id = ResourceIds.leftText;
      TextView leftLabel = ViewBindings.findChildViewById(rootView, id);
      if (leftLabel == null) {
        break missingId;
      }

      // Last lookup. If this is the only view missing, the error names titleText.
      id = ResourceIds.titleText;
      TextView rightLabel = ViewBindings.findChildViewById(rootView, id);
      if (rightLabel == null) {
        break missingId;
      }

      // The arguments follow the same order as the lookups above, which the constructor's
      // parameter order also expects. The cast to ConstraintLayout runs only once all views are
      // found.
      return new SheetMusicPanelBinding((ConstraintLayout) rootView, primaryLabel, secondaryLabel,
          tertiaryLabel, divider, topSpacer, keyboardView, keyLabel, bottomSpacer, footerLabel,
          controlsLayout, iconView, statusLabel, midSpacer, hintLabel, extraLayout, sheetListView,
          overlayContainer, leftLabel, rightLabel);
    }
    // id is the value set just before the failed lookup. That makes the message specific even with
    // nineteen candidates.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * No single-argument form exists here, so callers always pass a parent argument, which may be
   * null only when attachToParent is false.
   */
  public static SheetMusicPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the returned view is the panel's own root. The parent, when
    // given, supplies only the layout params.
    View root = inflater.inflate(LayoutIds.sheetMusicPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
