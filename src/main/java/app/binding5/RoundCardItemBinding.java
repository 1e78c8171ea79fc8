/*
 * Binds the views of a rounded card item whose root is a RoundCornerConstraintLayout. inflate
 * creates LayoutIds.layoutRoundCardItem detached, adds it to parent when asked, then passes it to
 * bind. bind requires seven child views, checked one at a time in the written order. It throws a
 * NullPointerException carrying the resource name of the first absent view, and calls the
 * constructor only after all seven are found.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import app.ids.LayoutIds;
import app.ids.ViewIds;

public final class RoundCardItemBinding {
  private final RoundCornerConstraintLayout rootView;

  public final ImageView cardIcon;

  public final TextView cardTitle;

  /**
   * Typed as plain View, so the divider lookup accepts any kind of view under its id.
   */
  public final View roundcardDivider;

  public final TextView roundcardSubtitle;

  public final TextView voteTag;

  private RoundCardItemBinding(RoundCornerConstraintLayout rootView, ImageView cardIcon,
      TextView cardTitle, ConstraintLayout cardContent, ImageView extraIcon,
      View roundcardDivider, TextView roundcardSubtitle, TextView voteTag) {
    this.rootView = rootView;
    this.cardIcon = cardIcon;
    this.cardTitle = cardTitle;
    this.roundcardDivider = roundcardDivider;
    this.roundcardSubtitle = roundcardSubtitle;
    this.voteTag = voteTag;
  }

  public RoundCornerConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachToParent false and adding the view afterwards gives the same tree as
   * attaching directly, while still letting parent supply layout parameters.
   */
  public static RoundCardItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layoutRoundCardItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, a layout with every view but the vote tag passes six lookups and then fails on
   * viewIdVoteTag, the last id checked.
   */
  public static RoundCardItemBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.viewIdCardIcon;
      ImageView cardIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cardIcon == null) {
        break missingId;
      }

      id = ViewIds.viewIdCardTitle;
      TextView cardTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      id = ViewIds.viewIdCardContent;
      ConstraintLayout cardContent = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = ViewIds.viewIdCardExtraIcon;
      ImageView extraIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (extraIcon == null) {
        break missingId;
      }

      id = ViewIds.viewIdCardDivider;
      View roundcardDivider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (roundcardDivider == null) {
        break missingId;
      }

      id = ViewIds.viewIdCardSubtitle;
      TextView roundcardSubtitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (roundcardSubtitle == null) {
        break missingId;
      }

      id = ViewIds.viewIdVoteTag;
      TextView voteTag = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (voteTag == null) {
        break missingId;
      }

      // A root that is not a RoundCornerConstraintLayout passes every lookup and fails only at
      // this cast.
      return new RoundCardItemBinding((RoundCornerConstraintLayout) rootView, cardIcon,
          cardTitle, cardContent, extraIcon, roundcardDivider, roundcardSubtitle, voteTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
