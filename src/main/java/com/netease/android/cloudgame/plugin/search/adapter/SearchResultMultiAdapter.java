/*
 * Feeds mixed search results into one RecyclerView list, picking a per-kind delegate for each row.
 * getItemType maps each result's runtime class to a ViewType ordinal. The delegates registered in
 * the constructor, one per kind besides UNKNOWN, build and bind the rows. insertResult adds a
 * result at a requested place while keeping the index within the list's upper bound.
 */
package com.netease.android.cloudgame.plugin.search.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.api.search.model.SearchResultResponse;
import com.netease.android.cloudgame.commonui.adapter.TypeDelegateAdapter;

import kotlin.ranges.RangesKt;

import searchresources.R_id;

public final class SearchResultMultiAdapter extends TypeDelegateAdapter<RecyclerView.ViewHolder, SearchResultResponse.SearchResult> {

    /**
     * Holds the title, nested list and 'more' button found by id in an inflated section view; the
     * fields are set once in the constructor.
     */
    public static final class SearchResultViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        private final RecyclerView recyclerView;

        private final View moreButton;

        public final View getMoreButton() {
            return moreButton;
        }

        public final RecyclerView getRecyclerView() {
            return recyclerView;
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public SearchResultViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R_id.search_result_title);
            recyclerView = (RecyclerView) view.findViewById(R_id.search_result_list);
            moreButton = view.findViewById(R_id.search_result_more);
        }

    }

    /**
     * Ordinals serve as the item type ints, so UNKNOWN is 0 and the order of the constants fixes
     * every other number.
     */
    public enum ViewType {
        UNKNOWN,
        GAME,
        ROOM,
        USER,
        GROUP,
        BROADCAST,
        GY_MUSIC_SHEET,
        ACTIVITY,
        SHARE_STORAGE,
    }

    public SearchResultMultiAdapter(Context context) {
        super(context);
        // Eight delegates, matching the eight ViewType constants other than UNKNOWN.
        addDelegate(new SearchResultGameDelegate());
        addDelegate(new SearchResultRoomDelegate());
        addDelegate(new SearchResultUserDelegate());
        addDelegate(new SearchResultGroupDelegate());
        addDelegate(new SearchResultBroadcastDelegate());
        addDelegate(new SearchResultSheetMusicDelegate());
        addDelegate(new SearchResultActivityDelegate());
        addDelegate(new SearchResultShareStorageDelegate());
    }

    // 插入搜索结果项
    public final void insertResult(int pos, SearchResultResponse.SearchResult result) {
        // Clamps only the upper end: with 3 items a pos of 10 inserts at 3, which appends; a
        // negative pos is passed through unchanged.
        int p = RangesKt.coerceAtMost(pos, getItems().size());
        getItems().add(p, result);
        _notifyItemInserted(p);
    }

    @Override
    public int getItemType(int position) {
        // The adapter position goes through toDataPosition before it indexes the items list.
        SearchResultResponse.SearchResult result = getItems().get(toDataPosition(position));
        // Classes are tested in this order and the first match wins; a result of any other class
        // gets UNKNOWN, ordinal 0.
        return result instanceof SearchResultResponse.GameResult ? ViewType.GAME.ordinal()
                : result instanceof SearchResultResponse.RoomResult ? ViewType.ROOM.ordinal()
                : result instanceof SearchResultResponse.UserResult ? ViewType.USER.ordinal()
                : result instanceof SearchResultResponse.GroupResult ? ViewType.GROUP.ordinal()
                : result instanceof SearchResultResponse.BroadcastResult ? ViewType.BROADCAST.ordinal()
                : result instanceof SearchResultResponse.SheetMusicResult ? ViewType.GY_MUSIC_SHEET.ordinal()
                : result instanceof SearchResultResponse.ActivitiesResult ? ViewType.ACTIVITY.ordinal()
                : result instanceof SearchResultResponse.ShareStorageResult ? ViewType.SHARE_STORAGE.ordinal()
                : ViewType.UNKNOWN.ordinal();
    }

}
