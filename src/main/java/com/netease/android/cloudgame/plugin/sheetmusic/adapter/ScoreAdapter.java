/*
 * Adapter for the score history list: each ScoreHistoryItem is handed to a
 * SheetMusicScoreItemView, which renders it through bindMusicScore. Item views are built in code
 * and share one view type, so any holder can show any entry.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.adapter;

import model.ScoreHistoryItem;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicScoreItemView;

import java.util.List;

/**
 * 评分列表适配器
 */
public final class ScoreAdapter extends HeaderFooterRecyclerAdapter<ScoreAdapter.ScoreViewHolder, ScoreHistoryItem> {

    public ScoreAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemType(int i) {
        return 0;
    }

    @Override
    public void onBindItem(ScoreViewHolder holder, int position, List<Object> payloads) {
        // Converts the adapter position to an index in getItems before the lookup, as the base
        // class may offset data rows.
        int itemPosition = toDataPosition(position);
        ScoreHistoryItem item = getItems().get(itemPosition);
        holder.getItemView().bindMusicScore(item);
    }

    @Override
    public ScoreViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // Built with null attributes and a default style of 0, the standard form of the View
        // constructor for code-only views.
        return new ScoreViewHolder(new SheetMusicScoreItemView(getContext(), null, 0));
    }

    public static final class ScoreViewHolder extends RecyclerView.ViewHolder {
        private final SheetMusicScoreItemView itemView;

        public ScoreViewHolder(SheetMusicScoreItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public final SheetMusicScoreItemView getItemView() {
            return itemView;
        }
    }
}
