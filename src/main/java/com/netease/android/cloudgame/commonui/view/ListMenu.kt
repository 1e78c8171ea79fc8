/*
 * Builds one tappable, centred TextView per entry inside a vertical column wrapped in a
 * MaxHeightScrollView. items holds the entries in the same order as the rows. addItem appends an
 * entry, setMenuList replaces them all, and a tap goes through select to the single listener.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A vertical list of menu entries in a scroll view; a tap on an entry goes to the selection listener. */
class ListMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** A menu entry; [id] tells entries apart. */
    open class MenuItem @JvmOverloads constructor(val id: Int, val title: String, val icon: Drawable? = null)

    /** The same entry under the name some callers use. */
    class Item @JvmOverloads constructor(id: Int, title: String, icon: Drawable? = null) : MenuItem(id, title, icon)

    interface OnMenuSelectedListener {
        /**
         * Both callbacks do nothing by default, so a listener overrides only the one it needs.
         */
        fun onMenuSelected(context: Context, item: Item) {}

        fun onMenuItemClick(context: Context, menuItem: MenuItem) {}
    }

    /** An owner of menu entries that handles their clicks. */
    interface Listener {
        fun onMenuItemClick(context: Context, menuItem: MenuItem)
    }

    interface MenuClickListener {
        fun onMenuClick(context: Context, menuItem: MenuItem)
    }

    private val items = ArrayList<MenuItem>()
    private val container = LinearLayout(context).apply { orientation = VERTICAL }
    private var listener: OnMenuSelectedListener? = null

    init {
        orientation = VERTICAL
        addView(MaxHeightScrollView(context).apply { addView(container) })
    }

    fun setOnMenuSelectedListener(listener: OnMenuSelectedListener?) {
        this.listener = listener
    }

    /**
     * Returns the live list, not a copy, so callers see later adds and clears.
     */
    fun getItems(): List<MenuItem> = items

    fun clearItems() {
        items.clear()
        container.removeAllViews()
    }

    fun addItem(item: MenuItem) {
        items.add(item)
        // A 12 dp padding, doubled on the left and right.
        val pad = (12 * resources.displayMetrics.density).toInt()
        container.addView(TextView(context).apply {
            text = item.title
            gravity = Gravity.CENTER
            setPadding(pad * 2, pad, pad * 2, pad)
            item.icon?.let { setCompoundDrawablesWithIntrinsicBounds(it, null, null, null) }
            // The click handler captures this entry, so a tap reports it even after other entries
            // are added.
            setOnClickListener { select(item) }
        })
    }

    fun setMenuList(list: List<MenuItem>?) {
        clearItems()
        // A null list leaves the menu empty.
        list?.forEach { addItem(it) }
    }

    private fun select(item: MenuItem) {
        val l = listener ?: return
        l.onMenuItemClick(context, item)
        // Every tap reaches onMenuItemClick, and entries created as Item also reach onMenuSelected
        // afterwards.
        if (item is Item) l.onMenuSelected(context, item)
    }
}
