/*
 * Keeps a single selected row index and changes it through notifySelectedIndex. That method
 * collapses an attached ExpandRecyclerView and consults an optional per-item interceptor, whose
 * false result blocks the selection; a null interceptor lets it through. Asking for the already
 * selected index acts only when toggle is true: the list is collapsed and the interceptor is
 * called, but the selection stays. All rows share one view type chosen by expandEnabled, and
 * stable ids come from each item's hashCode.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public abstract class AbstractExpandAdapter<VH extends RecyclerView.ViewHolder, T> extends HeaderFooterRecyclerAdapter<VH, T> {

    public enum ViewType {
        NORMAL,
        EXPAND
    }

    private boolean expandEnabled;

    /**
     * -1 means no selection; it is changed only by updateSelection, and only to an index inside
     * items.
     */
    private int selectedIndex = -1;

    private Function1<? super T, Boolean> expandInterceptor;

    private ExpandRecyclerView expandRecyclerView;

    public AbstractExpandAdapter(Context context) {
        super(context);
        // Stable ids are backed by getItemId below.
        setHasStableIds(true);
    }

    // Default-argument bridge: bit 2 of mask means toggle takes its default (false).
    public static void notifySelectedIndex$default(AbstractExpandAdapter adapter, int position, boolean toggle, int mask, Object handler) {
        // A non-null handler always throws; otherwise toggle defaults to false when mask bit 2 is
        // set.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: notifySelectedIndex");
        }
        adapter.notifySelectedIndex(position, (mask & 2) != 0 ? false : toggle);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Null when the host is a plain RecyclerView, so the setExpand calls below are skipped.
        this.expandRecyclerView = recyclerView instanceof ExpandRecyclerView ? (ExpandRecyclerView) recyclerView : null;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.expandRecyclerView = null;
    }

    public final boolean isExpandEnabled() {
        return expandEnabled;
    }

    public final Function1<T, Boolean> getExpandInterceptor() {
        return (Function1<T, Boolean>) expandInterceptor;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void notifySelectedIndex(int position, boolean toggle) {
        if (position == selectedIndex) {
            if (toggle) {
                // The position is used directly as an index into items; getOrNull yields null when
                // it is out of range, and then nothing happens.
                T item = CollectionsKt.getOrNull(getItems(), position);
                if (item != null) {
                    ExpandRecyclerView er = expandRecyclerView;
                    if (er != null) {
                        er.setExpand(false);
                    }
                    Function1<T, Boolean> function1 = getExpandInterceptor();
                    if (function1 != null) {
                        // In the toggle case the interceptor's result is ignored and selectedIndex
                        // is left unchanged.
                        function1.invoke(item);
                    }
                }
            }
        } else {
            T item = CollectionsKt.getOrNull(getItems(), position);
            if (item != null) {
                ExpandRecyclerView expandRecyclerView = this.expandRecyclerView;
                if (expandRecyclerView != null) {
                    expandRecyclerView.setExpand(false);
                }
                Function1<T, Boolean> function1 = getExpandInterceptor();
                // An interceptor returning false makes this true and skips the update; returning
                // true, or having no interceptor, lets the selection move.
                boolean interceptor = function1 != null ? !function1.invoke(item) : false;

                if (!interceptor) {
                    updateSelection(position);
                }
            }
        }
    }

    public final void setExpandEnabled(boolean expandEnabled) {
        this.expandEnabled = expandEnabled;
    }

    public final void setExpandInterceptor(Function1<? super T, Boolean> function1) {
        this.expandInterceptor = function1;
    }


    @Override
    public int getItemType(int position) {
        // Position is ignored: every row reports EXPAND (ordinal 1) when enabled, otherwise NORMAL
        // (0).
        return (expandEnabled ? ViewType.EXPAND : ViewType.NORMAL).ordinal();
    }

    @Override
    public long getItemId(int position) {
        // The adapter position is mapped to a data index first; a null item gets id 0, and items
        // with equal hashCodes share an id.
        T item = getItems().get(toDataPosition(position));
        return item == null ? 0L : item.hashCode();
    }

    private void updateSelection(int position) {
        // With three items, positions 0 to 2 pass; -1 or 3 return without touching selectedIndex.
        if (position <= -1 || position >= getItems().size()) {
            return;
        }
        // The old row and the new row are both refreshed before the index is stored; the first
        // call passes the initial -1 as the old row.
        HeaderFooterRecyclerAdapter.notifyItemContentChangedWithDefault(this, selectedIndex, null, 2, null);
        HeaderFooterRecyclerAdapter.notifyItemContentChangedWithDefault(this, position, null, 2, null);
        selectedIndex = position;
    }

}
