/*
 * Keeps a row of avatar views in step with a list of user ids. userList mirrors the child views
 * index for index, so adding appends to both and removing deletes the same position from both. Ids
 * load either as account contacts or as YunXin contacts. The setters first remove ids that are no
 * longer wanted, then append new ones in the given order.
 */
package com.netease.android.cloudgame.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.netease.android.cloudgame.utils.toPx

class AvatarListView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    // Index i holds the id shown by child view i. The pairing breaks if children are added or
    // removed any other way.
    private val userList = ArrayList<String>()


    private fun createAvatar(userId: String): AvatarView? {
        // A duplicate id returns null, so callers skip loading it and no second view is added.
        if (userList.contains(userId)) return null
        userList.add(userId)
        val avatarView = AvatarView(context)
        avatarView.setAvatarWidth(40.toPx().toFloat())
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.rightMargin = 4.toPx()
        addView(avatarView, lp)
        return avatarView
    }

    private fun removeAvatar(userId: String) {
        val index = userList.indexOf(userId)
        if (index >= 0) {
            userList.remove(userId)
            // This relies on userList order matching child order. For example, removing the second
            // of three ids removes child 1.
            removeViewAt(index)
        }
    }

    fun addUser(userId: String) {
        createAvatar(userId)?.loadAccount(userId)
    }

    fun addYunXinUser(userId: String) {
        createAvatar(userId)?.loadYunXin(userId)
    }

    fun removeUser(userId: String) {
        removeAvatar(userId)
    }

    fun removeYunXinUser(userId: String) {
        removeAvatar(userId)
    }

    fun getUserList(): List<String> {
        // Returns the live list, not a copy, so later adds and removes show through it.
        return userList
    }

    /**
     * 设置用户id列表
     */
    fun setUserIdList(userIds: List<String>) {

        // 移除
        for (userId in userList subtract userIds) {
            // subtract builds a new set first, so removing from userList inside this loop does not
            // disturb the iteration.
            removeUser(userId)
        }

        // 新增
        for (userId in userIds) {
            if (!userList.contains(userId)) {
                addUser(userId)
            }
        }
    }

    /**
     * 设置云信id列表
     */
    fun setYunXinIdList(yunXinIds: List<String>) {
        // 移除
        for (userId in userList subtract yunXinIds) {
            removeYunXinUser(userId)
        }

        // 新增
        for (userId in yunXinIds) {
            if (!userList.contains(userId)) {
                addYunXinUser(userId)
            }
        }
    }

}
