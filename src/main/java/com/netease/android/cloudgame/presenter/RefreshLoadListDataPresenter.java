/*
 * Adds refresh and load-more handling on top of the header/footer list presenter. Callers feed
 * each fetched page into insertData, refreshData or appendPage. Each of these builds a new
 * LinkedList from the current items, hands it to setData, and then tells the optional listener
 * whether the page was empty. refresh and loadMore here only log. addItems, insert and removeAt
 * also copy before calling setData, and they never notify the listener.
 */
package com.netease.android.cloudgame.presenter;

import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter;

import java.util.LinkedList;
import java.util.List;

import logging.Logger;

/**
 * 支持刷新、加载更多的presenter
 */
public abstract class RefreshLoadListDataPresenter<T> extends HeaderFooterRecyclerPresenter<T> {

    private final String tag = "RefreshLoadListDataPresenter";

    public interface ListDataListener {
        /**
         * A default no-op, so implementers need only supply finishLoadMore.
         */
        default void finishRefresh(boolean hasEmpty, boolean hasNoMore) {
        }

        void finishLoadMore(boolean hasEmpty);
    }

    private ListDataListener listener;


    public RefreshLoadListDataPresenter(HeaderFooterRecyclerAdapter<?, T> adapter) {
        super(adapter);
    }

    protected final ListDataListener getListener() {
        return listener;
    }

    public final void setListener(ListDataListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        Logger.info(tag, this + ", refresh");
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        Logger.info(tag, this + ", loadMore");
    }

    /**
     * 刷新时，向列表指定位置插入一部分数据，并且不完全刷新列表
     */
    public void insertData(List<? extends T> data, int insertPosition) {
        Logger.info(tag, this + ", onRefresh insert, " + (data == null ? null : data.size()));
        if (data != null && !data.isEmpty()) {
            // Works on a copy, so the list that getItems returned is not modified before setData
            // runs.
            LinkedList<T> add = new LinkedList<>(getItems());
            // insertPosition must lie between 0 and the current size, or addAll throws
            // IndexOutOfBoundsException.
            add.addAll(insertPosition, data);
            setData(add);
        }
        if (listener != null) {
            // hasNoMore is passed as false. An empty or null page skips setData but still ends the
            // refresh with hasEmpty true.
            listener.finishRefresh(data == null || data.isEmpty(), false);
        }
    }

    /**
     * insertData 的默认参数版本，未指定位置时插入到列表头部
     */
    public static void insertData$default(RefreshLoadListDataPresenter presenter, List list, int insertPosition, int mask, Object handler) {
        // A non-null handler throws. Otherwise bit 2 of mask chooses position 0: mask 2 inserts at
        // the head whatever insertPosition holds, and mask 0 uses insertPosition.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onRefreshInsert");
        }
        presenter.insertData(list, (mask & 2) != 0 ? 0 : insertPosition);
    }

    /**
     * 刷新时，加载刷新的第一页，完全刷新列表
     */
    public void refreshData(List<? extends T> data) {
        Logger.info(tag, this + ", onRefresh clear, " + (data == null ? null : data.size()));
        // Null keeps the current items, but an empty list is still set and clears the list.
        if (data != null) {
            setData(data);
        }
        if (listener != null) {
            // A full refresh always reports hasNoMore as true.
            listener.finishRefresh(data == null || data.isEmpty(), true);
        }
    }

    /**
     * 加载更多时，向列表尾部插入一页数据
     */
    public void appendPage(List<? extends T> data) {
        Logger.info(tag, this + ", onLoadMore " + (data == null ? null : data.size()));
        if (data != null && !data.isEmpty()) {
            LinkedList<T> add = new LinkedList<>(getItems());
            add.addAll(data);
            setData(add);
        }
        if (listener != null) {
            listener.finishLoadMore(data == null || data.isEmpty());
        }
    }

    public void addItems(List<? extends T> data) {
        LinkedList<T> add = new LinkedList<>(getItems());
        // Null data makes addAll throw, and no listener is told of the change.
        add.addAll(data);
        setData(add);
    }

    public void insert(int position, T data) {
        LinkedList<T> add = new LinkedList<>(getItems());
        // Valid positions run from 0 through size, where size appends. An out-of-range position is
        // ignored, but setData still runs with the unchanged copy.
        if (position >= 0 && position <= add.size()) {
            add.add(position, data);
        }
        setData(add);
    }

    public void removeAt(int position) {
        LinkedList<T> remove = new LinkedList<>(getItems());
        // Only positions 0 through size - 1 remove anything; any other position still calls
        // setData with an unchanged copy.
        if (position >= 0 && position < remove.size()) {
            remove.remove(position);
        }
        setData(remove);
    }
}
