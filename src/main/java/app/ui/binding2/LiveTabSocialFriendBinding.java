/*
 * Binds the friend list page of the social tab: a refresh/load wrapper, a RecyclerView, and a
 * state container wrapped by a MultiPanelBinding. Only the three-argument inflate exists, so
 * callers must name the parent and say whether to attach. bind then resolves the children in a
 * fixed order and fails on the first absent one.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

import app.common.MultiPanelBinding;

public final class LiveTabSocialFriendBinding {
  private final ConstraintLayout rootView;

  public final RefreshLoadLayout socialFriendLoadLayout;

  public final RecyclerView socialFriendRv;

  public final MultiPanelBinding stateContainer;

  private LiveTabSocialFriendBinding(ConstraintLayout rootView,
      RefreshLoadLayout socialFriendLoadLayout, RecyclerView socialFriendRv,
      MultiPanelBinding stateContainer) {
    this.rootView = rootView;
    this.socialFriendLoadLayout = socialFriendLoadLayout;
    this.socialFriendRv = socialFriendRv;
    this.stateContainer = stateContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LiveTabSocialFriendBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached. When attachToParent is true the view is added with
    // addView afterwards, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.main_ui_live_tab_social_friend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LiveTabSocialFriendBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.ViewIds.social_friend_load_layout;
      RefreshLoadLayout socialFriendLoadLayout = ViewBindings.findChildViewById(rootView, id);
      if (socialFriendLoadLayout == null) {
        break missingId;
      }

      id = R.ViewIds.social_friend_rv;
      RecyclerView socialFriendRv = ViewBindings.findChildViewById(rootView, id);
      if (socialFriendRv == null) {
        break missingId;
      }

      id = R.ViewIds.state_container;
      View stateContainer = ViewBindings.findChildViewById(rootView, id);
      if (stateContainer == null) {
        break missingId;
      }
      // The state container is exposed only through its nested binding; the field holds the
      // MultiPanelBinding, not the raw View.
      MultiPanelBinding binding_stateContainer = MultiPanelBinding.bind(stateContainer);

      return new LiveTabSocialFriendBinding((ConstraintLayout) rootView, socialFriendLoadLayout,
          socialFriendRv, binding_stateContainer);
    }
    // Reached only through a break. Resolving the name needs rootView's Resources, and the result
    // is thrown as a NullPointerException rather than returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
