/*
 * Binds the sheet music screen layout. bind looks up ten views by id in a fixed order and throws a
 * NullPointerException naming the first missing id. inflate attaches the layout to a non-null
 * parent and binds that parent. Eight views, including the SheetMusicView, are kept in public
 * final fields, while captionText and the Space are only checked for presence.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.plugin.sheetmusic.view.AlphaGradientImageView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicView;

import java.util.Objects;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

/**
 * 曲谱界面布局的视图绑定。
 */
public final class SheetMusicBinding {
  /**
   * Comes from ResourceIds.coverImage, which must hold an AlphaGradientImageView, or the typed
   * lookup throws ClassCastException.
   */
  public final AlphaGradientImageView gradientImage;

  public final ImageView image;

  public final TextView titleText;

  /**
   * Holds the view at ResourceIds.infoText. labelText holds ResourceIds.descriptionText, and
   * countText holds ResourceIds.countLabel.
   */
  public final AppCompatTextView subtitleText;

  public final TextView labelText;

  public final TextView timeText;

  public final TextView countText;

  /**
   * 曲谱视图。
   */
  public final SheetMusicView sheetMusicView;

  /**
   * The parameter order mirrors the call in bind, with captionText between titleText and
   * subtitleText. Adding a view means updating both places in the same position.
   */
  private SheetMusicBinding(View rootView, AlphaGradientImageView gradientImage,
      ImageView image, TextView titleText, TextView captionText,
      AppCompatTextView subtitleText, TextView labelText, TextView timeText, TextView countText,
      Space space, SheetMusicView sheetMusicView) {
    this.gradientImage = gradientImage;
    this.image = image;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.labelText = labelText;
    this.timeText = timeText;
    this.countText = countText;
    this.sheetMusicView = sheetMusicView;
  }

  /**
   * 绑定控件，缺少必需控件时抛出 NullPointerException。
   * @param rootView rootView
   * @return {@link SheetMusicBinding } instance.
   */
  public static SheetMusicBinding bind(View rootView) {
    // Set before each lookup, so after a break it identifies the view that was not found.
    int id;
    // Any null lookup breaks out of this block to the throw, and only a full pass reaches the
    // return.
    missingId: {
      id = ResourceIds.coverImage;
      AlphaGradientImageView gradientImage = ViewBindings.findChildViewById(rootView, id);
      if (gradientImage == null) {
        break missingId;
      }

      id = ResourceIds.iconImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.captionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ResourceIds.infoText;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.descriptionText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ResourceIds.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.countLabel;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = ResourceIds.contentSpace;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      // Looked up last, so any earlier missing view is reported first even if this one is absent
      // too.
      id = ResourceIds.sheetMusicView;
      SheetMusicView sheetMusicView = ViewBindings.findChildViewById(rootView, id);
      if (sheetMusicView == null) {
        break missingId;
      }

      return new SheetMusicBinding(rootView, gradientImage, image, titleText, captionText,
          subtitleText, labelText, timeText, countText, space, sheetMusicView);
    }
    // Example: if ResourceIds.captionText is missing, the first three lookups succeed, id equals
    // captionText here, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * 将布局加载到 parent 中，再从 parent 绑定控件。
   * @param inflater inflater
   * @param parent parent
   * @return {@link SheetMusicBinding } instance.
   */
  public static SheetMusicBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Checked before inflation because the layout is attached to parent and bind searches it.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(LayoutIds.sheetMusic, parent);
    // bind searches parent as a whole, including any views it held before this inflation.
    return bind(parent);
  }
}
