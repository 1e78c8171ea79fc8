/*
 * Binds the panel layout, a ConstraintLayout root with twenty-five required children: buttons,
 * text views, images, two barriers, two rounded-corner containers and two nested constraint
 * layouts. inflate creates the tree from LayoutRes.panel, optionally adds it to the parent and
 * hands it to bind. bind looks up every child by id in constructor order, stops at the first one
 * absent and throws a NullPointerException carrying that view's resource name, so a returned
 * binding has every public field non-null. The two barriers are required by bind but not kept; all
 * other children become public fields.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

public final class PanelBinding {
  /**
   * Root returned by getRoot; it is the rootView passed to bind, cast to ConstraintLayout only
   * after every child has been found.
   */
  private final ConstraintLayout root;

  public final Button firstButton;

  public final TextView titleText;

  public final ImageView iconImage;

  /**
   * cardLayout and bannerLayout are typed as RoundCornerConstraintLayout, so the layout must
   * declare those ids on views of that class or a subclass; the generic result of
   * findChildViewById is cast on assignment in bind and throws ClassCastException otherwise.
   */
  public final RoundCornerConstraintLayout cardLayout;

  public final TextView subtitleText;

  public final ImageView avatarImage;

  public final RoundCornerConstraintLayout bannerLayout;

  public final Button positiveButton;

  public final Button negativeButton;

  public final Button neutralButton;

  public final TextView valueText;

  public final TextView labelText;

  public final ImageView badgeImage;

  public final ImageView arrowImage;

  public final TextView detailText;

  public final TextView hintText;

  /**
   * Nested constraint layouts found by id under the root; they are separate objects from root even
   * though they share its type.
   */
  public final ConstraintLayout contentLayout;

  public final ConstraintLayout footerLayout;

  public final TextView timeText;

  public final TextView dateText;

  public final TextView countText;

  public final TextView statusText;

  public final ImageView closeImage;

  /**
   * Parameter order matches the lookup order in bind, which is also the order in which a missing
   * view is detected.
   */
  private PanelBinding(
      ConstraintLayout root,
      Button firstButton,
      Barrier startBarrier,
      Barrier endBarrier,
      TextView titleText,
      ImageView iconImage,
      RoundCornerConstraintLayout cardLayout,
      TextView subtitleText,
      ImageView avatarImage,
      RoundCornerConstraintLayout bannerLayout,
      Button positiveButton,
      Button negativeButton,
      Button neutralButton,
      TextView valueText,
      TextView labelText,
      ImageView badgeImage,
      ImageView arrowImage,
      TextView detailText,
      TextView hintText,
      ConstraintLayout contentLayout,
      ConstraintLayout footerLayout,
      TextView timeText,
      TextView dateText,
      TextView countText,
      TextView statusText,
      ImageView closeImage) {
    this.root = root;
    this.firstButton = firstButton;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.cardLayout = cardLayout;
    this.subtitleText = subtitleText;
    this.avatarImage = avatarImage;
    this.bannerLayout = bannerLayout;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.neutralButton = neutralButton;
    this.valueText = valueText;
    this.labelText = labelText;
    this.badgeImage = badgeImage;
    this.arrowImage = arrowImage;
    this.detailText = detailText;
    this.hintText = hintText;
    this.contentLayout = contentLayout;
    this.footerLayout = footerLayout;
    this.timeText = timeText;
    this.dateText = dateText;
    this.countText = countText;
    this.statusText = statusText;
    this.closeImage = closeImage;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static PanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // As in the other bindings, parent only contributes layout params during inflation; attaching
    // happens through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutRes.panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PanelBinding bind(View rootView) {
    int id;
    // Lookups run in a fixed order, and only the first absent view is reported. For example, if
    // both the hint text and the close image are missing, id is panel_hint_text at the break, the
    // message names that entry, and the close image is never searched.
    missingId: {
      id = ViewIds.panel_first_button;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      // Barriers place themselves relative to the views they reference and are not returned to
      // callers; they are looked up only so that a layout without either one fails here.
      id = ViewIds.panel_start_barrier;
      Barrier startBarrier = ViewBindings.findChildViewById(rootView, id);
      if (startBarrier == null) {
        break missingId;
      }

      id = ViewIds.panel_end_barrier;
      Barrier endBarrier = ViewBindings.findChildViewById(rootView, id);
      if (endBarrier == null) {
        break missingId;
      }

      id = ViewIds.panel_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.panel_icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.panel_card_layout;
      RoundCornerConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = ViewIds.panel_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.panel_avatar_image;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ViewIds.panel_banner_layout;
      RoundCornerConstraintLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = ViewIds.panel_positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = ViewIds.panel_negative_button;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = ViewIds.panel_neutral_button;
      Button neutralButton = ViewBindings.findChildViewById(rootView, id);
      if (neutralButton == null) {
        break missingId;
      }

      id = ViewIds.panel_value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ViewIds.panel_label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ViewIds.panel_badge_image;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = ViewIds.panel_arrow_image;
      ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = ViewIds.panel_detail_text;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ViewIds.panel_hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ViewIds.panel_content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.panel_footer_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ViewIds.panel_time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ViewIds.panel_date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ViewIds.panel_count_text;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = ViewIds.panel_status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ViewIds.panel_close_image;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens after all twenty-five lookups, so a wrong root type
      // surfaces as ClassCastException only when no child is missing.
      return new PanelBinding((ConstraintLayout) rootView, firstButton, startBarrier, endBarrier,
          titleText, iconImage, cardLayout, subtitleText, avatarImage, bannerLayout, positiveButton,
          negativeButton, neutralButton, valueText, labelText, badgeImage, arrowImage, detailText,
          hintText, contentLayout, footerLayout, timeText, dateText, countText, statusText,
          closeImage);
    }
    // getResourceName gives the full package:type/entry name of the failing id, and the message is
    // the fixed prefix followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
