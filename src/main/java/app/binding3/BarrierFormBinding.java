/*
 * Gives typed access to the children of a form whose root must be a ConstraintLayout. bind looks
 * up ten required children by id in a fixed order, wraps four of them in their own section
 * bindings, and passes the results to the private constructor, which stores them in public final
 * fields. The first lookup that returns null ends the chain, and that view's id is turned into its
 * resource name for the thrown NullPointerException. bind must be given a view tree that is
 * already inflated, and the object never changes after construction.
 */
package app.binding3;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.ViewIds;
import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import androidx.viewbinding.ViewBindings;

public final class BarrierFormBinding {
  public final RoundCornerButton primaryRoundButton;

  /**
   * Built from the sectionOne child by RoundCornerTwoTextBinding.bind, so that child's own views
   * are processed while this binding is still being assembled.
   */
  public final RoundCornerTwoTextBinding sectionOne;

  public final RoundCornerTextPairBinding sectionTwo;

  /**
   * ConstraintImageBinding.bind casts its argument to ConstraintLayout, so the sectionThree child
   * must be one. It throws its own NullPointerException, naming its inner image id, if that image
   * is absent.
   */
  public final ConstraintImageBinding sectionThree;

  public final GroupedImageBinding sectionFour;

  public final RoundCornerButton secondaryRoundButton;

  public final TextView captionText;

  public final TextView subtitleText;

  public final TextView titleText;

  private BarrierFormBinding(ConstraintLayout rootLayout, TextView titleText, TextView subtitleText,
      RoundCornerButton primaryRoundButton, RoundCornerTwoTextBinding sectionOne,
      RoundCornerTextPairBinding sectionTwo, Barrier barrier, ConstraintImageBinding sectionThree,
      GroupedImageBinding sectionFour, TextView captionText,
      RoundCornerButton secondaryRoundButton) {
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.primaryRoundButton = primaryRoundButton;
    this.sectionOne = sectionOne;
    this.sectionTwo = sectionTwo;
    this.sectionThree = sectionThree;
    this.sectionFour = sectionFour;
    this.captionText = captionText;
    this.secondaryRoundButton = secondaryRoundButton;
  }

  /**
   * rootView must be the inflated form and a ConstraintLayout. The cast happens only after every
   * lookup succeeds, so a wrong root type shows up as ClassCastException rather than as a
   * missing-view error.
   */
  public static BarrierFormBinding bind(View rootView) {
    int id;
    id = ViewIds.formTitleText;
    // findChildViewById returns null when no child carries the id. The result takes its type from
    // the assignment, so a view of the wrong class under this id fails here with
    // ClassCastException.
    TextView titleText = ViewBindings.findChildViewById(rootView, id);
    if (titleText != null) {
      id = ViewIds.formSubtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText != null) {
        id = ViewIds.formPrimaryButton;
        RoundCornerButton primaryRoundButton = ViewBindings.findChildViewById(rootView, id);
        if (primaryRoundButton != null) {
          id = ViewIds.sectionOne;
          // Section children are fetched as plain View and handed to their child binding at once.
          // An exception from that nested bind leaves this method before the later ids are
          // checked.
          View sectionOneView = ViewBindings.findChildViewById(rootView, id);
          if (sectionOneView != null) {
            RoundCornerTwoTextBinding sectionOne = RoundCornerTwoTextBinding.bind(sectionOneView);
            id = ViewIds.sectionTwo;
            View sectionTwoView = ViewBindings.findChildViewById(rootView, id);
            if (sectionTwoView != null) {
              RoundCornerTextPairBinding sectionTwo = RoundCornerTextPairBinding.bind(sectionTwoView);
              id = ViewIds.sectionBarrier;
              // The barrier must be present for bind to succeed, like every other child looked up
              // here.
              Barrier barrier = ViewBindings.findChildViewById(rootView, id);
              if (barrier != null) {
                id = ViewIds.sectionThree;
                View sectionThreeView = ViewBindings.findChildViewById(rootView, id);
                if (sectionThreeView != null) {
                  ConstraintImageBinding sectionThree = ConstraintImageBinding.bind(sectionThreeView);
                  id = ViewIds.sectionFour;
                  View sectionFourView = ViewBindings.findChildViewById(rootView, id);
                  if (sectionFourView != null) {
                    GroupedImageBinding sectionFour = GroupedImageBinding.bind(sectionFourView);
                    id = ViewIds.formCaptionText;
                    TextView captionText = ViewBindings.findChildViewById(rootView, id);
                    if (captionText != null) {
                      id = ViewIds.formSecondaryButton;
                      RoundCornerButton secondaryRoundButton = ViewBindings.findChildViewById(rootView, id);
                      if (secondaryRoundButton != null) {
                        return new BarrierFormBinding((ConstraintLayout) rootView, titleText, subtitleText, primaryRoundButton, sectionOne, sectionTwo, barrier, sectionThree, sectionFour, captionText, secondaryRoundButton);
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
    // Example: if titleText and subtitleText are found but the primary button is not, id still
    // equals ViewIds.formPrimaryButton, so the message ends with that view's full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
