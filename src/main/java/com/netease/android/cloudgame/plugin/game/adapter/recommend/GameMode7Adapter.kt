/*
 * Shows a list of FriendInfo profile cards, with header and footer support from the base adapter.
 * Each card shows an avatar with its frame, a cached nickname, and fans and follow counts. It also
 * fills an optional top line and an optional bottom status line. All items use a single view type,
 * and item ids come from the item's hashCode. One click listener is attached per holder when it is
 * created. On a click it finds the current data item, checks login, and then opens that user's
 * profile dialog.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import app.contract.ContactApi
import app.contract.UserInfoService
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners
import app.binding5.AvatarProfileBinding
import app.ids.DrawableIds
import app.ids.StringIds
import app.res2.ServiceLocator

class GameMode7Adapter(context: Context) :
    HeaderFooterRecyclerAdapter<GameMode7Adapter.ViewHolder, FriendInfo>(context) {

    init {
        // Stable ids come from getItemId below, so two equal FriendInfo items get the same id.
        setHasStableIds(true)
    }

    private fun addItemClick(holder: ViewHolder) {
        holder.itemView.setDebouncedClickListener { v ->
            val act = v.getActivity() ?: return@setDebouncedClickListener
            // The item is looked up at click time from adapterPosition rather than captured at
            // bind time, so the listener set once per holder stays correct after rebinding.
            // getOrNull drops clicks whose position is out of range, and a missing contact or
            // userId also does nothing.
            items.getOrNull(toDataPosition(holder.adapterPosition))
                ?.contact
                ?.userId
                ?.let { uid ->
                    ServiceLocator.getService(UserInfoService::class.java).verifyLogin(act) {
                        // The dialog is built only inside the verifyLogin callback, and a null
                        // dialog is simply not shown.
                        ServiceLocator.getService("account", ContactApi::class.java)
                            .createProfileDialog(act, uid, null)?.show()
                    }
                }
        }
    }

    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // toDataPosition turns the adapter position, which counts headers, into an index in items.
        val item = items[toDataPosition(position)]
        holder.binding.run {

            avatar.loadImages(
                item.contact?.avatar,
                item.contact?.avatarFrame,
            )

            nickname.bindNicknameCached(item.contact?.userId, -1)
            nameText.setText(
                context.getString(
                    StringIds.fansFollowFormat,
                    item.fansCount,
                    item.followCount
                )
            )
            // The signature takes priority over tags, and only the first tag is shown. For
            // example, an empty signature with tags ["a","b"] shows "a". With neither a signature
            // nor tags, the whole top frame is hidden.
            if (!TextUtils.isEmpty(item.signature)) {
                topFrame.setVisibility(View.VISIBLE)
                levelText.setText(item.signature)
            } else if (!item.tags.isNullOrEmpty()) {
                topFrame.setVisibility(View.VISIBLE)
                levelText.setText(item.tags?.getOrNull(0))
            } else {
                topFrame.setVisibility(View.GONE)
            }

            // The bottom frame is hidden only when all three are absent: avatar is empty, level is
            // 0 or below, and age is negative. An age of 0 still shows it.
            if (TextUtils.isEmpty(item.avatar) && item.level <= 0 && item.age < 0) {
                bottomFrame.setVisibility(View.GONE)
            } else {
                bottomFrame.setVisibility(View.VISIBLE)
                var content = ""
                // Level 1 picks its own icon and text, and every level above 1 shares the other
                // pair.
                if (item.level > 0) {
                    statusText.setCompoundDrawablesWithIntrinsicBounds(
                        getDrawable2(
                            if (item.level == 1) {
                                DrawableIds.levelOneIcon
                            } else {
                                DrawableIds.levelOtherIcon
                            }
                        ), null, null, null
                    )
                    content = getResString(
                        if (item.level == 1) {
                            StringIds.levelOneText
                        } else {
                            StringIds.levelOtherText
                        }
                    )
                }
                // Parts are joined with leading spaces. For example, level 0, avatar "x" and age
                // 20 give " x " followed by the formatted age. Level 2 gives the other-level text,
                // then " x", then the age.
                content += " " + item.avatar.nullToEmpty()
                if (item.age >= 0) {
                    content += " " + context.getString(
                        StringIds.ageFormat,
                        item.age
                    )
                }

                statusText.setText(content)
            }
        }

    }

    /**
     * Every data row uses view type 0.
     */
    override fun getItemType(position: Int): Int = 0

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(AvatarProfileBinding.inflate(LayoutInflater.from(context), parent, false)).apply {
            addItemClick(this)
        }

    override fun getItemId(position: Int): Long {
        return items[toDataPosition(position)].hashCode().toLong()
    }

    class ViewHolder(val binding: AvatarProfileBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            // The 4dp rounded corners are applied once, when the holder is created.
            binding.root.setRoundCorners(4.dpToPx())
        }
    }

}
