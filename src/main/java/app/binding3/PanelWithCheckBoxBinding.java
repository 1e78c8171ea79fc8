/*
 * Binds a panel with a checkbox row, a card area, buttons and many labels inside a root
 * ConstraintLayout. bind looks up twenty-three required children one at a time, each lookup
 * running only if the last one succeeded. It hands them all to the private constructor, which
 * stores them in public final fields and keeps the root for getRoot. The first null result ends
 * the chain, and its id becomes the resource name in the thrown NullPointerException. Many ids
 * here, such as contentFrame, primaryButton and bottomFrame, are the same constants
 * ButtonPanelBinding reads, so changing one of those ids affects both bindings.
 */
package app.binding3;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.ViewIds;
import com.netease.android.cloudgame.commonui.view.FlexibleRoundCornerConstraintLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import androidx.viewbinding.ViewBindings;

public final class PanelWithCheckBoxBinding {
  /**
   * Read from ViewIds.cardLayout. The view must be a FlexibleRoundCornerConstraintLayout, or the
   * typed lookup throws ClassCastException.
   */
  public final FlexibleRoundCornerConstraintLayout cardLayout;

  public final RoundCornerFrameLayout roundCornerFrame;

  /**
   * Must be a CheckBox under ViewIds.checkBox. Its row container is linearLayout, which is read
   * from ViewIds.checkLayout.
   */
  public final CheckBox checkBox;

  /**
   * Read from ViewIds.bottomFrame, the last id checked, so its absence is reported only when every
   * other child is present.
   */
  public final FrameLayout bottomFrameLayout;

  /**
   * Read from ViewIds.contentFrame, the first id checked. If it is missing, no other lookup runs.
   */
  public final FrameLayout frameLayout;

  public final LinearLayout linearLayout;

  /**
   * Read from ViewIds.bottomLayout, which is checked just before bottomFrame.
   */
  public final LinearLayout bottomLinearLayout;

  /**
   * primaryButton and secondaryButton are plain Button views found under the ids with the same
   * names.
   */
  public final Button primaryButton;

  public final Button secondaryButton;

  public final TextView labelText;

  public final TextView subtitleText;

  public final TextView detailText;

  /**
   * The four images come from ViewIds.iconImage, avatarImage, badgeImage and arrowImage, in that
   * lookup order.
   */
  public final ImageView iconImage;

  public final ImageView avatarImage;

  public final ImageView badgeImage;

  public final ImageView arrowImage;

  /**
   * Unlike in ButtonPanelBinding, each text field here is read from the id with its own name; for
   * example, headerText comes from ViewIds.headerText.
   */
  public final TextView headerText;

  public final TextView footerText;

  public final TextView countText;

  public final TextView timeText;

  public final TextView statusText;

  public final TextView hintText;

  public final TextView messageText;

  /**
   * Kept only for getRoot. It is the same object as the rootView passed to bind, cast to
   * ConstraintLayout.
   */
  private final ConstraintLayout rootLayout;

