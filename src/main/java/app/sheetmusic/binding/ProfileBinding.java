/*
 * Binds the profile card layout. inflate attaches the layout to a non-null parent and calls bind
 * on it. bind looks up fifteen views by id in a fixed order and throws a NullPointerException that
 * names the first id it cannot find. The private constructor puts thirteen of those views into
 * public final fields. The other two, a plain View and a Space, only have to exist for binding to
 * succeed.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

import java.util.Objects;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

/**
 * 用户信息卡片布局的视图绑定。
 */
public final class ProfileBinding {
  /**
   * Filled from ResourceIds.avatarImage, while imageRight comes from ResourceIds.coverImage.
   */
  public final RoundCornerImageView imageLeft;

  public final RoundCornerImageView imageRight;

  public final TextView nameText;

  public final TextView levelText;

  public final TextView scoreText;

  public final TextView rankText;

  public final TextView timeText;

  public final TextView countText;

  public final TextView tagText;

  public final TextView infoText;

  public final TextView noteText;

  public final TextView dateText;

  public final TextView extraText;

  /**
   * Field names follow parameter position, not the ids. For example, timeText receives the
   * secondaryText view, tagText the infoText view, and dateText the statusText view. The view and
   * space arguments are not stored.
   */
  private ProfileBinding(View rootView, RoundCornerImageView imageLeft,
      RoundCornerImageView imageRight, TextView nameText, TextView levelText, TextView scoreText,
      TextView rankText, TextView timeText, TextView countText, TextView tagText,
      TextView infoText, TextView noteText, TextView dateText, View view, Space space,
      TextView extraText) {
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.nameText = nameText;
    this.levelText = levelText;
    this.scoreText = scoreText;
    this.rankText = rankText;
    this.timeText = timeText;
    this.countText = countText;
    this.tagText = tagText;
    this.infoText = infoText;
    this.noteText = noteText;
    this.dateText = dateText;
    this.extraText = extraText;
  }

  /**
   * 绑定控件，缺少必需控件时抛出 NullPointerException。
   * @param rootView rootView
   * @return {@link ProfileBinding } instance.
   */
  public static ProfileBinding bind(View rootView) {
    // Receives each id before its lookup so that, after a break, it names the view that was
    // missing.
    int id;
    // A null result at any step breaks out of this labelled block to the throw, and passing every
    // check reaches the return.
    missingId: {
      id = ResourceIds.avatarImage;
      RoundCornerImageView avatarInitial = ViewBindings.findChildViewById(rootView, id);
      if (avatarInitial == null) {
        break missingId;
      }

      id = ResourceIds.coverImage;
      RoundCornerImageView bgMaskProfile = ViewBindings.findChildViewById(rootView, id);
      if (bgMaskProfile == null) {
        break missingId;
      }

      id = ResourceIds.nicknameText;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = ResourceIds.primaryText;
      TextView textLv = ViewBindings.findChildViewById(rootView, id);
      if (textLv == null) {
        break missingId;
      }

      id = ResourceIds.scoreText;
      TextView textScore = ViewBindings.findChildViewById(rootView, id);
      if (textScore == null) {
        break missingId;
      }

      id = ResourceIds.rankText;
      TextView textRank = ViewBindings.findChildViewById(rootView, id);
      if (textRank == null) {
        break missingId;
      }

      id = ResourceIds.secondaryText;
      TextView infoRank = ViewBindings.findChildViewById(rootView, id);
      if (infoRank == null) {
        break missingId;
      }

      id = ResourceIds.countText;
      TextView infoLv = ViewBindings.findChildViewById(rootView, id);
      if (infoLv == null) {
        break missingId;
      }

      id = ResourceIds.infoText;
      TextView infoHistory = ViewBindings.findChildViewById(rootView, id);
      if (infoHistory == null) {
        break missingId;
      }

      id = ResourceIds.sumText;
      TextView infoSum = ViewBindings.findChildViewById(rootView, id);
      if (infoSum == null) {
        break missingId;
      }

      id = ResourceIds.detailText;
      TextView infoSong = ViewBindings.findChildViewById(rootView, id);
      if (infoSong == null) {
        break missingId;
      }

      id = ResourceIds.statusText;
      // This local named view is the TextView at ResourceIds.statusText, and it becomes dateText.
      // The constructor's view parameter receives progressBarProfile instead.
      TextView view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = ResourceIds.bottomView;
      View progressBarProfile = ViewBindings.findChildViewById(rootView, id);
      if (progressBarProfile == null) {
        break missingId;
      }

      id = ResourceIds.bottomSpace;
      // Typed as Space, so the view at ResourceIds.bottomSpace must be a Space, or the assignment
      // throws ClassCastException.
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = ResourceIds.extraText;
      TextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      // This is a positional call, so reordering any of the same-typed TextView arguments still
      // compiles but moves views into the wrong fields.
      return new ProfileBinding(rootView, avatarInitial, bgMaskProfile, textName, textLv, textScore,
          textRank, infoRank, infoLv, infoHistory, infoSum, infoSong, view, progressBarProfile,
          space, extraText);
    }
    // id holds the value from the step that broke. For example, a missing ResourceIds.scoreText
    // gives a message that ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * 将布局加载到 parent 中，再从 parent 绑定控件。
   * @param inflater inflater
   * @param parent parent
   * @return {@link ProfileBinding } instance.
   */
  public static ProfileBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Rejects a null parent before inflation, since the layout is attached to parent and bind
    // searches it.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(LayoutIds.profile, parent);
    // bind runs over parent itself, so it also searches the views parent already held.
    return bind(parent);
  }
}
