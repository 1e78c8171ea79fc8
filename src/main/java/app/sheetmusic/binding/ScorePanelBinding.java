/*
 * Binds the views of a score panel laid out under a ConstraintLayout root. inflate builds the
 * layout and hands the root to bind. bind resolves each required child by id in a fixed order and
 * wraps the header child in an ImageSwitcherBinding. It either returns a binding holding the
 * resolved views or throws NullPointerException naming the first id it could not find. Fields are
 * set once in the private constructor, and the root is reached through getRoot.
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

import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.plugin.sheetmusic.view.KeyContainerView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicListView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicProgressListView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicScoreView;

public final class ScorePanelBinding {
  /**
   * This is the same object that bind received, cast to ConstraintLayout, and it is exposed only
   * through getRoot.
   */
  private final ConstraintLayout rootView;

  public final TextView titleView;

  public final TextView subtitleView;

  /**
   * This is not a view but whatever ImageSwitcherBinding.bind returned for the header child.
   */
  public final ImageSwitcherBinding headerBinding;

  public final Space spacer;

  public final KeyContainerView keyContainer;

  public final TextView pitchLabel;

  public final Space spacerEnd;

  public final LinearLayout controlsLayout;

  public final TextView durationView;

  public final View divider;

  public final SheetMusicListView sheetList;

  public final FrameLayout listContainer;

  public final TextView statusView;

  public final ImageView iconView;

  public final View separator;

  public final SheetMusicProgressListView progressList;

  public final FrameLayout progressContainer;

  public final ImageView playIcon;

  public final Space spacerBottom;

  public final LinearLayout bottomLayout;

  public final View bottomDivider;

  public final SwitchButton autoPlaySwitch;

  public final ImageView modeIcon;

  public final SheetMusicScoreView scoreView;

  /**
   * The constructor receives the resolved views in lookup order. It only ever gets non-null
   * values, because bind calls it only after every lookup has succeeded.
   */
  private ScorePanelBinding(ConstraintLayout rootView, TextView titleView,
      TextView subtitleView, ImageSwitcherBinding headerBinding,
      Space spacer, KeyContainerView keyContainer,
      TextView pitchLabel, Space spacerEnd,
      LinearLayout controlsLayout, TextView durationView,
      View divider, SheetMusicListView sheetList,
      FrameLayout listContainer, TextView statusView,
      ImageView iconView, View separator,
      SheetMusicProgressListView progressList,
      FrameLayout progressContainer, ImageView playIcon,
      Space spacerBottom, LinearLayout bottomLayout,
      View bottomDivider, SwitchButton autoPlaySwitch,
      ImageView modeIcon, SheetMusicScoreView scoreView,
      TextView extraText) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.headerBinding = headerBinding;
    this.spacer = spacer;
    this.keyContainer = keyContainer;
    this.pitchLabel = pitchLabel;
    this.spacerEnd = spacerEnd;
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
    this.spacerBottom = spacerBottom;
    this.bottomLayout = bottomLayout;
    this.bottomDivider = bottomDivider;
    this.autoPlaySwitch = autoPlaySwitch;
    this.modeIcon = modeIcon;
    this.scoreView = scoreView;
  }

  /**
   * rootView must be a ConstraintLayout whose subtree holds every id below.
   * ViewBindings.findChildViewById searches the views beneath the given root, not the root itself.
   */
  public static ScorePanelBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The labeled block gives failures a single exit: breaking out leaves id naming the first
    // absent view and skips every later lookup. If titleView and subtitleView resolve but header
    // does not, id ends as the header id and nothing after it is searched.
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
      // The header is fetched as a plain View because it is handed on to another binding rather
      // than stored directly.
      View mifit;
      mifit = ViewBindings.findChildViewById(rootView, id);
      if (mifit == null) {
        break missingId;
      }
      // This call runs before the remaining lookups, so an exception raised while binding the
      // header comes out before later ids are checked.
      ImageSwitcherBinding headerBinding = ImageSwitcherBinding.bind(mifit);

      id = sheetmusic.ResourceIds.spacer;
      Space spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.key_container;
      KeyContainerView keyContainer = ViewBindings.findChildViewById(rootView, id);
      if (keyContainer == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.pitch_label;
      TextView pitchLabel = ViewBindings.findChildViewById(rootView, id);
      if (pitchLabel == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.spacer_end;
      Space spacerEnd = ViewBindings.findChildViewById(rootView, id);
      if (spacerEnd == null) {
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
      SheetMusicProgressListView progressList = ViewBindings.findChildViewById(rootView, id);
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

      id = sheetmusic.ResourceIds.spacer_bottom;
      Space spacerBottom = ViewBindings.findChildViewById(rootView, id);
      if (spacerBottom == null) {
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

      id = sheetmusic.ResourceIds.mode_icon;
      ImageView modeIcon = ViewBindings.findChildViewById(rootView, id);
      if (modeIcon == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.score_view;
      SheetMusicScoreView scoreView = ViewBindings.findChildViewById(rootView, id);
      if (scoreView == null) {
        break missingId;
      }

      // extra_text is searched like the others, so the layout must contain it or bind throws, even
      // when every other view exists.
      id = sheetmusic.ResourceIds.extra_text;
      TextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only once every child has been found. A root of another
      // type therefore throws ClassCastException here rather than at the first lookup.
      return new ScorePanelBinding((ConstraintLayout) rootView, titleView, subtitleView,
          headerBinding, spacer, keyContainer, pitchLabel, spacerEnd, controlsLayout, durationView,
          divider, sheetList, listContainer, statusView, iconView, separator, progressList,
          progressContainer, playIcon, spacerBottom, bottomLayout, bottomDivider, autoPlaySwitch,
          modeIcon, scoreView, extraText);
    }
    // getResourceName converts the numeric id into its package:type/entry form, so the message
    // names the resource rather than a bare integer. An id unknown to these resources would make
    // this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Builds the score panel from its layout resource and binds it. attachToParent only decides
   * whether the new root is also added to parent.
   */
  public static ScorePanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout parameters for the new
    // root, while leaving the attach decision to the next step.
    View root = inflater.inflate(sheetmusic.LayoutIds.score_panel, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or addView throws
      // NullPointerException. The root is appended after parent's existing children.
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing child throws only after the root has already
    // been added to parent.
    return bind(root);
  }

  /**
   * Returns the ConstraintLayout that bind received. This is the view to place in a hierarchy when
   * inflate was called without attaching.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
