/*
 * Binds the song list item layout. bind looks up eleven views by id in order and throws a
 * NullPointerException naming the first one it cannot find. inflate attaches the layout to a
 * non-null parent before binding that parent. Seven views become public final fields. The
 * nameLabel text, the backgroundView, the bottomView and the Space must exist but are not stored.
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
 * 歌曲列表项布局的视图绑定。
 */
public final class SongItemBinding {
  public final RoundCornerImageView coverImage;

  /**
   * Holds ResourceIds.primaryText, not nameLabel. artistText, durationText and priceText hold
   * secondaryText, infoText and detailText.
   */
  public final TextView titleText;

  public final TextView artistText;

  public final TextView durationText;

  public final TextView priceText;

  public final TextView tagText;

  public final TextView statusText;

  /**
   * Assigns fields by parameter position. nameText, glowBackground, view and space are not
   * assigned.
   */
  private SongItemBinding(View rootView, RoundCornerImageView coverImage, TextView nameText,
      TextView titleText, TextView artistText, TextView durationText, TextView priceText,
      View glowBackground, TextView tagText, TextView statusText, View view, Space space) {
    this.coverImage = coverImage;
    this.titleText = titleText;
    this.artistText = artistText;
    this.durationText = durationText;
    this.priceText = priceText;
    this.tagText = tagText;
    this.statusText = statusText;
  }

  /**
   * 绑定控件，缺少必需控件时抛出 NullPointerException。
   * @param rootView rootView
   * @return {@link SongItemBinding } instance.
   */
  public static SongItemBinding bind(View rootView) {
    // Updated before every lookup, so at the throw it still names the step that failed.
    int id;
    // A null at any step leaves this labelled block for the throw, and only when all eleven
    // succeed is the return reached.
    missingId: {
      id = ResourceIds.coverImage;
      RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ResourceIds.nameLabel;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.primaryText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.secondaryText;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = ResourceIds.infoText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = ResourceIds.detailText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      // Even though glowBackground is not stored, a missing ResourceIds.backgroundView still makes
      // bind throw.
      id = ResourceIds.backgroundView;
      View glowBackground = ViewBindings.findChildViewById(rootView, id);
      if (glowBackground == null) {
        break missingId;
      }

      id = ResourceIds.tagLabel;
      TextView tagText = ViewBindings.findChildViewById(rootView, id);
      if (tagText == null) {
        break missingId;
      }

      id = ResourceIds.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.bottomView;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = ResourceIds.bottomSpace;
      // Typed as Space, so a different view class at ResourceIds.bottomSpace throws
      // ClassCastException here.
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      // Positional arguments in which several are TextView, so a swap compiles but fills the wrong
      // fields.
      return new SongItemBinding(rootView, coverImage, nameText, titleText, artistText,
          durationText, priceText, glowBackground, tagText, statusText, view, space);
    }
    // Example: if ResourceIds.tagLabel is absent, the seven lookups before it succeed, and the
    // message carries tagLabel's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * 将布局加载到 parent 中，再从 parent 绑定控件。
   * @param inflater inflater
   * @param parent parent
   * @return {@link SongItemBinding } instance.
   */
  public static SongItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Null is rejected before inflation, since parent receives the layout and is the root bind
    // searches.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(LayoutIds.songItem, parent);
    // Searches parent as a whole, including views it held before this inflation.
    return bind(parent);
  }
}
