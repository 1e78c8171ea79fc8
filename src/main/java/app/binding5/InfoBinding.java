/*
 * Binds an info item layout rooted at a ConstraintLayout, exposing developer, publisher and vendor
 * text views, two dividers, an ellipsizing description and a recycler view. inflate builds the
 * tree detached, adds it to the parent on request and passes it to bind. bind looks up eight
 * children in a fixed order and throws an error naming the first missing one. When all are
 * present, it casts the root and builds the binding.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.netease.android.cloudgame.commonui.view.MaxLineEllipsizeTextView;
import androidx.viewbinding.ViewBindings;

public final class InfoBinding {
  private final ConstraintLayout root;

  /**
   * Filled from the child with ViewIds.nameText.
   */
  @NonNull
  public final TextView developerView;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final MaxLineEllipsizeTextView descriptionView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Filled from the child with ViewIds.timeView.
   */
  @NonNull
  public final TextView publisherView;

  /**
   * Filled from the child with ViewIds.countView.
   */
  @NonNull
  public final TextView vendorView;

  private InfoBinding(@NonNull ConstraintLayout root, @NonNull TextView developerView,
                      @NonNull View divider1, @NonNull View divider2,
                      @NonNull MaxLineEllipsizeTextView descriptionView, @NonNull RecyclerView recyclerView,
                      @NonNull TextView publisherView, @NonNull LinearLayout containerView,
                      @NonNull TextView vendorView) {
    this.root = root;
    this.developerView = developerView;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.descriptionView = descriptionView;
    this.recyclerView = recyclerView;
    this.publisherView = publisherView;
    this.vendorView = vendorView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static InfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only provides layout parameters; the add below depends
    // on the flag.
    View root = inflater.inflate(LayoutIds.infoItem, parent, false);
    // A true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Eight lookups run in order. If the nameText, firstDivider and secondDivider children exist
    // but descriptionView is absent, id holds ViewIds.descriptionView at the break and the message
    // names it.
    missingId: {
      id = ViewIds.nameText;
      TextView developerView = ViewBindings.findChildViewById(rootView, id);
      if (developerView == null) {
        break missingId;
      }

      id = ViewIds.firstDivider;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = ViewIds.secondDivider;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = ViewIds.descriptionView;
      // The generic lookup casts to MaxLineEllipsizeTextView at this assignment, so a plain
      // TextView under this id throws ClassCastException instead of reaching the null check.
      MaxLineEllipsizeTextView descriptionView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionView == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.timeView;
      TextView publisherView = ViewBindings.findChildViewById(rootView, id);
      if (publisherView == null) {
        break missingId;
      }

      id = ViewIds.containerView;
      LinearLayout containerView = ViewBindings.findChildViewById(rootView, id);
      if (containerView == null) {
        break missingId;
      }

      id = ViewIds.countView;
      TextView vendorView = ViewBindings.findChildViewById(rootView, id);
      if (vendorView == null) {
        break missingId;
      }

      // The root is cast only after all eight children are found; a non-ConstraintLayout root then
      // throws ClassCastException.
      return new InfoBinding((ConstraintLayout) rootView, developerView, divider1, divider2,
          descriptionView, recyclerView, publisherView, containerView, vendorView);
    }
    // Reached only by a break, so the message names the first child that was not found.
    String name = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
