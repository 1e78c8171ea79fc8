/*
 * RecyclerView adapter that shows wardrobe images with an outlined caption and copies each item's
 * isSelected flag onto the row view's selected state. The flag is applied when a row is bound and
 * again when it is attached to the window, so a row that is attached again shows the current flag.
 * A bind with a payload skips reloading the image and only refreshes the selection and the
 * caption.
 */
package com.netease.android.cloudgame.plugin.wardrobe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.api.wardrobe.model.WardrobeImage;
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter;
import com.netease.android.cloudgame.commonui.view.StrokeBorderTextView;
import com.netease.android.cloudgame.image.ImageLoader;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.List;

import app.wardrobe2.LayoutRes;
import app.wardrobe2.WardrobeResIds;

public final class WardrobeImageAdapter extends HeaderFooterRecyclerAdapter<WardrobeImageAdapter.ImageViewHolder, WardrobeImage> {

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        private final StrokeBorderTextView descView;
        private final ImageView imageView;

        /**
         * Looks up both views once per holder and gives the caption a 2 dp stroke in a fixed dark
         * color, so binding only has to set text.
         */
        public ImageViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(WardrobeResIds.image);
            StrokeBorderTextView strokeBorderTextView = (StrokeBorderTextView) view.findViewById(WardrobeResIds.desc);
            strokeBorderTextView.setStrokeBorderWidth(ExtFunctionsKt.dpToPx(2, null));
            strokeBorderTextView.setStrokeBorderColor(Color.parseColor("#170D2F"));
            this.descView = strokeBorderTextView;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final StrokeBorderTextView getDescView() {
            return this.descView;
        }
    }

    public WardrobeImageAdapter(Context context) {
        super(context);
    }

    public final List<WardrobeImage> getImageList() {
        return getItems();
    }

    @Override // com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        // Header and footer positions have no item behind them, so only data rows are read, and
        // the position is mapped through toDataPosition before indexing.
        int position = viewHolder.getLayoutPosition();
        if (!isHeaderPosition(position) && !isFooterPosition(position)) {
            viewHolder.itemView.setSelected(((WardrobeImage) getItems().get(toDataPosition(position))).isSelected());
        }
    }

    @Override // com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
    public int getItemType(int i) {
        return LayoutRes.imageItem;
    }

    @Override
    public void onBindItem(ImageViewHolder holder, int i, List<Object> payloads) {
        boolean hasPayloads = true;
        WardrobeImage wardrobeImage = (WardrobeImage) getItems().get(toDataPosition(i));
        if (payloads == null || payloads.isEmpty()) {
            hasPayloads = false;
        }
        if (!hasPayloads) {
            ImageLoader.glideLoader.displayUrl(getContext(), holder.getImageView(), wardrobeImage.getImageUrl());
        }
        holder.itemView.setSelected(wardrobeImage.isSelected());
        TextView descView = holder.getDescView();
        String desc = wardrobeImage.getDesc();
        // A null description becomes an empty string, so a recycled row does not keep the caption
        // of the item it showed before.
        descView.setText(desc == null ? "" : desc);
    }

    @Override
    public ImageViewHolder onCreateItemHolder(ViewGroup viewGroup, int i) {
        // Inflates the same layout id that getItemType returns and ignores the view type argument.
        return new ImageViewHolder(LayoutInflater.from(getContext()).inflate(LayoutRes.imageItem, viewGroup, false));
    }

    /**
     * Passes the flag straight to setLoopAdapter of the base adapter.
     */
    public final void setCheckable(boolean checkable) {
        setLoopAdapter(checkable);
    }
}
