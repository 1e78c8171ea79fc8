package com.netease.android.cloudgame.plugin.export.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.netease.android.cloudgame.application.CGApp

/**
 * The signed-in user's state as pages observe it: user info, unread count, the daily VIP status,
 * the start-game VIP config, the WeChat bind reward (liveData), the ultimate-game info and the
 * user's own contact card (follow and fan counts).
 * The account service holds one and posts each fetched value into it.
 */
class UserInfoViewModel : ViewModel() {
    val userInfoLiveData = MutableLiveData<UserInfoResponse?>()
    val unreadCount = MutableLiveData(0)
    val vipDailyStatus = MutableLiveData<VipDailyStatus?>()
    val startGameVipConfig = MutableLiveData<StartGameVipConfig?>()
    val liveData = MutableLiveData<WechatBindRewardResp?>()
    val contactLiveData = MutableLiveData<FriendInfo?>()
    val gameInfoViewModel by lazy { UltimateGameInfoViewModel(CGApp.getApplication()) }
}
