/*
 * Recycler adapter that draws each BeatItem as a bare 80 by 24 dp View whose only content is a
 * background drawable picked from the item's BeatStyle. Holders are built in code without
 * inflation, and every row has the same view type, so any holder can be rebound to any beat.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import model.BeatItem;
import com.netease.android.cloudgame.api.sheetmusic.model.BeatStyle;
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.List;

import sheetmusic.CountDownImageRes;

public final class BeatLineAdapter extends HeaderFooterRecyclerAdapter<BeatLineAdapter.BeatLineViewHolder, BeatItem> {

    public BeatLineAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItem(BeatLineViewHolder holder, int position, List<Object> payloads) {
        // Turns the adapter position into an index in getItems, since the base class may place
        // rows ahead of the data.
        int itemPosition = toDataPosition(position);
        BeatStyle style = getItems().get(itemPosition).getStyle();
        // Stays 0 for any style besides GREEN and BLUE; setBackgroundResource(0) then removes the
        // background.
        int bgId = 0;
        switch (style) {
            case GREEN:
                bgId = CountDownImageRes.GREEN_BEAT_BG;
                break;
            case BLUE:
                bgId = CountDownImageRes.BLUE_BEAT_BG;
                break;
        }
        holder.getView().setBackgroundResource(bgId);
    }

    @Override
    public BeatLineViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View view = new View(getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ExtFunctionsKt.dpToPx(80, view.getContext()),
                ExtFunctionsKt.dpToPx(24, view.getContext())));
        return new BeatLineViewHolder(view);
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    public static final class BeatLineViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows the base ViewHolder's itemView with the same object.
         */
        private final View itemView;

        public BeatLineViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public final View getView() {
            return itemView;
        }
    }
}
