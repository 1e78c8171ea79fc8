package com.netease.android.cloudgame.plugin.livegame.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.VoteResult
import com.netease.android.cloudgame.plugin.livegame.LiveDrawableIds
import com.netease.android.cloudgame.utils.dpToPx

/** The avatars of one vote option's voters, in a grid. */
class VoterAdapter(context: Context) : HeaderFooterRecyclerAdapter<VoterAdapter.ViewHolder, VoteResult.Voter>(context) {

    class ViewHolder(val avatar: ImageView) : RecyclerView.ViewHolder(avatar)

    fun replaceWith(voters: List<VoteResult.Voter>) = setItems(voters)

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ImageView(context).apply {
            layoutParams = RecyclerView.LayoutParams(28.dpToPx(), 28.dpToPx())
        })

    override fun onBindItem(viewHolder: ViewHolder, position: Int, payloads: List<Any>?) {
        ImageLoader.glideLoader.displayCircleUrl(context, viewHolder.avatar, items[toDataPosition(position)].avatar,
            LiveDrawableIds.livegame_default_avatar)
    }

    override fun getItemType(position: Int): Int = 0
}
