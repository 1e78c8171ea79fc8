package com.netease.android.cloudgame.plugin.export.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The signed-in user's state as pages observe it: user info, unread count and the daily VIP status.
 * The account service holds one and posts each fetched value into it.
 */
class UserInfoViewModel : ViewModel() {
    val userInfoLiveData = MutableLiveData<UserInfoResponse?>()
    val unreadCount = MutableLiveData(0)
    val vipDailyStatus = MutableLiveData<VipDailyStatus?>()
}
