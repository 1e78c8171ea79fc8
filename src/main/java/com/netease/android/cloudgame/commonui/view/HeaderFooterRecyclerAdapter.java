package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import logging.Logger;

/**
 * {@link RecyclerView.Adapter} assists header/footer views.
 *
 * @param <VH> view holder type
 */
public abstract class HeaderFooterRecyclerAdapter<VH extends RecyclerView.ViewHolder, T>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListUpdateCallback,
        View.OnClickListener, View.OnLongClickListener {
    private final Context context;
    private final String tag = "HeaderFooterRecyclerAdapter";
    /**
     * Adapter positions run headers, then items, then footers: with 2 headers, 5 items and 1
     * footer, headers are 0–1, items 2–6 and the footer 7.
     */
    private final LinkedList<View> headers = new LinkedList<>();

    private final LinkedList<T> items = new LinkedList<>();

    private final LinkedList<View> footers = new LinkedList<>();

    /**
     * When set and items exist, the count becomes Integer.MAX_VALUE; every header/footer mutator
     * and getHeaderAt then throws IllegalStateException.
     */
    private boolean loopEnabled;

    public HeaderFooterRecyclerAdapter(@NonNull Context context) {
        this.context = context;
    }

    @CallSuper
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Only a GridLayoutManager gets a span lookup; other managers are handled through layout
        // params in onViewAttachedToWindow.
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Headers and footers take the whole row.
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeaderPosition(position) || isFooterPosition(position)
                            ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        }
    }

    @CallSuper
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Create {@link RecyclerView.ViewHolder} instance(must be a
     * subclass of {@link RecyclerView.ViewHolder}).
     *
     * @param parent parent viewgroup to provide LayoutParams
     * @return view holder
     */
    @NonNull
    public abstract VH onCreateItemHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * Bind data with view holder.
     *
     * @param viewHolder view holder
     * @param position   adapter position
     */
    public abstract void onBindItem(@NonNull VH viewHolder, int position, List<Object> payloads);

    /**
     * Get view type of the position.
     *
     * @param position adapter position
     */
    public abstract int getItemType(int position);

    /**
     * Add sticky header after last header view.
     *
     * @param view header view
     */
    public final void addHeader(@NonNull View view) {
        if (loopEnabled) {
            throw new IllegalStateException("Unsupported when 'isLoopAdapter' == true ");
        }
        // A view already present is ignored: each header view is its own holder and its hashCode
        // is its view type, so it can hold only one position.
        if (headers.contains(view)) {
            return;
        }
        headers.add(view);
        _notifyItemInserted(headers.size() - 1);
    }

    /**
     * Insert sticky header at index.
     *
     * @param index index among header views
     * @param view  header view
     */
    public final void addHeaderAt(int index, @NonNull View view) {
        if (loopEnabled) {
            throw new IllegalStateException("Unsupported when 'isLoopAdapter' == true ");
        }
        if (headers.contains(view)) {
            return;
        }
        // index must be within 0..headers.size(), otherwise LinkedList.add throws
        // IndexOutOfBoundsException; unlike removeHeaderAt, nothing is ignored.
        headers.add(index, view);
        _notifyItemInserted(index);
    }

    /**
     * Remove header view.
     *
     * @param view header view
     */
    public final void removeHeader(View view) {
        if (loopEnabled) {
            throw new IllegalStateException("Unsupported when 'isLoopAdapter' == true ");
        }
        int index = headers.indexOf(view);
        if (index < 0) {
            return;
        }
        if (headers.remove(view)) {
            _notifyItemRemoved(index);
        }
    }

    /**
     * Remove header view.
     *
     * @param index index among header views, ignored when out of range
     */
    @CallSuper
    public final void removeHeaderAt(int index) {
        if (loopEnabled) {
            throw new IllegalStateException("Unsupported when 'isLoopAdapter' == true ");
        }
        if (index < 0 || index >= headers.size()) {
            return;
        }
        headers.remove(index);
        _notifyItemRemoved(index);
    }

    /**
     * Add sticky footer after last footer view.
     *
     * @param view footer view
     */
    public final void addFooter(@NonNull View view) {
        if (loopEnabled) {
            throw new IllegalStateException("Unsupported when 'isLoopAdapter' == true ");
        }
        if (footers.contains(view)) {
            return;
        }
        footers.add(view);
        // Footers come last, so the new footer is at getItemCount() - 1.
        _notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Insert sticky footer at index.
     *
     * @param index index among footer views
     * @param view  footer view
     */
    public final void addFooterAt(int index, @NonNull View view) {
        if (loopEnabled) {
            throw new IllegalStateException("Unsupported when 'isLoopAdapter' == true ");
        }
        if (footers.contains(view)) {
            return;
        }
        footers.add(index, view);
        // Footer positions are offset by all headers and items.
        _notifyItemInserted(getHeaderAndItemCount() + index);
    }

    /**
     * Remove footer view.
     *
     * @param view footer view
     */
    @CallSuper
    public final void removeFooter(View view) {
        if (loopEnabled) {
            throw new IllegalStateException("Unsupported when 'isLoopAdapter' == true ");
        }
        int index = footers.indexOf(view);
        if (index < 0) {
            return;
        }
        if (footers.remove(view)) {
            _notifyItemRemoved(getHeaderAndItemCount() + index);
        }
    }

    /**
     * Remove footer view.
     *
     * @param index index among footer views, ignored when out of range
     */
    public final void removeFooterAt(int index) {
        if (loopEnabled) {
            throw new IllegalStateException("Unsupported when 'isLoopAdapter' == true ");
        }

        if (index < 0 || index >= footers.size()) {
            return;
        }
        footers.remove(index);
        _notifyItemRemoved(getHeaderAndItemCount() + index);
    }

    /**
     * Add item after last item in current collection.
     *
     * @param newItems new item collection
     */
    public final void addItemsLast(@NonNull List<? extends T> newItems) {
        addItems(items.size(), newItems);
    }

    /**
     * Insert items at data index.
     *
     * @param newItems collection
     */
    public final void addItems(int index, @NonNull List<? extends T> newItems) {
        // index is a data index; the notified position adds the header count, e.g. 2 headers and
        // data index 3 give position 5.
        items.addAll(index, newItems);
        notifyItemsInserted(headers.size() + index, newItems.size());
    }

    /**
     * Add item after last item in current collection.
     *
     * @param newItem new item
     */
    public final void addItemLast(@NonNull T newItem) {
        addItem(items.size(), newItem);
    }

    /**
     * Insert item at data index.
     *
     * @param newItem new item
     */
    public final void addItem(int index, @NonNull T newItem) {
        List<T> temp = CollectionsKt.listOf(newItem);
        addItems(index, temp);
    }

    /**
     * Add item before first item in current collection.
     *
     * @param dataItems data item
     */
    public final void addItemsFirst(@NonNull List<? extends T> dataItems) {
        addItems(0, dataItems);
    }

    /**
     * Add item before first item.
     *
     * @param dataItem data item
     */
    public final void addItemFirst(@NonNull T dataItem) {
        addItem(0, dataItem);
    }

    /**
     * Remove data item at index.
     *
     * @param index data index
     */
    public final void removeItem(int index) {
        removeItems(index, 1);
    }

    /**
     * Removes count items starting at data index; each removal shifts later items down, so the
     * same index is removed repeatedly. index + count must not exceed the item count or
     * LinkedList.remove throws partway through. Negative index is logged and ignored.
     */
    public final void removeItems(int index, int count) {
        if (index < 0) {
            Logger.w(tag, "error from index: " + index);
            return;
        }
        if (items.isEmpty()) {
            return;
        }

        int removed = 0;
        while (removed < count) {
            removed++;
            items.remove(index);
        }

        notifyItemsRemoved(headers.size() + index, count);
    }

    /**
     * Remove all data.
     */
    public final void clearItems() {
        int count = items.size();
        items.clear();
        notifyItemsRemoved(headers.size(), count);
    }

    public final void clearHeaders() {
        if (loopEnabled) {
            throw new IllegalStateException("Unsupported when 'isLoopAdapter' == true ");
        }

        notifyItemsRemoved(0, headers.size());
        headers.clear();
    }

    /**
     * Get header and item count.
     *
     * @return header and item count.
     */
    private int getHeaderAndItemCount() {
        return getHeaderCount() + getItemsCount();
    }

    public final void _notifyItemRemoved(int index) {
        notifyItemsRemoved(index, 1);
    }

    /**
     * Replaces the data without any notification; the caller has to notify the change itself.
     */
    public void setItems(@NonNull List<? extends T> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    public final void _notifyItemInserted(int index) {
        notifyItemsInserted(index, 1);
    }

    /**
     * The second call covers everything after the inserted block to the end: inserting 2 at 3 with
     * getItemCount() = 10 passes start 5, count 5.
     */
    public final void notifyItemsInserted(int index, int count) {
        super.notifyItemRangeInserted(index, count);
        super.notifyItemRangeChanged(index + count, getItemCount() - (index + count));
    }

    /**
     * The second call covers everything from index to the end: removing at 4 with getItemCount() = 10 passes
     * start 4, count 6.
     */
    public final void notifyItemsRemoved(int index, int count) {
        super.notifyItemRangeRemoved(index, count);
        super.notifyItemRangeChanged(index, getItemCount() - index);
    }

    @CallSuper
    public final void notifyItemRangeChangedAt(int positionStart, int itemCount) {
        super.notifyItemMoved(positionStart, itemCount);
    }

    /**
     * Default-argument bridge: bit 4 in defaultMask means no payload was given, so it becomes
     * null; non-null superArgs always throws.
     */
    public static /* synthetic */ void notifyItemRangeChangedWithDefault(HeaderFooterRecyclerAdapter adapter, int positionStart, int itemCount, Object payload, int defaultMask, Object superArgs) {
        if (superArgs != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: _notifyItemRangeChanged");
        }
        if ((defaultMask & 4) != 0) {
            payload = null;
        }
        adapter.notifyItemRangeChangedWithPayload(positionStart, itemCount, payload);
    }

    public final void notifyItemRangeChangedWithPayload(int positionStart, int itemCount, @Nullable Object payload) {
        super.notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    public final void notifyItemChangedWithPayload(int index, @Nullable Object payload) {
        notifyItemRangeChangedWithPayload(index, 1, payload);
    }

    public final void notifyItemChangedWithPayload(int index) {
        notifyItemChangedWithPayload(index, null);
    }

    /**
     * Takes an adapter position, unlike notifyItemContentChanged which takes a data index.
     */
    public final void _notifyItemChanged(int index) {
        super.notifyItemChanged(index);
    }


    /**
     * index is a data index, shifted past the headers.
     */
    public final void notifyItemContentChanged(int index, @Nullable Object payload) {
        notifyItemChangedWithPayload(headers.size() + index, payload);
    }

    /**
     * Bit 2 in defaultMask means no payload was given, so it becomes null.
     */
    public static /* synthetic */ void notifyItemContentChangedWithDefault(HeaderFooterRecyclerAdapter adapter, int index, Object payload, int defaultMask, Object superArgs) {
        if (superArgs != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: notifyContentChanged");
        }
        if ((defaultMask & 2) != 0) {
            payload = null;
        }
        adapter.notifyItemContentChanged(index, payload);
    }

    /**
     * Get the count of header view.
     *
     * @return count
     */
    public final int getHeaderCount() {
        return headers.size();
    }

    /**
     * Get header view at index.
     *
     * @param index index among header views
     * @return header view, or null when out of range
     */
    @Nullable
    public final View getHeaderAt(int index) {
        if (loopEnabled) {
            throw new IllegalStateException("Unsupported when 'isLoopAdapter' == true ");
        }
        return index >= 0 && index < headers.size() ? headers.get(index) : null;
    }

    /**
     * Get the count of items.
     *
     * @return count
     */
    public final int getItemsCount() {
        // A looping list reports Integer.MAX_VALUE so it appears endless; an empty list still
        // reports 0.
        if (loopEnabled && !items.isEmpty()) {
            return Integer.MAX_VALUE;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemCount() {
        // Total positions; in loop mode with items, Integer.MAX_VALUE, with headers and footers
        // not counted.
        if (loopEnabled && !items.isEmpty()) {
            return Integer.MAX_VALUE;
        } else {
            return headers.size() + items.size() + footers.size();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A viewType equal to a header's or footer's hashCode returns that same view in a holder;
        // any other type goes to onCreateItemHolder.
        View targetView = null;
        for (View v : headers) {
            if (v.hashCode() == viewType) {
                targetView = v;
                break;
            }
        }

        if (targetView == null) {
            Iterator<View> it = footers.iterator();
            while (it.hasNext()) {
                View v = it.next();
                if (v.hashCode() == viewType) {
                    targetView = v;
                    break;
                }
            }

            if (targetView == null) {
                return onCreateItemHolder(parent, viewType);
            }

            // A View can have only one parent, so it is detached from its old one before reuse.
            ExtFunctionsKt.removeFromParent(targetView);
            return new HeaderFooterViewHolder(targetView);

        } else {
            ExtFunctionsKt.removeFromParent(targetView);
        }

        return new HeaderFooterViewHolder(targetView);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                        int position, List<Object> payloads) {
        // Header and footer holders are never bound. onBindItem receives the adapter position
        // including headers; use toDataPosition for the data index.
        if (position < headers.size() || position >= getHeaderAndItemCount()) {
            return;
        }

        onBindItem((VH) holder, position, payloads);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < headers.size() || position >= getHeaderAndItemCount()) {
            return;
        }

        // This path passes null payloads, so onBindItem must accept null.
        onBindItem((VH) holder, position, null);
    }

    @CallSuper
    @Override
    public void onInserted(int positionStart, int itemCount) {
        // positionStart is taken as a data index and shifted past the headers; the same applies to
        // onRemoved and onChanged.
        notifyItemsInserted(headers.size() + positionStart, itemCount);
    }

    @CallSuper
    @Override
    public void onRemoved(int positionStart, int itemCount) {
        notifyItemsRemoved(headers.size() + positionStart, itemCount);
    }

    @CallSuper
    @Override
    public void onChanged(int positionStart, int itemCount, Object payload) {
        notifyItemRangeChangedWithPayload(headers.size() + positionStart, itemCount, payload);
    }

    @CallSuper
    @Override
    public void onMoved(int fromPosition, int toPosition) {
        notifyItemRangeChangedAt(headers.size() + fromPosition, headers.size() + toPosition);
    }

    /**
     * Check if position represents header.
     *
     * @param position position
     * @return true if if position represents header
     */
    public final boolean isHeaderPosition(int position) {
        return position < headers.size();
    }

    /**
     * Check if position represents footer.
     *
     * @param position position
     * @return true if if position represents footer
     */
    public final boolean isFooterPosition(int position) {
        return position >= getHeaderAndItemCount();
    }

    /**
     * Check if position represents the last data item.
     *
     * @param position position of adapter
     * @return true if position represents the last data item
     */
    public final boolean isLastItemPosition(int position) {
        int dataPosition = toDataPosition(position);
        // -1 for header and footer positions, so they never count as the last item.
        return dataPosition != -1 && dataPosition == items.size() - 1;
    }

    /**
     * Convert to position of dataset index.
     *
     * @param position position of adapter
     * @return position of dataset index
     */
    public final int toDataPosition(int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return -1;
        }
        // Loop mode maps by modulo (3 items: position 7 gives 1); otherwise it subtracts the
        // header count.
        return loopEnabled ? (position % items.size()) : (position - headers.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer types are their views' hashCode, matched again in onCreateViewHolder; item types come
        // from getItemType with the adapter position.
        if (isHeaderPosition(position)) {
            View v = headers.get(position);
            return v.hashCode();
        } else if (isFooterPosition(position)) {
            View v = footers.get(position - getHeaderAndItemCount());
            return v.hashCode();
        }
        return getItemType(position);
    }

    @CallSuper
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Without layout params there is nothing to adjust.
        if (layoutParams == null) {
            return;
        }

        if (isHeaderPosition(holder.getLayoutPosition())
                || isFooterPosition(holder.getLayoutPosition())) {
            // For headers and footers: staggered-grid params get setFullSpan(true), Flexbox params stay
            // unchanged, others get width -1, which is ViewGroup.LayoutParams.MATCH_PARENT.
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            } else if (layoutParams instanceof FlexboxLayoutManager.LayoutParams) {
                // Do nothing
            } else {
                layoutParams.width = -1;
            }
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    @CallSuper
    @Override
    public void onClick(View v) {
    }

    @CallSuper
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @NonNull
    public final Context getContext() {
        return context;
    }

    @NonNull
    protected final LinkedList<View> getHeaders() {
        return headers;
    }

    @NonNull
    protected final LinkedList<View> getFooters() {
        return footers;
    }

    @NonNull
    protected final LinkedList<T> getItems() {
        // Returns the backing list itself; changing it sends no notification.
        return items;
    }

    @NonNull
    public final List<T> getDataList() {
        return items;
    }

    /**
     * Headers or footers added before enabling stay in the lists, but getItemCount() stops counting them once
     * items exist.
     */
    protected final void setLoopAdapter(boolean enable) {
        this.loopEnabled = enable;
    }

    private static final class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
