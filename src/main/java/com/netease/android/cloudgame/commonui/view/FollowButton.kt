package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet

/**
 * The follow switch on a user: on ("已关注", "互相关注") when the user follows the other one. The
 * relation codes are 0 none, 1 following, 2 followed by, 3 mutual.
 */
class FollowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchButton(context, attrs) {

    init {
        setOnText("已关注")
        setOffText("关注")
    }

    fun setUserRel(relation: Int) {
        setOnText(if (relation == 3) "互相关注" else "已关注")
        setIsOn(relation == 1 || relation == 3)
    }

    fun setFollowState(following: Boolean) {
        setIsOn(following)
    }
}
