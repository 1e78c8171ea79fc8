/*
 * Adapts a list of strings to a RecyclerView with header and footer support. Each string is shown
 * in a single text binding with one view type, and stable IDs are derived from position and
 * content.
 */
package com.netease.android.cloudgame.plugin.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding5.SimpleTextBinding;

import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter;

import java.util.List;

/**
 * 字符串适配器
 */
public final class StringListAdapter extends HeaderFooterRecyclerAdapter<StringListAdapter.StringViewHolder, String> {
    public StringListAdapter(Context context) {
        super(context);
        // With stable IDs on, RecyclerView relies on getItemId below to give each row a consistent
        // ID.
        setHasStableIds(true);
    }

    /**
     * 持有单行文本绑定的 ViewHolder
     */
    public static final class StringViewHolder extends RecyclerView.ViewHolder {
        private final SimpleTextBinding binding;

        public StringViewHolder(SimpleTextBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final SimpleTextBinding getBinding() {
            return binding;
        }
    }

    @Override
    public void onBindItem(StringViewHolder body,
                           int position,
                           List<Object> payloads) {
        // 将适配器位置转换为数据位置
        String item = getItems().get(toDataPosition(position));
        // Payloads are ignored, so a partial update rebinds the whole text.
        body.getBinding().text.setText(item);
    }

    @Override
    public StringViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // 这里把 ViewBinding 放到 ViewHolder 中。
        SimpleTextBinding binding = SimpleTextBinding.inflate(LayoutInflater.from(getContext()), parent, false);
        return new StringViewHolder(binding);
    }

    @Override
    public long getItemId(int position) {
        // 高 32 位为位置，低 32 位为内容的哈希值
        String item = getItems().get(toDataPosition(position));
        int value = item != null ? item.hashCode() : 0;
        // The high half uses the adapter position, not the data position. Masking the hash to its
        // low 32 bits stops a negative hash from sign-extending over the position half: for
        // position 3 and hash -1 the ID is 0x3FFFFFFFF. A null item hashes to 0.
        return ((long) position << 32) | (value & 0xffffffffL);
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }
}
