/*
 * Wraps one inflated card layout, rooted at a round-cornered constraint layout, and exposes its
 * child views as final fields. inflate builds the view tree detached and adds it to the parent
 * only when asked. It then passes the tree to bind, which looks up each required child by id. bind
 * stops at the first absent child and throws an error naming it; otherwise it builds the binding
 * through the private constructor. Callers that already hold the tree can call bind directly, and
 * the fields are set once with no other state kept.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.netease.android.cloudgame.commonui.view.MaxLineEllipsizeTextView;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.view.AvatarView;
import androidx.viewbinding.ViewBindings;

public final class AvatarCardBinding {
  private final RoundCornerConstraintLayout root;

  @NonNull
  public final View dividerView;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final View badgeView;

  @NonNull
  public final MaxLineEllipsizeTextView contentView;

  @NonNull
  public final TextView dateView;

  @NonNull
  public final TextView replyCountView;

  @NonNull
  public final TextView likeCountView;

  /**
   * Private, so instances come only from bind, after every lookup has returned non-null.
   */
  private AvatarCardBinding(@NonNull RoundCornerConstraintLayout root, @NonNull View dividerView, @NonNull View horizMiddleView,
                            @NonNull AvatarView avatarView, @NonNull TextView nameView, @NonNull View badgeView,
                            @NonNull MaxLineEllipsizeTextView contentView, @NonNull TextView dateView,
                            @NonNull TextView replyCountView, @NonNull TextView likeCountView) {
    this.root = root;
    this.dividerView = dividerView;
    this.avatarView = avatarView;
    this.nameView = nameView;
    this.badgeView = badgeView;
    this.contentView = contentView;
    this.dateView = dateView;
    this.replyCountView = replyCountView;
    this.likeCountView = likeCountView;
  }

  @NonNull
  public RoundCornerConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static AvatarCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the parent supply layout parameters without
    // adding the view yet; the add happens below only on request.
    View root = inflater.inflate(LayoutIds.avatarCard, parent, false);
    if (attachToParent) {
      // Precondition: when attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvatarCardBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id always holds the last id tried, so after a break it names the view that came back null.
    // For example, if the first four lookups succeed and badgeView is null, id still equals
    // ViewIds.badgeView and the message names that resource.
    missingId: {
      id = ViewIds.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ViewIds.middleView;
      View horizMiddleView = ViewBindings.findChildViewById(rootView, id);
      if (horizMiddleView == null) {
        break missingId;
      }

      id = ViewIds.avatarView;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ViewIds.nameView;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = ViewIds.badgeView;
      View badgeView = ViewBindings.findChildViewById(rootView, id);
      if (badgeView == null) {
        break missingId;
      }

      id = ViewIds.contentView;
      MaxLineEllipsizeTextView contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = ViewIds.dateView;
      TextView dateView = ViewBindings.findChildViewById(rootView, id);
      if (dateView == null) {
        break missingId;
      }

      id = ViewIds.replyCountView;
      TextView replyCountView = ViewBindings.findChildViewById(rootView, id);
      if (replyCountView == null) {
        break missingId;
      }

      id = ViewIds.likeCountView;
      TextView likeCountView = ViewBindings.findChildViewById(rootView, id);
      if (likeCountView == null) {
        break missingId;
      }

      // The root is cast only after all nine lookups pass, so a root of another type fails here
      // with ClassCastException rather than with the missing-view error.
      return new AvatarCardBinding((RoundCornerConstraintLayout) rootView, dividerView,
          horizMiddleView, avatarView, nameView, badgeView, contentView, dateView, replyCountView,
          likeCountView);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String name = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
