/*
 * Binds a live game list item whose views are merged into a parent the caller supplies. inflate
 * inflates live_game_list_item straight into that parent and then binds against the parent itself,
 * so the lookups search the parent's children. bind finds the title, icon, divider, list, count
 * and group views in that order, and throws a NullPointerException naming the first missing ID.
 * The binding keeps no root reference, so callers hold on to the parent themselves.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.ParentGroup;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

import androidx.viewbinding.ViewBindings;

import java.util.Objects;

public final class LiveGameListItemBinding {

  public final TextView titleView;
  public final ImageView iconView;
  public final View dividerView;
  public final RecyclerView listView;
  public final TextView countView;
  public final ParentGroup groupView;

  private LiveGameListItemBinding(View rootView, TextView titleView, ImageView iconView,
                                  View dividerView, RecyclerView listView, TextView countView,
                                  ParentGroup groupView) {
    this.titleView = titleView;
    this.iconView = iconView;
    this.dividerView = dividerView;
    this.listView = listView;
    this.countView = countView;
    this.groupView = groupView;
  }

  public static LiveGameListItemBinding bind(View rootView) {
    int id;
    // id tracks the current lookup, so the message after a break names one view, the first in this
    // order that was not found, even if later views are missing too.
    missingId: {
      id = LiveGameResIds.list_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = LiveGameResIds.list_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = LiveGameResIds.list_divider;
      // The divider is looked up as a plain View, so a view of any class under this ID passes.
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = LiveGameResIds.list_recycler;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = LiveGameResIds.list_count;
      TextView countView = ViewBindings.findChildViewById(rootView, id);
      if (countView == null) {
        break missingId;
      }

      id = LiveGameResIds.list_group;
      // ParentGroup comes from the shared common UI views; like the others, it must be present or
      // the whole bind fails.
      ParentGroup groupView = ViewBindings.findChildViewById(rootView, id);
      if (groupView == null) {
        break missingId;
      }

      return new LiveGameListItemBinding(rootView, titleView, iconView, dividerView, listView,
          countView, groupView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static LiveGameListItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // A null parent is rejected up front with the message "parent", because inflate attaches into
    // it and bind then searches it.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(LiveGameLayouts.live_game_list_item, parent);
    return bind(parent);
  }
}
