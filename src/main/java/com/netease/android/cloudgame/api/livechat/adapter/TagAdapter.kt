package com.netease.android.cloudgame.api.livechat.adapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import c6.DrawableRes
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.setDrawableCornerRadius

/**
 * The secondary tags of a group card, one chip each after the primary tag (the header). The chips
 * take the primary tag's background of the group's tag type.
 */
class TagAdapter(context: Context) : HeaderFooterRecyclerAdapter<TagAdapter.TagViewHolder, String>(context) {
    private var tagType = 0

    fun setTagType(type: Int) {
        tagType = type
    }

    class TagViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val textView = TextView(parent.context).apply {
            gravity = Gravity.CENTER
            textSize = 11f
            setPadding(dp2px(8), dp2px(2), dp2px(8), dp2px(2))
        }
        return TagViewHolder(textView)
    }

    override fun onBindItem(holder: TagViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.textView.text = items[toDataPosition(position)]
        val bgRes = if (tagType == 0) DrawableRes.app_shape_live_chat_room_card_tag_bg
        else DrawableRes.app_shape_live_chat_room_category_primary_tag_bg
        holder.textView.background = setDrawableCornerRadius(getDrawable(bgRes), dp2px(14).toFloat())
    }

    override fun getItemType(position: Int): Int = 0
}
