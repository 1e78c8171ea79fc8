/*
 * Binds the group list page of the social tab under a ConstraintLayout root. It holds a
 * refresh/load wrapper around a RecyclerView, a tag area made of a container with an expandable
 * tag list, an expand button with a fade view, and a state container wrapped in MultiPanelBinding.
 * inflate creates the layout and delegates to bind, which resolves seven child ids in a fixed
 * order. The binding is constructed only when all seven are found, so all six view fields are
 * non-null.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.ExpandRecyclerView;
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

import app.common.MultiPanelBinding;

public final class LiveTabSocialGroupBinding {
  private final ConstraintLayout rootView;

  public final View expandBottomFade;

  public final ImageView expandBtn;

  public final RefreshLoadLayout socialGroupLoadLayout;

  public final RecyclerView socialGroupRv;

  public final ConstraintLayout socialGroupTagContainer;

  public final ExpandRecyclerView socialGroupTagList;

  public final MultiPanelBinding stateContainer;

  private LiveTabSocialGroupBinding(ConstraintLayout rootView, View expandBottomFade,
      ImageView expandBtn, RefreshLoadLayout socialGroupLoadLayout, RecyclerView socialGroupRv,
      ConstraintLayout socialGroupTagContainer, ExpandRecyclerView socialGroupTagList,
      MultiPanelBinding stateContainer) {
    this.rootView = rootView;
    this.expandBottomFade = expandBottomFade;
    this.expandBtn = expandBtn;
    this.socialGroupLoadLayout = socialGroupLoadLayout;
    this.socialGroupRv = socialGroupRv;
    this.socialGroupTagContainer = socialGroupTagContainer;
    this.socialGroupTagList = socialGroupTagList;
    this.stateContainer = stateContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LiveTabSocialGroupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching even when attachToParent is true. The view is added afterwards,
    // so a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.main_ui_live_tab_social_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LiveTabSocialGroupBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.ViewIds.expand_bottom_fade;
      View expandBottomFade = ViewBindings.findChildViewById(rootView, id);
      if (expandBottomFade == null) {
        break missingId;
      }

      // The id names differ from the field names here: social_group_expand_btn is stored as
      // expandBtn, and expand_bottom_fade as expandBottomFade. If a layout id is renamed, these
      // lookups must change with it, or bind throws with that id's name.
      id = R.ViewIds.social_group_expand_btn;
      ImageView expandBtn = ViewBindings.findChildViewById(rootView, id);
      if (expandBtn == null) {
        break missingId;
      }

      id = R.ViewIds.social_group_load_layout;
      RefreshLoadLayout socialGroupLoadLayout = ViewBindings.findChildViewById(rootView, id);
      if (socialGroupLoadLayout == null) {
        break missingId;
      }

      id = R.ViewIds.social_group_rv;
      RecyclerView socialGroupRv = ViewBindings.findChildViewById(rootView, id);
      if (socialGroupRv == null) {
        break missingId;
      }

      id = R.ViewIds.social_group_tag_container;
      ConstraintLayout socialGroupTagContainer = ViewBindings.findChildViewById(rootView, id);
      if (socialGroupTagContainer == null) {
        break missingId;
      }

      id = R.ViewIds.social_group_tag_list;
      ExpandRecyclerView socialGroupTagList = ViewBindings.findChildViewById(rootView, id);
      if (socialGroupTagList == null) {
        break missingId;
      }

      // Checked last, so if an earlier child is also missing, the earlier id is the one reported.
      // For example, with social_group_rv and state_container both absent, the message names
      // social_group_rv.
      id = R.ViewIds.state_container;
      View stateContainer = ViewBindings.findChildViewById(rootView, id);
      if (stateContainer == null) {
        break missingId;
      }
      MultiPanelBinding binding_stateContainer = MultiPanelBinding.bind(stateContainer);

      // Cast only after all seven lookups pass. A root that is not a ConstraintLayout throws
      // ClassCastException rather than the missing-view exception.
      return new LiveTabSocialGroupBinding((ConstraintLayout) rootView, expandBottomFade, expandBtn,
          socialGroupLoadLayout, socialGroupRv, socialGroupTagContainer, socialGroupTagList,
          binding_stateContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
