/*
 * Binds a track-list panel under a ConstraintLayout root. inflate builds the layout and optionally
 * attaches it. bind then resolves eighteen children by id in a fixed order and builds the binding
 * only once all are present; otherwise it throws NullPointerException naming the first absent id.
 * Several public fields are named differently from the ids they were found under, so the
 * constructor's assignments give the mapping to check when the layout changes.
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

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.plugin.sheetmusic.view.NSHKeyContainerView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicListView;

public final class TrackListBinding {
  private final ConstraintLayout rootView;

  public final TextView closeButton;

  public final TextView beatCountButton;

  public final TextView bpmValue;

  public final View playIndicator;

  public final Space keyboardInset;

  public final NSHKeyContainerView keyboardView;

  public final TextView sizeButton;

  public final TextView recordButton;

  public final LinearLayout bpmPanel;

  public final ImageView playButton;

  public final TextView resetButton;

  public final TextView actionButton;

  public final SheetMusicListView sheetList;

  public final FrameLayout sheetContainer;

  public final TextView saveButton;

  public final TextView hintText;

  /**
   * Views are mapped onto fields by position: title_view goes to closeButton, tempo_view to
   * beatCountButton, subtitle_view to bpmValue, cursor_view to playIndicator, pitch_label to
   * sizeButton, measure_label to recordButton, count_view to resetButton, info_view to
   * actionButton, note_label to saveButton and extra_text to hintText.
   */
  private TrackListBinding(ConstraintLayout rootView, TextView titleView,
      TextView tempoView, TextView timeView, View cursorView,
      Space spacer, NSHKeyContainerView keyContainer,
      TextView clefLabel, Barrier controlsBarrier,
      TextView measureLabel, LinearLayout controlsLayout,
      ImageView iconView, TextView countView, TextView infoView,
      LinearLayout infoLayout, SheetMusicListView sheetList,
      FrameLayout listContainer, TextView noteLabel, TextView hintView) {
    this.rootView = rootView;
    this.closeButton = titleView;
    this.beatCountButton = tempoView;
    this.bpmValue = timeView;
    this.playIndicator = cursorView;
    this.keyboardInset = spacer;
    this.keyboardView = keyContainer;
    this.sizeButton = clefLabel;
    this.recordButton = measureLabel;
    this.bpmPanel = controlsLayout;
    this.playButton = iconView;
    this.resetButton = countView;
    this.actionButton = infoView;
    this.sheetList = sheetList;
    this.sheetContainer = listContainer;
    this.saveButton = noteLabel;
    this.hintText = hintView;
  }

  /**
   * Every id below must resolve under rootView, and rootView must be a ConstraintLayout, or bind
   * throws.
   */
  public static TrackListBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is set before each search, so a break leaves the failing id. If title_view and tempo_view
    // resolve but subtitle_view does not, the message names subtitle_view and the fifteen later
    // lookups are skipped.
    missingId: {
      id = sheetmusic.ResourceIds.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.tempo_view;
      TextView tempoView = ViewBindings.findChildViewById(rootView, id);
      if (tempoView == null) {
        break missingId;
      }

      // The subtitle_view id is read into timeView, which the constructor stores as bpmValue.
      id = sheetmusic.ResourceIds.subtitle_view;
      TextView timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.cursor_view;
      View cursorView = ViewBindings.findChildViewById(rootView, id);
      if (cursorView == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.spacer;
      Space spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.key_container;
      NSHKeyContainerView keyContainer = ViewBindings.findChildViewById(rootView, id);
      if (keyContainer == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.pitch_label;
      TextView clefLabel = ViewBindings.findChildViewById(rootView, id);
      if (clefLabel == null) {
        break missingId;
      }

      // The barrier is a View subclass, so it is found and required in the same way as the
      // widgets.
      id = sheetmusic.ResourceIds.controls_barrier;
      Barrier controlsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (controlsBarrier == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.measure_label;
      TextView measureLabel = ViewBindings.findChildViewById(rootView, id);
      if (measureLabel == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.controls_layout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.count_view;
      TextView countView = ViewBindings.findChildViewById(rootView, id);
      if (countView == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.info_view;
      TextView infoView = ViewBindings.findChildViewById(rootView, id);
      if (infoView == null) {
        break missingId;
      }

      // The bottom_layout view is read as infoLayout and must exist for bind to succeed.
      id = sheetmusic.ResourceIds.bottom_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      // This binding reads its list from track_list and track_list_container, not from the
      // sheet_list and list_container ids that the panel bindings use.
      id = sheetmusic.ResourceIds.track_list;
      SheetMusicListView sheetList = ViewBindings.findChildViewById(rootView, id);
      if (sheetList == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.track_list_container;
      FrameLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.note_label;
      TextView noteLabel = ViewBindings.findChildViewById(rootView, id);
      if (noteLabel == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.extra_text;
      TextView hintView = ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      // The cast runs only after all eighteen lookups succeed; a non-ConstraintLayout root throws
      // ClassCastException here.
      return new TrackListBinding((ConstraintLayout) rootView, titleView, tempoView, timeView,
          cursorView, spacer, keyContainer, clefLabel, controlsBarrier, measureLabel, controlsLayout,
          iconView, countView, infoView, infoLayout, sheetList, listContainer, noteLabel, hintView);
    }
    // The failing id is converted to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates the track-list panel, adds it to parent when attachToParent is true, then binds it.
   */
  public static TrackListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout parameters without attaching, so the step below
    // controls attachment.
    View root = inflater.inflate(sheetmusic.LayoutIds.track_list_panel, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path; the root is appended after parent's existing
      // children.
      parent.addView(root);
    }
    // A missing child throws here, after any attach has already happened.
    return bind(root);
  }

  /**
   * Returns the ConstraintLayout root that bind received.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
