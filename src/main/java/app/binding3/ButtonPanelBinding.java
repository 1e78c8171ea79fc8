/*
 * Binds a button panel laid out in a ConstraintLayout. bind fetches thirteen required children by
 * id, one after another, and the private constructor copies them into public final fields for
 * callers to use directly. Each lookup runs only when all earlier ones returned a view, so the
 * reported error names the first absent id in that order. Several field names differ from the ids
 * they are read from, so map a field to the layout through bind rather than by its name.
 */
package app.binding3;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.ViewIds;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import androidx.viewbinding.ViewBindings;

public final class ButtonPanelBinding {
  /**
   * Read from ViewIds.roundCornerFrame. It must be a RoundCornerFrameLayout, because the lookup
   * result is cast to the field's type.
   */
  public final RoundCornerFrameLayout roundCornerFrame;

  /**
   * Despite its name, this is taken from the child with id ViewIds.contentFrame, not from the root
   * itself.
   */
  public final FrameLayout rootFrameLayout;

  public final FrameLayout footerFrameLayout;

  public final Button positiveButton;

  public final Button negativeButton;

  /**
   * headerText holds the view with id ViewIds.topText, while footerText below holds the view with
   * id ViewIds.headerText.
   */
  public final TextView headerText;

  public final TextView bodyText;

  public final TextView footerText;

  /**
   * captionText, hintText, noteText and extraText come from ViewIds.infoText, statusText, hintText
   * and messageText respectively. For example, the hintText field holds the statusText view.
   */
  public final TextView captionText;

  public final TextView hintText;

  public final TextView noteText;

  public final TextView extraText;

  /**
   * Read from ViewIds.badgeImage.
   */
  public final ImageView iconImage;

  private ButtonPanelBinding(ConstraintLayout rootLayout, FrameLayout rootFrameLayout,
      Button positiveButton, Button negativeButton, ImageView iconImage, TextView headerText,
      TextView bodyText, TextView footerText, TextView captionText, TextView hintText,
      TextView noteText, TextView extraText, RoundCornerFrameLayout roundCornerFrame,
      FrameLayout footerFrameLayout) {
    this.rootFrameLayout = rootFrameLayout;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.iconImage = iconImage;
    this.headerText = headerText;
    this.bodyText = bodyText;
    this.footerText = footerText;
    this.captionText = captionText;
    this.hintText = hintText;
    this.noteText = noteText;
    this.extraText = extraText;
    this.roundCornerFrame = roundCornerFrame;
    this.footerFrameLayout = footerFrameLayout;
  }

  /**
   * rootView must be a ConstraintLayout. The cast checks this only once all thirteen children have
   * been found.
   */
  public static ButtonPanelBinding bind(View rootView) {
    int id;
    id = ViewIds.contentFrame;
    FrameLayout rootFrameLayout = ViewBindings.findChildViewById(rootView, id);
    if (rootFrameLayout != null) {
      id = ViewIds.primaryButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton != null) {
        id = ViewIds.secondaryButton;
        Button negativeButton = ViewBindings.findChildViewById(rootView, id);
        if (negativeButton != null) {
          id = ViewIds.badgeImage;
          ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
          if (iconImage != null) {
            id = ViewIds.topText;
            TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText != null) {
              id = ViewIds.bodyText;
              TextView bodyText = ViewBindings.findChildViewById(rootView, id);
              if (bodyText != null) {
                id = ViewIds.headerText;
                TextView footerText = ViewBindings.findChildViewById(rootView, id);
                if (footerText != null) {
                  id = ViewIds.infoText;
                  TextView captionText = ViewBindings.findChildViewById(rootView, id);
                  if (captionText != null) {
                    id = ViewIds.statusText;
                    TextView hintText = ViewBindings.findChildViewById(rootView, id);
                    if (hintText != null) {
                      id = ViewIds.hintText;
                      TextView noteText = ViewBindings.findChildViewById(rootView, id);
                      if (noteText != null) {
                        id = ViewIds.messageText;
                        TextView extraText = ViewBindings.findChildViewById(rootView, id);
                        if (extraText != null) {
                          id = ViewIds.roundCornerFrame;
                          RoundCornerFrameLayout roundCornerFrame = ViewBindings.findChildViewById(rootView, id);
                          if (roundCornerFrame != null) {
                            id = ViewIds.bottomFrame;
                            FrameLayout footerFrameLayout = ViewBindings.findChildViewById(rootView, id);
                            if (footerFrameLayout != null) {
                              return new ButtonPanelBinding((ConstraintLayout) rootView, rootFrameLayout, positiveButton, negativeButton, iconImage, headerText, bodyText, footerText, captionText, hintText, noteText, extraText, roundCornerFrame, footerFrameLayout);
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // id holds the first required view that was not found
    String missingId = rootView.getResources().getResourceName(id);
    // Reached after any null lookup. id is set just before each lookup, so if ViewIds.bodyText is
    // missing, the message names that resource and the remaining seven ids are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
