/*
 * RecyclerView adapter for wardrobe decorations that changes the selection on each tap and
 * publishes the selected items through LiveData. A tap reaches DecorationViewHolder.onClick. It
 * clears the first selected item and selects the tapped one unless that same item was the one just
 * cleared. It then notifies both rows with a TRUE payload and rebuilds the selected list. Rows
 * bound with a payload skip the image reload in onBindItem and only refresh the divider and title.
 */
package com.netease.android.cloudgame.plugin.wardrobe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.api.wardrobe.model.WardrobeDecoration;
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter;
import com.netease.android.cloudgame.image.ImageLoader;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.wardrobe2.LayoutRes;

import app.ui.binding3.ItemCardBinding;

public final class WardrobeDecorationAdapter extends HeaderFooterRecyclerAdapter<RecyclerView.ViewHolder, WardrobeDecoration> {
    /**
     * Each tap replaces the value with a newly built list rather than changing the old one; there
     * is no value before the first tap.
     */
    private final MutableLiveData<List<WardrobeDecoration>> selectedDecorations = new MutableLiveData<>();

    public final class DecorationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ItemCardBinding binding;
        private WardrobeDecoration decoration;

        public DecorationViewHolder(ItemCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Stores the item for onClick. For a non-null item it shows the divider only while the
         * item is selected (0 is VISIBLE, 8 is GONE) and sets the corner mark or hides the title.
         * A null item leaves the views as an earlier binding left them.
         */
        public final void bind(WardrobeDecoration decoration) {
            this.decoration = decoration;
            if (decoration != null) {
                getBinding().divider.setVisibility(decoration.isSelected() ? 0 : 8);
                ExtFunctionsKt.setDebouncedClickListener(getBinding().getRoot(), this);
                ExtFunctionsKt.setTextOrHide(getBinding().title, decoration.getCornerMark());
            }
        }

        public final ItemCardBinding getBinding() {
            return this.binding;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            WardrobeDecoration decoration = this.decoration;
            if (decoration != null) {
                WardrobeDecorationAdapter wardrobeDecorationAdapter = WardrobeDecorationAdapter.this;
                // Position of the tapped item in the list, or -1 if the list no longer holds it.
                int indexOf = getDecorationList(wardrobeDecorationAdapter).indexOf(decoration);
                // Scans for the first selected item; i ends as its position, or as -1 when no item
                // is selected.
                int i = 0;
                Iterator it = getDecorationList(wardrobeDecorationAdapter).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        i = -1;
                        break;
                    } else if (((WardrobeDecoration) it.next()).isSelected()) {
                        break;
                    } else {
                        i++;
                    }
                }
                // Deselects the earlier item first. When that item is the tapped one, indexOf
                // equals i, so the block below is skipped and the tap just turns the selection
                // off.
                if (i >= 0) {
                    ((WardrobeDecoration) getDecorationList(wardrobeDecorationAdapter).get(i)).setSelected(false);
                    wardrobeDecorationAdapter.notifyItemContentChanged(i, Boolean.TRUE);
                }
                // Example: with item 2 selected, tapping item 5 gives i = 2 and indexOf = 5, so 2
                // is cleared and 5 selected. Tapping 5 again gives i = indexOf = 5, which leaves
                // nothing selected.
                if (indexOf >= 0 && indexOf != i) {
                    decoration.setSelected(true);
                    wardrobeDecorationAdapter.notifyItemContentChanged(indexOf, Boolean.TRUE);
                }
                // Builds the published list from every item still flagged in the whole list, so
                // after a tap that turns the selection off it is empty.
                MutableLiveData liveData = wardrobeDecorationAdapter.selectedDecorations;
                Iterable iterable = getDecorationList(wardrobeDecorationAdapter);
                Collection arrayList = new ArrayList();
                Iterator selectionIterator = iterable.iterator();
                while (selectionIterator.hasNext()) {
                    Object next = selectionIterator.next();
                    if (((WardrobeDecoration) next).isSelected()) {
                        arrayList.add(next);
                    }
                }
                liveData.setValue(arrayList);
            }
        }
    }

    public WardrobeDecorationAdapter(Context context) {
        super(context);
    }

    /**
     * Static accessors to the item list and the selection store, one of which the inner holder
     * uses to reach its adapter's items.
     */
    public static final LinkedList<WardrobeDecoration> getDecorationList(WardrobeDecorationAdapter wardrobeDecorationAdapter) {
        return wardrobeDecorationAdapter.getItems();
    }

    public static final MutableLiveData<List<WardrobeDecoration>> getSelectionStore(WardrobeDecorationAdapter wardrobeDecorationAdapter) {
        return wardrobeDecorationAdapter.selectedDecorations;
    }

    /**
     * Returns the store typed as LiveData, so callers can observe the selection but cannot set it
     * through this reference.
     */
    public final LiveData<List<WardrobeDecoration>> getSelectedLiveData() {
        return this.selectedDecorations;
    }

    @Override // com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
    public int getItemType(int i) {
        // Every row uses one layout id; no other view type is returned.
        return LayoutRes.decorationItem;
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int i, List<Object> payloads) {
        int hasPayloads = 1;
        WardrobeDecoration wardrobeDecoration = (WardrobeDecoration) getItems().get(toDataPosition(i));
        // A non-empty payload list marks a partial update such as the TRUE payload sent by
        // onClick. The image then stays as already loaded, and only bind runs.
        if (payloads == null || payloads.isEmpty()) {
            hasPayloads = 0;
        }
        if (hasPayloads == 0) {
            ImageLoader.glideLoader.displayUrl(getContext(), ((DecorationViewHolder) holder).getBinding().icon, wardrobeDecoration.getImage());
        }
        ((DecorationViewHolder) holder).bind(wardrobeDecoration);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup viewGroup, int i) {
        return new DecorationViewHolder(ItemCardBinding.inflate(LayoutInflater.from(getContext()), viewGroup, false));
    }
}
