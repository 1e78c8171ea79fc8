/*
 * Shows a list of DetailedUserInfo entries as user rows with avatar, nickname, badges, a follow
 * switch, a game label, a sex/age/constellation line and a certification mark. onCreateItemHolder
 * inflates one row layout. onBindItem finds the item for a position, stores it in the holder with
 * bindUserInfo, and then sets each view's content and visibility. The holder's click and switch
 * listeners are attached once, in its init block, and they read the stored item when they fire, so
 * they act on whatever user the row shows at that moment. Follow and unfollow requests go through
 * FollowApi from ServiceLocator, and their callbacks show a toast and update the FollowButton
 * state.
 */
package com.netease.android.cloudgame.api.account.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import app.contract.ContactApi
import app.contract.UserInfoService
import app.login.LoginStore
import res.GamingIdRes
import res.LayoutRes
import res.SexIconRes
import res.StringRes
import app.res2.ServiceLocator
import app.device.CustomizeSettings
import app.social.FollowApi
import app.toast.ToastUtils

import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.FollowButton
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.DetailedUserInfo
import com.netease.android.cloudgame.utils.ColorUtils
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.isValidColor
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.view.AvatarView

class UserDetailAdapter(context: Context)
    : HeaderFooterRecyclerAdapter<UserDetailAdapter.ViewHolder, DetailedUserInfo>(context) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            // Opens the contact info dialog after the login check passes
            private fun showContactInfoDialog(viewHolder: ViewHolder, v: View?) {
                ServiceLocator.getService(UserInfoService::class.java).verifyLogin(viewHolder.itemView.context) {
                    // If the item view's context does not resolve to an activity, the block
                    // returns and no dialog is shown.
                    val activity = viewHolder.itemView.context.getActivity() ?: return@verifyLogin
                    // With no user bound yet, an empty user id is passed; a null dialog from
                    // createProfileDialog skips show().
                    ServiceLocator.getService("account", ContactApi::class.java)
                        .createProfileDialog(activity, viewHolder.userInfo?.userId ?: "", null)?.show()
                }
            }
        }

        /**
         * Null until the first bindUserInfo call and replaced on every rebind, so listeners fall
         * back to an empty user id before any bind.
         */
        private var userInfo: DetailedUserInfo? = null
        val avatarView: AvatarView = view.findViewById(GamingIdRes.avatar_view)
        val nickNameView: TextView = view.findViewById(GamingIdRes.nickname)
        val vipIcon: ImageView = view.findViewById(GamingIdRes.vip_icon)
        val limitVipIcon: ImageView = view.findViewById(GamingIdRes.limit_vip_icon)
        val levelIcon: ImageView = view.findViewById(GamingIdRes.level_icon)
        val followButton: FollowButton = view.findViewById(GamingIdRes.follow_button)
        val gameLabelLayout: View = view.findViewById(GamingIdRes.game_label_layout)
        val gameLabelText: TextView = view.findViewById(GamingIdRes.game_label)
        val sexAgeLayout: View = view.findViewById(GamingIdRes.sex_age_layout)
        val sexAgeText: TextView = view.findViewById(GamingIdRes.sex_age)
        val certifiedView: View = view.findViewById(GamingIdRes.certified)

        /**
         * A single listener instance is shared by the avatar and the nickname, so both open the
         * same dialog.
         */
        private val contactInfoDialogListener = View.OnClickListener {
            showContactInfoDialog(this, it)
        }

        private val switchListener =
            object : SwitchButton.OnSwitchChangeListener {
                // When the switch is unchecked, a follow request is sent at once. When it is
                // checked, a confirmation dialog opens first, and the unfollow request is sent
                // only from its confirm button.
                override fun onSwitchChange(v: View, isChecked: Boolean, fromUser: Boolean) {
                    if (!isChecked) {
                        ServiceLocator.getService("account", FollowApi::class.java)
                            .follow(userInfo?.userId ?: "") { onFollowSuccess(this@ViewHolder, it) }
                    } else {
                        // 取消关注弹窗
                        itemView.context.getActivity()?.let { activity ->
                            DialogHelper.createConfirmDialog(
                                activity,
                                "",
                                getString(StringRes.unfollow_message, userInfo?.nickName ?: ""),
                                getString(StringRes.dialog_confirm),
                                getString(StringRes.dialog_cancel),
                                View.OnClickListener { onUnfollowConfirmed(this@ViewHolder, it) },
                                null).show()
                        }
                    }
                }

                // Runs from the follow request's callback and marks the button as followed.
                private fun onFollowSuccess(viewHolder: ViewHolder, response: SimpleHttp.Response) {
                    ToastUtils.showErrorToastRes(StringRes.follow_success)
                    viewHolder.followButton.setFollowState(true)
                }

                // The user id is read when confirm is pressed, not when the dialog opened, so it
                // follows whatever user the holder holds at that moment.
                private fun onUnfollowConfirmed(viewHolder: ViewHolder, v: View?) {
                    ServiceLocator.getService("account", FollowApi::class.java)
                        .unFollow(viewHolder.userInfo?.userId ?: "") { onUnfollowSuccess(viewHolder, it) }
                }

                // Runs from the unfollow request's callback and marks the button as not followed.
                private fun onUnfollowSuccess(viewHolder: ViewHolder, response: SimpleHttp.Response) {
                    ToastUtils.showErrorToastRes(StringRes.unfollow_success)
                    viewHolder.followButton.setFollowState(false)
                }
            }

        /**
         * Listeners are set once per holder rather than on each bind, which is why they depend on
         * the userInfo field instead of capturing an item.
         */
        init {
            avatarView.setDebouncedClickListener(contactInfoDialogListener)
            nickNameView.setDebouncedClickListener(contactInfoDialogListener)
            followButton.setOnSwitchChangeListener(switchListener)
        }

        /**
         * onBindItem calls this before anything else, so clicks on a recycled row target the newly
         * bound user.
         */
        fun bindUserInfo(userInfo: DetailedUserInfo) {
            this.userInfo = userInfo
        }
    }

    /**
     * Exposes the adapter's data items without the header and footer entries.
     */
    val userInfoList: List<DetailedUserInfo>
        get() = items

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(LayoutRes.user_detail_item, parent, false))
    }

    /**
     * There is only one item view type, and the layout id serves as that type.
     */
    override fun getItemType(pos: Int) = LayoutRes.user_detail_item

    @SuppressLint("SetTextI18n")
    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The adapter position also counts header rows, so toDataPosition converts it to an index
        // into items.
        val userInfo = items[toDataPosition(position)]

        holder.bindUserInfo(userInfo)

        // Holders are recycled, so every view below has its visibility or content set on each
        // branch; otherwise state from a previous user would stay on the row.
        holder.avatarView.loadImages(userInfo.avatar, userInfo.avatarFrame)
        holder.nickNameView.text = userInfo.nickName
        // Color.WHITE is passed as the default to ColorUtils.parseColor.
        holder.nickNameView.setTextColor(ColorUtils.parseColor(userInfo.nickNameColor, Color.WHITE))
        holder.vipIcon.isVisible = userInfo.showVip
        holder.limitVipIcon.isVisible = userInfo.isLimitMobileVip
        // The icon URL comes from CustomizeSettings under the keys "game_limit_mobile_vip" and
        // "icon".
        if (userInfo.isLimitMobileVip) {
            val icon = CustomizeSettings.getString("game_limit_mobile_vip", "icon")
            ImageLoader.glideLoader
                .displayUrl(context, holder.limitVipIcon, icon)
        }
        // The level icon is shown only when hasPermission accepts the level and the resource from
        // getPriorityForType passes isValidColor; in every other case it is hidden.
        if (ServiceLocator.getService("account", ContactApi::class.java).hasPermission(userInfo.level)) {
            holder.levelIcon.isVisible = true
            val levelRes = ServiceLocator.getService("account", ContactApi::class.java).getPriorityForType(userInfo.level)
            if (levelRes.isValidColor()) {
                holder.levelIcon.setImageResource(levelRes)
            } else {
                holder.levelIcon.isVisible = false
            }
        } else {
            holder.levelIcon.isVisible = false
        }
        // 未登录不显示关注按钮
        if (LoginStore.getInstance().isLoggedIn()) {
            holder.followButton.isVisible = true
            // The relation value sets the button's followed state for this user.
            holder.followButton.setUserRel(userInfo.relation)
        } else {
            holder.followButton.isGone = true
        }
        // A non-empty gameLabel takes priority. Otherwise the first entry of gameLabels is used,
        // for example ["A","B"] shows "A". With neither, the layout is hidden.
        if (!TextUtils.isEmpty(userInfo.gameLabel)) {
            holder.gameLabelLayout.isVisible = true
            holder.gameLabelText.text = userInfo.gameLabel
        } else if (userInfo.gameLabels.isNotEmpty()) {
            holder.gameLabelLayout.isVisible = true
            holder.gameLabelText.text = userInfo.gameLabels[0]
        } else {
            holder.gameLabelLayout.isGone = true
        }
        // The line is hidden only when all three fields are absent. An age of 0 counts as present,
        // because the check is age < 0.
        if (TextUtils.isEmpty(userInfo.constellation)
            && userInfo.sex <= 0
            && userInfo.age < 0
        ) {
            holder.sexAgeLayout.isGone = true
        } else {
            holder.sexAgeLayout.isVisible = true
            var sexAgeInfo = ""
            // A sex of 1 means male; any other positive value is treated as female.
            if (userInfo.sex > 0) {
                holder.sexAgeText.setCompoundDrawablesWithIntrinsicBounds(
                    getDrawable(if (userInfo.sex == 1) SexIconRes.icon_male else SexIconRes.icon_female)
                    , null, null, null
                )
                sexAgeInfo += getString(if (userInfo.sex == 1) StringRes.male else StringRes.female)
            } else {
                // Clears any icon left from a previously bound user.
                holder.sexAgeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            // A space is always added, even for a null constellation. For example, sex 2,
            // constellation null and age 20 give the female text, then two spaces, then the
            // formatted age.
            sexAgeInfo += " ${nullToEmpty(userInfo.constellation)}"
            if (userInfo.age >= 0) {
                sexAgeInfo += " ${context.getString(StringRes.age_format, userInfo.age)}"
            }
            holder.sexAgeText.text = sexAgeInfo
        }
        // Recycled rows are reset here too, because certified is applied on every bind.
        holder.certifiedView.isVisible = userInfo.certified
    }
}
