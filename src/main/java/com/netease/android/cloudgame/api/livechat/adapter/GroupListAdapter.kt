/*
 * Renders recommended chat groups as cards in a header/footer-capable RecyclerView, each card
 * holding a nested flex-wrapped tag list whose first entry is a primary-tag header view. Binding
 * stores the group in view tags, so click handlers read the group bound to that view. Clicks go to
 * external listeners when set; otherwise the action button runs jumpToGroupChat and the card runs
 * jumpToGroupDetail, each starting with a login check. Both flows call markGroupJoined or
 * markGroupLeft, which flip isInGroup on the matching item and rebind only that row, so the button
 * label follows membership.
 */
package com.netease.android.cloudgame.api.livechat.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import c6.DrawableRes
import c6.PlaceholderRes
import c6.StringRes
import com.google.android.flexbox.FlexboxLayoutManager
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setDrawableCornerRadius
import app.binding.RoundCornerLayoutBinding
import app.download.SpecialTagType
import app.binding.ImageTextBinding
import groupapi.GroupApi
import com.alibaba.android.arouter.launcher.ARouter
import app.toast.ToastUtils
import app.contract.UserInfoService
import app.res2.ServiceLocator

open class GroupListAdapter(context: Context) : HeaderFooterRecyclerAdapter<GroupListAdapter.GroupViewHolder, GroupRecommendInfo>(context) {

    /**
     * Shared by every card's nested tag list, so tag views recycle across cards instead of per
     * card.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * When null, card clicks fall back to the default group-detail flow.
     */
    var itemClickListener: OnGroupClickListener? = null
    /**
     * When null, action-button clicks fall back to the default enter-group flow.
     */
    var joinClickListener: OnGroupClickListener? = null

    /**
     * Read only in GroupViewHolder init, so it must be set before holders are created; existing
     * holders keep their old background.
     */
    var backgroundDrawable: Drawable? = null

    // 跳转到群聊界面
    fun jumpToGroupChat(group: GroupRecommendInfo, source: String = "recommend_list") {
        // Returns silently when the context has no activity or the group has no tid.
        val currentActivity = getActivity(context) ?: return
        val groupId = group.tid
        if (groupId.isNullOrEmpty()) {
            return
        }
        // The enter-group callback marks the item joined on status 0; for other statuses it toasts
        // only a non-empty message, as an error toast for -2 and an icon toast otherwise.
        ServiceLocator.get(UserInfoService::class.java).verifyLogin(currentActivity) {
            ServiceLocator.get(IPluginLiveChat::class.java).tryEnterGroup(currentActivity, groupId, source) { status, msg ->
                if (status == 0) {
                    // 加群成功，刷新item
                    markGroupJoined(group.tid?:"")
                } else if (!msg.isNullOrEmpty()) {
                    if (status == -2) {
                        ToastUtils.showErrorToast(msg)
                    } else {
                        ToastUtils.showIconToast(msg)
                    }
                }
            }
        }
    }


    fun jumpToGroupDetail(group: GroupRecommendInfo) {
        val currentActivity = getActivity(context) ?: return
        val groupId = group.tid
        if (groupId.isNullOrEmpty()) {
            return
        }
        ServiceLocator.get(UserInfoService::class.java).verifyLogin(currentActivity) {
            // When this call returns true, a toast is shown and the group-info request is never
            // sent.
            if (ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(AccountKey.room_black_phone, false)) {
                ToastUtils.showIconToast(getString(StringRes.live_room_black_cannot_join_group))
                return@verifyLogin
            }
            val groupApi = ServiceLocator.getService("livechat", GroupApi::class.java)
            // Success goes to handleGroupInfo; on failure only the error message is toasted.
            groupApi.getGroupInfo(group.tid,
                {
                    handleGroupInfo(group, currentActivity, it)
                },
                { errorCode, errorMessage ->
                    showErrorMessage(errorCode, errorMessage)
                }
            )
        }
    }

