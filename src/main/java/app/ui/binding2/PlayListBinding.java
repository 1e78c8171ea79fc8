/*
 * Binds the play-list card, a rounded-corner LinearLayout made of a guess-you-like section, a
 * play-history section and an empty-state view. bind is the only factory: it searches fifteen
 * child IDs in a fixed order and passes them, with the root, to the private constructor. There is
 * no inflate method, so callers must supply a view that already contains every required ID.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.HorizontalMaskView;
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;
import com.netease.android.cloudpc.R;

public final class PlayListBinding {
  @NonNull
  private final RoundCornerLinearLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  /**
   * Container for the guess-you-like section. Together with guessRecycler and the two
   * HorizontalMaskView fields it forms that section.
   */
  @NonNull
  public final ConstraintLayout guessYouLikeContainer;

  @NonNull
  public final HorizontalMaskView guessLeftMask;

  @NonNull
  public final HorizontalMaskView guessRightMask;

  @NonNull
  public final RecyclerView guessRecycler;

  /**
   * Container of the history section; its recycler and two HorizontalMaskView fields mirror the
   * guess section's fields.
   */
  @NonNull
  public final ConstraintLayout historyContainer;

  @NonNull
  public final View historyDivider;

  @NonNull
  public final ImageView historyIcon;

  @NonNull
  public final HorizontalMaskView historyLeftMask;

  @NonNull
  public final HorizontalMaskView historyRightMask;

  @NonNull
  public final RecyclerView historyRecycler;

  /**
   * Receives the fifteen looked-up views in bind's lookup order. Arguments are positional, so any
   * change to the lookups must keep the constructor call at the end of bind aligned with this
   * signature.
   */
  private PlayListBinding(@NonNull RoundCornerLinearLayout rootView,
      @NonNull LinearLayout emptyView, @NonNull ConstraintLayout guessYouLikeContainer,
      @NonNull ImageView guessIcon, @NonNull HorizontalMaskView guessLeftMask,
      @NonNull HorizontalMaskView guessRightMask, @NonNull RecyclerView guessRecycler,
      @NonNull TextView guessTitle, @NonNull ConstraintLayout historyContainer,
      @NonNull View historyDivider, @NonNull ImageView historyIcon,
      @NonNull HorizontalMaskView historyLeftMask, @NonNull HorizontalMaskView historyRightMask,
      @NonNull RecyclerView historyRecycler, @NonNull TextView historyTitle,
      @NonNull View historyTitleDot) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.guessYouLikeContainer = guessYouLikeContainer;
    this.guessLeftMask = guessLeftMask;
    this.guessRightMask = guessRightMask;
    this.guessRecycler = guessRecycler;
    this.historyContainer = historyContainer;
    this.historyDivider = historyDivider;
    this.historyIcon = historyIcon;
    this.historyLeftMask = historyLeftMask;
    this.historyRightMask = historyRightMask;
    this.historyRecycler = historyRecycler;
  }

  @NonNull
  public RoundCornerLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayListBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each of the fifteen searches, so breaking out of this block leaves the
    // missing view's ID for the error. A layout with both containers but no play_history_divider
    // passes the first eight checks and fails on the ninth, naming play_history_divider.
    missingId: {
      id = R.ViewIds.empty_view;
      LinearLayout emptyView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // Guess-you-like lookups run as a block of six (container, icon, left mask, right mask,
      // recycler, title) before any history ID is tried.
      id = R.ViewIds.play_guess_you_like_container;
      ConstraintLayout guessYouLikeContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guessYouLikeContainer == null) {
        break missingId;
      }

      id = R.ViewIds.play_guess_you_like_iv;
      ImageView guessIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guessIcon == null) {
        break missingId;
      }

      id = R.ViewIds.play_guess_you_like_left_mask;
      HorizontalMaskView guessLeftMask = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guessLeftMask == null) {
        break missingId;
      }

      id = R.ViewIds.play_guess_you_like_right_mask;
      HorizontalMaskView guessRightMask = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guessRightMask == null) {
        break missingId;
      }

      id = R.ViewIds.play_guess_you_like_rv;
      RecyclerView guessRecycler = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guessRecycler == null) {
        break missingId;
      }

      id = R.ViewIds.play_guess_you_like_title;
      TextView guessTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guessTitle == null) {
        break missingId;
      }

      // History lookups follow: eight IDs, from the container through the title dot.
      id = R.ViewIds.play_history_container;
      ConstraintLayout historyContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (historyContainer == null) {
        break missingId;
      }

      id = R.ViewIds.play_history_divider;
      View historyDivider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (historyDivider == null) {
        break missingId;
      }

      id = R.ViewIds.play_history_iv;
      ImageView historyIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (historyIcon == null) {
        break missingId;
      }

      id = R.ViewIds.play_history_left_mask;
      HorizontalMaskView historyLeftMask = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (historyLeftMask == null) {
        break missingId;
      }

      id = R.ViewIds.play_history_right_mask;
      HorizontalMaskView historyRightMask = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (historyRightMask == null) {
        break missingId;
      }

      id = R.ViewIds.play_history_rv;
      RecyclerView historyRecycler = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (historyRecycler == null) {
        break missingId;
      }

      id = R.ViewIds.play_history_title;
      TextView historyTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (historyTitle == null) {
        break missingId;
      }

      id = R.ViewIds.play_history_title_dot;
      View historyTitleDot = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (historyTitleDot == null) {
        break missingId;
      }

      // The cast requires a RoundCornerLinearLayout root, or ClassCastException is thrown.
      return new PlayListBinding((RoundCornerLinearLayout) rootView, emptyView,
          guessYouLikeContainer, guessIcon, guessLeftMask, guessRightMask, guessRecycler,
          guessTitle, historyContainer, historyDivider, historyIcon, historyLeftMask,
          historyRightMask, historyRecycler, historyTitle, historyTitleDot);
    }
    // Turns the failing int ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
