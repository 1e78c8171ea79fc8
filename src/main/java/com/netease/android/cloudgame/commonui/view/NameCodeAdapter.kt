/*
 * Backs a spinner with a list of code-and-name items. Each row is a single TextView from the
 * platform spinner layouts, and selectedIndex is kept inside the list whenever the list is
 * replaced.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/** The sign-in page's country code spinner: "+86 中国" rows; selectedIndex follows the spinner. */
class NameCodeAdapter(context: Context) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)
    private val items = ArrayList<CodeNameItem>()
    var selectedIndex = 0

    fun replaceItems(list: List<CodeNameItem>) {
        items.clear()
        items.addAll(list)
        // An index past the end of the new list falls back to 0. For example, with 5 selected and
        // a 3-item list it becomes 0. An empty list also leaves it at 0, which then points at no
        // item.
        if (selectedIndex >= items.size) {
            selectedIndex = 0
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        bind(position, convertView, parent, android.R.layout.simple_spinner_item)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View =
        bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item)

    private fun bind(position: Int, convertView: View?, parent: ViewGroup?, layout: Int): View {
        // A recycled view is reused. The cast to TextView holds because both platform layouts have
        // a TextView root.
        val view = convertView ?: inflater.inflate(layout, parent, false)
        val item = items[position]
        (view as TextView).text = "+${item.code} ${item.name}"
        return view
    }
}
