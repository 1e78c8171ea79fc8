/*
 * Shows each Item as a vertical cell built in code, with the avatar on top and a one-line nickname
 * under it. A click on a row is reported through the base class with the item under that row. The
 * size, color and margin from the setters are read only when a holder is created. They must
 * therefore be set before the list first lays out, because holders already made keep the old
 * values.
 */
package com.netease.android.cloudgame.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.view.AvatarView

/** A row of users, each an avatar (with its frame) over the nickname. Item.data carries the caller's own object. */
class AvatarNickListAdapter(context: Context) :
    ClickableListAdapter<AvatarNickListAdapter.ViewHolder, AvatarNickListAdapter.Item>(context) {

    class Item(
        val userId: String?,
        val avatar: String?,
        val avatarFrame: String?,
        val nickname: String?,
        val data: Any?
    )

    /**
     * Defaults to 48 dp converted to pixels. It sets both the avatar's square and the nickname's
     * width.
     */
    private var avatarSize = 48.dpToPx()
    private var nicknameColor = Color.BLACK
    private var nicknameMargin = 0

    fun setAvatarSize(size: Int) {
        avatarSize = size
    }

    fun setNicknameColor(color: Int) {
        nicknameColor = color
    }

    fun setNicknameMargin(margin: Int) {
        nicknameMargin = margin
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val avatar = AvatarView(context).apply { setAvatarWidth(avatarSize.toFloat()) }
        row.addView(avatar, LinearLayout.LayoutParams(avatarSize, avatarSize))
        val nickname = TextView(context).apply {
            setTextColor(nicknameColor)
            textSize = 12f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
        }
        // The nickname is exactly as wide as the avatar, so a longer name is cut to one line
        // ending in an ellipsis instead of widening the cell.
        row.addView(nickname, LinearLayout.LayoutParams(avatarSize, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = nicknameMargin
        })
        return ViewHolder(row, avatar, nickname).also { bindItemClick(it) }
    }

    override fun onBindItem(holder: ViewHolder, position: Int, payloads: List<Any>) {
        // toDataPosition turns the adapter position into an index into dataList before the item is
        // read.
        val item = dataList[toDataPosition(position)]
        holder.avatar.loadImages(item.avatar, item.avatarFrame)
        holder.nickname.text = item.nickname
    }

    /**
     * Every cell has the same layout, so one view type is enough and all holders can be recycled
     * for any item.
     */
    override fun getItemType(position: Int): Int = 0

    class ViewHolder(row: LinearLayout, val avatar: AvatarView, val nickname: TextView) : RecyclerView.ViewHolder(row)
}
