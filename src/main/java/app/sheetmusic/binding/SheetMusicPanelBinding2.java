/*
 * Binds the views of a sheet-music panel whose root is a ConstraintLayout. inflate creates the
 * layout from its resource, attaches it on request and passes the root to bind. bind walks a fixed
 * list of ids, turns the header child into an ImageSwitcherBinding and builds the binding only
 * when every lookup has returned a view. Otherwise it throws NullPointerException carrying the
 * resource name of the first id not found. Public fields are final and set once; getRoot returns
 * the root.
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

import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.plugin.sheetmusic.view.NSHKeyContainerView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.NSHSheetMusicProgressListView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.NSHSheetMusicScoreView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicListView;

public final class SheetMusicPanelBinding2 {
  /**
   * This holds the root view passed to bind after its cast to ConstraintLayout, and it is read
   * through getRoot.
   */
  private final ConstraintLayout rootView;

  public final TextView titleView;

  public final TextView subtitleView;

  /**
   * This holds the result of ImageSwitcherBinding.bind applied to the header child, rather than a
   * view.
   */
  public final ImageSwitcherBinding headerBinding;

  public final Space spacer;

  public final NSHKeyContainerView keyContainer;

  public final TextView pitchLabel;

  public final LinearLayout controlsLayout;

  public final TextView durationView;

  public final View divider;

  public final SheetMusicListView sheetList;

  public final FrameLayout listContainer;

  public final TextView statusView;

  public final ImageView iconView;

  public final View separator;

  public final NSHSheetMusicProgressListView progressList;

  public final FrameLayout progressContainer;

  public final ImageView playIcon;

  public final ImageView pauseIcon;

  public final LinearLayout bottomLayout;

  public final View bottomDivider;

  public final SwitchButton autoPlaySwitch;

  public final NSHSheetMusicScoreView scoreView;

  /**
   * bind calls the constructor only after each lookup is non-null, so no stored field starts out
   * null.
   */
  private SheetMusicPanelBinding2(ConstraintLayout rootView, TextView titleView,
      TextView subtitleView, ImageSwitcherBinding headerBinding,
      Space spacer, NSHKeyContainerView keyContainer,
      TextView pitchLabel, LinearLayout controlsLayout,
      TextView durationView, View divider,
      SheetMusicListView sheetList, FrameLayout listContainer,
      TextView statusView, ImageView iconView, View separator,
      NSHSheetMusicProgressListView progressList,
      FrameLayout progressContainer, ImageView playIcon,
      Barrier playIconBarrier, ImageView pauseIcon,
      LinearLayout bottomLayout, View bottomDivider,
      SwitchButton autoPlaySwitch, NSHSheetMusicScoreView scoreView,
      TextView extraText) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.headerBinding = headerBinding;
    this.spacer = spacer;
    this.keyContainer = keyContainer;
    this.pitchLabel = pitchLabel;
    this.controlsLayout = controlsLayout;
    this.durationView = durationView;
    this.divider = divider;
    this.sheetList = sheetList;
    this.listContainer = listContainer;
    this.statusView = statusView;
    this.iconView = iconView;
    this.separator = separator;
    this.progressList = progressList;
    this.progressContainer = progressContainer;
    this.playIcon = playIcon;
    this.pauseIcon = pauseIcon;
    this.bottomLayout = bottomLayout;
    this.bottomDivider = bottomDivider;
    this.autoPlaySwitch = autoPlaySwitch;
    this.scoreView = scoreView;
  }

  /**
   * Every id below must resolve somewhere under rootView, and rootView must be a ConstraintLayout
   * for the final cast to succeed.
   */
  public static SheetMusicPanelBinding2 bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is updated before each search, so leaving the block carries the id that failed. For
    // instance, if play_icon and play_icon_barrier resolve but pause_icon does not, the exception
    // names pause_icon and the last five lookups are skipped.
    missingId: {
      id = sheetmusic.ResourceIds.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.subtitle_view;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.header;
      // The header is looked up as a plain View, since only the binding built from it is kept.
      View mifit;
      mifit = ViewBindings.findChildViewById(rootView, id);
      if (mifit == null) {
        break missingId;
      }
      // The header binding is built right after its view is found, before the remaining ids are
      // searched.
      ImageSwitcherBinding headerBinding = ImageSwitcherBinding.bind(mifit);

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
      TextView pitchLabel = ViewBindings.findChildViewById(rootView, id);
      if (pitchLabel == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.controls_layout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.duration_view;
      TextView durationView = ViewBindings.findChildViewById(rootView, id);
      if (durationView == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.sheet_list;
      SheetMusicListView sheetList = ViewBindings.findChildViewById(rootView, id);
      if (sheetList == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.list_container;
      FrameLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.status_view;
      TextView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.progress_list;
      NSHSheetMusicProgressListView progressList = ViewBindings.findChildViewById(rootView, id);
      if (progressList == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.progress_container;
      FrameLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      // Barrier is a ConstraintLayout helper that is itself a View. It is found by id like the
      // others, and if it is absent, bind fails the same way.
      id = sheetmusic.ResourceIds.play_icon_barrier;
      Barrier playIconBarrier = ViewBindings.findChildViewById(rootView, id);
      if (playIconBarrier == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.pause_icon;
      ImageView pauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (pauseIcon == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.auto_play_switch;
      SwitchButton autoPlaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoPlaySwitch == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.score_view;
      NSHSheetMusicScoreView scoreView = ViewBindings.findChildViewById(rootView, id);
      if (scoreView == null) {
        break missingId;
      }

      // The extra_text id is required here too; if it is absent, bind throws even though the views
      // before it were found.
      id = sheetmusic.ResourceIds.extra_text;
      TextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      // The root is cast only after the last lookup succeeds, so a root that is not a
      // ConstraintLayout surfaces as ClassCastException at this point.
      return new SheetMusicPanelBinding2((ConstraintLayout) rootView, titleView, subtitleView,
          headerBinding, spacer, keyContainer, pitchLabel, controlsLayout, durationView, divider,
          sheetList, listContainer, statusView, iconView, separator, progressList, progressContainer,
          playIcon, playIconBarrier, pauseIcon, bottomLayout, bottomDivider, autoPlaySwitch,
          scoreView, extraText);
    }
    // The numeric id is turned into its package:type/entry resource name so the exception message
    // identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates the sheet-music panel and binds it. With attachToParent false, the caller gets a root
   * that is not yet in any hierarchy.
   */
  public static SheetMusicPanelBinding2 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only supplies layout parameters; adding the view is handled
    // separately below.
    View root = inflater.inflate(sheetmusic.LayoutIds.sheet_music_panel, parent, false);
    if (attachToParent) {
      // This requires a non-null parent; the new root is appended as parent's last child.
      parent.addView(root);
    }
    // If a child is absent, the exception is thrown here, after any attach has already taken
    // place.
    return bind(root);
  }

  /**
   * Returns the ConstraintLayout root captured by bind.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