    /**
     * Checks run in order: missing tid or deleted group, then isBlack, then membership. Only the
     * last case navigates, and it also syncs the local isInGroup with the fetched membership.
     */
    private fun handleGroupInfo(group: GroupRecommendInfo, currentActivity: Activity, groupInfo: GroupInfo) {
        if (groupInfo.tid.isNullOrEmpty() || groupInfo.isDelete) {
            ToastUtils.showIconToast(getString(StringRes.livechat_tips_group_not_exist))
        } else if (groupInfo.isBlack) {
            ToastUtils.showIconToast(getString(StringRes.live_room_dialog_join_live_room_message_2))
        } else {
            if (groupInfo.userInGroup) {
                markGroupJoined(group.tid ?: "")
                // Both routes pass the recommended item's tid under the same "Group_Tid" key.
                ARouter.getInstance().build("/livechat/GroupDetailActivity")
                    .withString("Group_Tid", group.tid)
                    .navigation(currentActivity)
            } else {
                markGroupLeft(group.tid ?: "")
                ARouter.getInstance().build("/livechat/ApplyGroupActivity")
                    .withString("Group_Tid", group.tid)
                    .navigation(currentActivity)
            }
        }
    }

    private fun showErrorMessage(errorCode: Int, errorMessage: String) {
        ToastUtils.showIconToast(errorMessage)
    }

    fun markGroupJoined(tid: String) {
        // Only the first matching item changes; with no match nothing happens.
        val index = items.indexOfFirst { equalsNonEmpty(it.tid, tid) }
        if (index >= 0) {
            items[index].isInGroup = true
            // A null payload makes the row rebind fully, which refreshes the action-button text.
            notifyItemContentChanged(index, null)
        }
    }

    fun markGroupLeft(tid: String) {
        val index = items.indexOfFirst { equalsNonEmpty(it.tid, tid) }
        if (index >= 0) {
            items[index].isInGroup = false
            notifyItemContentChanged(index, null)
        }
    }

