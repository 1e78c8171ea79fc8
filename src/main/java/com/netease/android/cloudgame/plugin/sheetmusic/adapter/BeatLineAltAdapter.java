/*
 * Same beat row as BeatLineAdapter, but each BeatItem's style selects the alternate green or blue
 * background drawables. Rows are plain Views sized 80 by 24 dp in code, one view type is used
 * throughout, and adapter positions are mapped to data indexes through the base class's
 * toDataPosition.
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

public final class BeatLineAltAdapter extends HeaderFooterRecyclerAdapter<BeatLineAltAdapter.BeatLineAltViewHolder, BeatItem> {

    public BeatLineAltAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItem(BeatLineAltViewHolder holder, int position, List<Object> payloads) {
        int itemPosition = toDataPosition(position);
        BeatStyle style = getItems().get(itemPosition).getStyle();
        // Left at 0 for any other style, which clears the view's background when passed to
        // setBackgroundResource.
        int bgId = 0;
        switch (style) {
            case GREEN:
                bgId = CountDownImageRes.GREEN_BEAT_ALT_BG;
                break;
            case BLUE:
                bgId = CountDownImageRes.BLUE_BEAT_ALT_BG;
                break;
        }
        holder.getView().setBackgroundResource(bgId);
    }

    @Override
    public BeatLineAltViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // parent is not used for inflation; the View is made directly and sized with
        // RecyclerView.LayoutParams.
        View view = new View(getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ExtFunctionsKt.dpToPx(80, view.getContext()),
                ExtFunctionsKt.dpToPx(24, view.getContext())
        ));
        return new BeatLineAltViewHolder(view);
    }

    @Override
    public int getItemType(int position) {
        // A single view type, so RecyclerView may reuse any holder for any position.
        return 0;
    }

    public static final class BeatLineAltViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        public BeatLineAltViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public final View getView() {
            return itemView;
        }
    }
}
