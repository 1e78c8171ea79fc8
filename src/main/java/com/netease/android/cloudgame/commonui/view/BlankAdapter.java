package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Data items render as bare, empty Views, so only header and footer views show content.
 */
public final class BlankAdapter extends HeaderFooterRecyclerAdapter<BlankAdapter.BlankViewHolder, Object> {

    public BlankAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Create {@link RecyclerView.ViewHolder} instance(must be a
     * subclass of {@link RecyclerView.ViewHolder}).
     *
     * @param parent parent viewgroup to provide LayoutParams
     * @return view holder
     */
    @NonNull
    @Override
    public BlankViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType) {
        return new BlankViewHolder();
    }

    /**
     * Bind data with view holder.
     *
     * @param viewHolder view holder
     * @param position   position
     */
    @Override
    public void onBindItem(@NonNull BlankViewHolder viewHolder, int position, List<Object> payloads) {
        // Do nothing
    }

    /**
     * Get view type of the position.
     *
     * @param position position
     */
    @Override
    public int getItemType(int position) {
        // One type for every item; header and footer types are their views' hashCode in the base
        // class.
        return 0;
    }

    /**
     * Inner, non-static class because the holder needs the outer adapter's context.
     */
    public final class BlankViewHolder extends RecyclerView.ViewHolder {
        public BlankViewHolder() {
            super(new View(getContext()));
        }
    }
}