  private PanelWithCheckBoxBinding(ConstraintLayout rootLayout, FrameLayout frameLayout,
      Button primaryButton, Button secondaryButton, CheckBox checkBox, LinearLayout linearLayout,
      TextView labelText, FlexibleRoundCornerConstraintLayout cardLayout, TextView subtitleText,
      TextView detailText, ImageView iconImage, ImageView avatarImage, ImageView badgeImage,
      ImageView arrowImage, TextView headerText, TextView footerText, TextView countText,
      TextView timeText, TextView statusText, TextView hintText, TextView messageText,
      RoundCornerFrameLayout roundCornerFrame, LinearLayout bottomLinearLayout,
      FrameLayout bottomFrameLayout) {
    this.rootLayout = rootLayout;
    this.frameLayout = frameLayout;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.checkBox = checkBox;
    this.linearLayout = linearLayout;
    this.labelText = labelText;
    this.cardLayout = cardLayout;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.iconImage = iconImage;
    this.avatarImage = avatarImage;
    this.badgeImage = badgeImage;
    this.arrowImage = arrowImage;
    this.headerText = headerText;
    this.footerText = footerText;
    this.countText = countText;
    this.timeText = timeText;
    this.statusText = statusText;
    this.hintText = hintText;
    this.messageText = messageText;
    this.roundCornerFrame = roundCornerFrame;
    this.bottomLinearLayout = bottomLinearLayout;
    this.bottomFrameLayout = bottomFrameLayout;
  }

  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * rootView must already be inflated and must be a ConstraintLayout. That cast is the last step
   * and runs only after all twenty-three lookups succeed.
   */
  public static PanelWithCheckBoxBinding bind(View rootView) {
    int id;
    id = ViewIds.contentFrame;
    FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
    if (frameLayout != null) {
      id = ViewIds.primaryButton;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton != null) {
        id = ViewIds.secondaryButton;
        Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
        if (secondaryButton != null) {
          id = ViewIds.checkBox;
          CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
          if (checkBox != null) {
            id = ViewIds.checkLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout != null) {
              id = ViewIds.labelText;
              TextView labelText = ViewBindings.findChildViewById(rootView, id);
              if (labelText != null) {
                id = ViewIds.cardLayout;
                // The lookup is generic, so the declared type of each variable decides which class
                // the child is expected to have.
                FlexibleRoundCornerConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
                if (cardLayout != null) {
                  id = ViewIds.subtitleText;
                  TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                  if (subtitleText != null) {
                    id = ViewIds.detailText;
                    TextView detailText = ViewBindings.findChildViewById(rootView, id);
                    if (detailText != null) {
                      id = ViewIds.iconImage;
                      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
                      if (iconImage != null) {
                        id = ViewIds.avatarImage;
                        ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
                        if (avatarImage != null) {
                          id = ViewIds.badgeImage;
                          ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
                          if (badgeImage != null) {
                            id = ViewIds.arrowImage;
                            ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
                            if (arrowImage != null) {
                              id = ViewIds.headerText;
                              TextView headerText = ViewBindings.findChildViewById(rootView, id);
                              if (headerText != null) {
                                id = ViewIds.footerText;
                                TextView footerText = ViewBindings.findChildViewById(rootView, id);
                                if (footerText != null) {
                                  id = ViewIds.countText;
                                  TextView countText = ViewBindings.findChildViewById(rootView, id);
                                  if (countText != null) {
                                    id = ViewIds.timeText;
                                    TextView timeText = ViewBindings.findChildViewById(rootView, id);
                                    if (timeText != null) {
                                      id = ViewIds.statusText;
                                      TextView statusText = ViewBindings.findChildViewById(rootView, id);
                                      if (statusText != null) {
                                        id = ViewIds.hintText;
                                        TextView hintText = ViewBindings.findChildViewById(rootView, id);
                                        if (hintText != null) {
                                          id = ViewIds.messageText;
                                          TextView messageText = ViewBindings.findChildViewById(rootView, id);
                                          if (messageText != null) {
                                            id = ViewIds.roundCornerFrame;
                                            RoundCornerFrameLayout roundCornerFrame = ViewBindings.findChildViewById(rootView, id);
                                            if (roundCornerFrame != null) {
                                              id = ViewIds.bottomLayout;
                                              LinearLayout bottomLinearLayout = ViewBindings.findChildViewById(rootView, id);
                                              if (bottomLinearLayout != null) {
                                                id = ViewIds.bottomFrame;
                                                FrameLayout bottomFrameLayout = ViewBindings.findChildViewById(rootView, id);
                                                if (bottomFrameLayout != null) {
                                                  // The constructor arguments follow the lookup order,
                                                  // not the field order, so both lists must be kept
                                                  // aligned when a view is added.
                                                  return new PanelWithCheckBoxBinding((ConstraintLayout) rootView, frameLayout, primaryButton, secondaryButton, checkBox, linearLayout, labelText, cardLayout, subtitleText, detailText, iconImage, avatarImage, badgeImage, arrowImage, headerText, footerText, countText, timeText, statusText, hintText, messageText, roundCornerFrame, bottomLinearLayout, bottomFrameLayout);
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
    // Example: if everything up to statusText exists but ViewIds.hintText is absent, id was last
    // set to ViewIds.hintText. The message names that resource, and later ids such as messageText
    // are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
