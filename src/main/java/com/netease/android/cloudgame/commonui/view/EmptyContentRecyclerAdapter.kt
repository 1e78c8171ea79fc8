package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list made of header views only (the welfare page's sections, added and removed with
 * addHeader/addHeaderAt/removeHeaderAt); it holds no data rows.
 */
class EmptyContentRecyclerAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<RecyclerView.ViewHolder, Any>(context) {

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)) {}

    override fun onBindItem(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>?) {}

    override fun getItemType(position: Int): Int = 0
}
