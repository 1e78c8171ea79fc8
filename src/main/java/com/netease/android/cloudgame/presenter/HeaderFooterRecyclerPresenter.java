/*
 * Bridges list data changes to a header/footer RecyclerView adapter. attach passes this object to
 * the inherited setAdapter as the ListUpdateCallback, and the four callbacks below then receive
 * ranges in data indexes. Each callback first pushes the current getItems into the adapter, then
 * notifies at shifted positions.
 */
package com.netease.android.cloudgame.presenter;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter;

import logging.Logger;

/**
 * Passes list change callbacks to the adapter, at positions shifted past its headers (the callbacks
 * give data indexes). The current items are copied into the adapter before each notification, so
 * the adapter never reports ranges against old data.
 */
public abstract class HeaderFooterRecyclerPresenter<T> extends AbstractListDataPresenter<T> implements ListUpdateCallback {
    private final String tag;
    private final HeaderFooterRecyclerAdapter<?, T> adapter;

    public HeaderFooterRecyclerPresenter(HeaderFooterRecyclerAdapter<?, T> adapter) {
        this.adapter = adapter;
        tag = "HeaderFooterRecyclerPresenter";
    }

    public final HeaderFooterRecyclerAdapter<?, T> getAdapter() {
        return adapter;
    }

    @Override
    public void onInserted(int position, int count) {
        Logger.verbose(tag, "onInserted, position " + position + ", count " + count);
        adapter.setItems(getItems());
        // When the inserted count equals the whole size, the list was empty before, so a full
        // refresh is used instead. For example, 0 items followed by 5 inserted gives size 5 ==
        // count 5, while 5 inserted into 3 gives 8 != 5.
        if (getSize() == count) { // 插入的是全部数据时整体刷新
            adapter.notifyDataSetChanged();
        } else {
            // With 2 headers, data position 3 becomes adapter position 5.
            adapter.notifyItemRangeInserted(adapter.getHeaderCount() + position, count);
        }
    }

    @Override
    public void onRemoved(int position, int count) {
        Logger.verbose(tag, "onRemoved, position " + position + ", count " + count);
        adapter.setItems(getItems());
        adapter.notifyItemRangeRemoved(adapter.getHeaderCount() + position, count);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        Logger.verbose(tag, "onChanged, position " + position + ", count " + count);
        adapter.setItems(getItems());
        adapter.notifyItemRangeChanged(adapter.getHeaderCount() + position, count, payload);
    }

    @Override
    public void onMoved(int fromPosition, int count) {
        Logger.verbose(tag, "onMoved, from " + fromPosition + ", count " + count);
        adapter.setItems(getItems());
        // The second argument is used as the target data position and is shifted by the header
        // count, like the source.
        adapter.notifyItemMoved(adapter.getHeaderCount() + fromPosition, adapter.getHeaderCount() + count);
    }

    @Override
    public void attach(LifecycleOwner lifecycleOwner) {
        super.attach(lifecycleOwner);
        setAdapter(this);
    }
}
