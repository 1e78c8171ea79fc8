/*
 * Spinner adapter of strings. It shows each string in the itemText view of the spinnerItem layout,
 * colours the currently selected entry differently, and shows an icon only on the first dropdown
 * row. Tapping that icon sends a back key press to the icon's view hierarchy when it differs from
 * the spinner's own.
 */
package app.gaming.keymap;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * Spinner 下拉列表的适配器
 */
public class VirtualKeySpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Used both to read the current selection and to compare root views in dismissRoot.
     */
    private final Spinner spinner;

    public VirtualKeySpinnerAdapter(Spinner spinner) {
        // ArrayAdapter inflates spinnerItem for each row and writes the item string into the
        // itemText view.
        super(spinner.getContext(), LayoutRes.spinnerItem, ViewIds.itemText);
        this.spinner = spinner;
    }

    private void dismissRoot(View v) {
        View root = v.getRootView();
        // A dropdown row normally sits in a separate window whose root differs from the spinner's;
        // a tap there sends a full back press (down, then up) to that window.
        if (root != spinner.getRootView()) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    private void updateItemView(View v, boolean isDropdown, int position) {
        if (v == null) {
            return;
        }
        ItemViewHolder h = (ItemViewHolder) v.getTag();
        // When the tag holds no holder, one is created and the icon click listener is set on it.
        if (h == null) {
            h = new ItemViewHolder(v);
            h.icon.setOnClickListener(this::dismissRoot);
        }

        // The selection is read from the spinner on every call, so rows update whenever they are
        // rebuilt.
        boolean selected = spinner.getSelectedItemPosition() == position;
        h.label.setTextColor(ContextCompat.getColor(getContext(), selected ? ColorRes.selectedText : ColorRes.normalText));

        // Example: position 0 in the dropdown shows the icon, while position 0 in the closed
        // spinner view, or any other position, hides it.
        h.icon.setVisibility(isDropdown && position == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // super reuses convertView when given one and otherwise inflates; it fills in the text
        // before the colour and icon are adjusted.
        final View itemView = super.getDropDownView(position, convertView, parent);
        updateItemView(itemView, true, position);
        return itemView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View itemView = super.getView(position, convertView, parent);
        updateItemView(itemView, false, position);
        return itemView;
    }


    private static class ItemViewHolder {
        public TextView label;
        public ImageView icon;

        public ItemViewHolder(View parent) {
            label = parent.findViewById(ViewIds.itemText);
            icon = parent.findViewById(ViewIds.itemIcon);
        }
    }
}