    private class SpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * Applied on all four sides, so neighbouring tags end up 3dp apart.
         */
        private val spacing = dpToPx(1.5f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect[spacing, spacing, spacing] = spacing
        }
    }

    inner class GroupViewHolder(val binding: RoundCornerLayoutBinding)
        : RecyclerView.ViewHolder(binding.rootView) {

        /**
         * Each holder owns its TagAdapter; the primary-tag view is added as its header, so it
         * leads the flex flow ahead of the secondary tags.
         */
        private val tagAdapter = TagAdapter(itemView.context)
        val tagBinding = ImageTextBinding.inflate(
            LayoutInflater.from(context),
            binding.itemList,
            false
        )

        init {
            // Rounds each card to 8dp.
            binding.rootView.cornerRadius = dp2px(8).toFloat()
            binding.itemList.addItemDecoration(SpacingDecoration())
            // Must be set before the adapter so recycled tag views come from the shared pool.
            binding.itemList.setRecycledViewPool(viewPool)
            binding.itemList.layoutManager = FlexboxLayoutManager(itemView.context)
            tagAdapter.addHeader(tagBinding.rootView)
            binding.itemList.adapter = tagAdapter
            backgroundDrawable?.let {
                binding.rootView.setBackgroundDrawable(it)
            }
        }
    }

    override fun onBindItem(holder: GroupViewHolder, position: Int, payloads: MutableList<Any>?) {
        // Adapter positions include header rows, so they are converted to an index into items.
        val group = items[toDataPosition(position)]
        val tagBinding = holder.tagBinding
        // tagType 0 uses a fixed icon and the card-tag background; any other value loads
        // primaryTagIcon with a placeholder and uses the category background.
        if (group.tagType == 0) {
            ImageLoader.glideLoader.displayResource(context, tagBinding.imageView, DrawableRes.app_home_tab_live_chat_promotion)
        } else {
            ImageLoader.glideLoader.displayUrlWithPlaceholder(context, tagBinding.imageView, group.primaryTagIcon, PlaceholderRes.image_placeholder)
        }
        tagBinding.titleText.text = group.primaryTag
        val bgRes = if (group.tagType == 0) DrawableRes.app_shape_live_chat_room_card_tag_bg else DrawableRes.app_shape_live_chat_room_category_primary_tag_bg
        // Gives the primary tag a 14dp corner radius.
        tagBinding.rootView.background = setDrawableCornerRadius(getDrawable(bgRes), dp2px(14).toFloat())

        holder.binding.also {
            // The cast only fails if something replaced the adapter set in init; then tags are
            // left untouched.
            val tagAdapter = it.itemList.adapter as? TagAdapter
            tagAdapter?.setTagType(group.tagType)
            // Null secondaryTags become an empty list, which clears tags left over from a recycled
            // card.
            tagAdapter?.setItems(group.secondaryTags ?: emptyList())
            // Full refresh because both the tag type and the whole list may have changed.
            tagAdapter?.notifyDataSetChanged()

            it.descriptionText.text = group.tname
            it.subtitleText.text = group.groupMemberNum.toString()
            it.titleText.text = group.intro ?: ""

            // The overlay shows only when there is intro text to show.
            it.overlayView.visibility = if (group.intro.isNullOrEmpty()) View.GONE else View.VISIBLE

            // Label follows isInGroup, which markGroupJoined/markGroupLeft update.
            it.actionButton.text = getString(if(group.isInGroup) StringRes.room_join_group_entry else StringRes.room_join_group)
            // The listener reads the group back from the tag, so it acts on the group bound to
            // this view.
            it.actionButton.tag = group
            it.actionButton.setDebouncedClickListener { v ->
                val data = v.tag as? GroupRecommendInfo ?: return@setDebouncedClickListener
                val joinListener = joinClickListener
                if (joinListener != null) {
                    // 有回调则对外提供回调
                    joinListener.onItemClick(data)
                } else {
                    // 没回调则一律走默认的加群逻辑
                    jumpToGroupChat(data)
                }
            }

            it.footerText.also { textView ->
                when (group.specialTag?.toIntOrNull()) {
                    SpecialTagType.getFirstType() -> {
                        textView.visibility = View.VISIBLE
                        // Background level selects the style; the ?. skips this when the view has
                        // no background.
                        textView.background?.level = 0
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.app_shape_live_chat_category_inner_shape, 0, 0, 0)
                        textView.setText(StringRes.newly_created_group)
                    }
                    SpecialTagType.getSecondType() -> {
                        textView.visibility = View.VISIBLE
                        textView.background?.level = 1
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.app_shape_live_chat_category_outer_shape, 0, 0, 0)
                        textView.setText(StringRes.recently_active_group)
                    }
                    else -> {
                        // Hiding is needed because a recycled holder may still show a previous
                        // group's footer.
                        textView.visibility = View.GONE
                    }
                }
            }

            // Same tag pattern as the action button, for the whole card.
            holder.itemView.tag = group
            holder.itemView.setDebouncedClickListener { v ->
                val data = v.tag as? GroupRecommendInfo ?: return@setDebouncedClickListener
                val listener = itemClickListener
                if (listener != null) {
                    // 有回调则对外提供回调
                    listener.onItemClick(data)
                } else {
                    // Default card action: the group-detail flow, which runs its own login check
                    // as well.
                    ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                        // 没回调则一律走默认的群详情跳转逻辑
                        jumpToGroupDetail(data)
                    }
                }
            }
        }

    }

    /**
     * Tag list setup happens once per holder in GroupViewHolder init, not on every bind.
     */
    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        return GroupViewHolder(
            RoundCornerLayoutBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
    }

    /**
     * All data rows share one view type.
     */
    override fun getItemType(position: Int): Int {
        return 0
    }

    /**
     * Used by both itemClickListener and joinClickListener.
     */
    interface OnGroupClickListener {
        fun onItemClick(group: GroupRecommendInfo)
    }
}
