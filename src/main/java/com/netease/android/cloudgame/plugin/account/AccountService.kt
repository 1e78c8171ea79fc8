/*
 * Holds one UserInfoViewModel and exposes it to pages. The update methods post new values into its
 * LiveData, and clearUserData resets them all. The other methods delegate to services found
 * through ServiceLocator: sign-out and daily cards go through AccountHttpService, friends through
 * FollowApi, user refresh and the real-name flag through UserInfoService. Login goes through the
 * router.
 */
package com.netease.android.cloudgame.plugin.account

import android.app.Activity
import app.contract.UserInfoService
import app.res2.ServiceLocator
import app.social.FollowApi
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.data.VipDailyCard
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.plugin.export.data.StartGameVipConfig
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.data.UserInfoViewModel
import com.netease.android.cloudgame.plugin.export.data.VipDailyStatus
import com.netease.android.cloudgame.plugin.export.data.WechatBindRewardResp
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.account.view.RealNameDialog
import com.netease.android.cloudgame.utils.ParamCallback
import logging.Logger
import router.Router

/**
 * The signed-in user's state for pages: AccountPlugin posts each fetched value into the view model,
 * pages observe it. Also starts the login page, signs out and checks real-name verification.
 */
class AccountService : IAccountService {
    private val logTag = "AccountService"
    /**
     * Created with the service. getUserInfoViewModel always hands out this same instance, so every
     * observer sees the same LiveData.
     */
    private val viewModel = UserInfoViewModel()

    override fun getUserInfoViewModel(): UserInfoViewModel = viewModel

    fun updateUserInfo(info: UserInfoResponse) {
        // postValue lets the update methods be called from any thread. Observers receive the value
        // later on the main thread, and quick successive posts may deliver only the last one.
        viewModel.userInfoLiveData.postValue(info)
    }

    fun updateStartGameVipConfig(config: StartGameVipConfig) {
        viewModel.startGameVipConfig.postValue(config)
    }

    fun updateWechatBindReward(reward: WechatBindRewardResp) {
        viewModel.liveData.postValue(reward)
    }

    fun updateVipDailyStatus(status: VipDailyStatus) {
        viewModel.vipDailyStatus.postValue(status)
    }

    /** On sign-out: pages see no user, no unread messages and no daily status. */
    /** The user's VIP daily cards, for the Mine tab's rights dialog. */
    fun fetchDailyCards(onLoaded: (List<VipDailyCard>) -> Unit, onFailed: (Int, String?) -> Unit) {
        // The service is looked up on every call. Results and failures are passed straight through
        // to the two lambdas.
        ServiceLocator.getService("account", AccountHttpService::class.java)
            .queryDailyCardList({ onLoaded(it) }, { code, msg -> onFailed(code, msg) })
    }

    /**
     * Resets every value the update methods set. unreadCount becomes 0 rather than null. Since
     * these are posts, getUnreadCount may still return the old count until the main thread applies
     * them.
     */
    fun clearUserData() {
        viewModel.userInfoLiveData.postValue(null)
        viewModel.unreadCount.postValue(0)
        viewModel.vipDailyStatus.postValue(null)
        viewModel.startGameVipConfig.postValue(null)
        viewModel.liveData.postValue(null)
    }

    override fun startLogin(loginActivity: Activity, flags: Int?, finishOnCancel: Boolean) {
        val postcard = Router.getInstance().build("/account/LoginActivity")
        // Flags are added only when given; a null leaves the route's default launch flags.
        if (flags != null) {
            postcard.withFlags(flags)
        }
        // finishOnCancel travels to the login page as the Finish_On_Cancel boolean extra.
        postcard.withBoolean("Finish_On_Cancel", finishOnCancel).navigation(loginActivity)
    }

    /**
     * Before any value has been posted, this returns 0.
     */
    override fun getUnreadCount(): Int = viewModel.unreadCount.value ?: 0

    /** Tells the server, then ends the session here whatever it answers. */
    override fun logout() {
        // signOut's callbacks only log. refreshUser below runs straight away without waiting for
        // the server's answer.
        ServiceLocator.getService("account", AccountHttpService::class.java).signOut({
            Logger.info(logTag, "sign out success")
        }, { code, msg -> Logger.warn(logTag, "sign out fail, $code, $msg") })
        ServiceLocator.getService(UserInfoService::class.java).refreshUser()
    }

    /** A page of the user's friends (mutual follows), each with its contact. */
    override fun fetchGameList(page: Int, callback: SimpleHttp.ResponseCallback<List<FriendInfo>>?, errorCallback: SimpleHttp.ErrorCallback?) {
        // Requests pages of 20. Each MutualFollower becomes a FriendInfo whose alias is the user
        // id and whose contact repeats the follower's fields. A null callback drops the list, and
        // errors go to errorCallback unchanged.
        ServiceLocator.getService("account", FollowApi::class.java).getMutualFollowers(page, 20, { list ->
            callback?.onSuccess(list.map { follower ->
                FriendInfo().also { friend ->
                    friend.alias = follower.userId
                    friend.nickname = follower.nickname
                    friend.avatar = follower.avatar
                    friend.level = follower.level
                    friend.contact = Contact().also {
                        it.userId = follower.userId
                        it.yunxinId = follower.yunxinAccid
                        it.nickName = follower.nickname
                        it.avatar = follower.avatar
                        it.avatarFrame = follower.avatarFrameUrl
                        it.relation = follower.userRel
                    }
                }
            })
        }, errorCallback)
    }

    /** A verified user passes; anyone else gets the real-name form, and the callback hears whether it was completed. */
    override fun checkRealName(activity: Activity, fromScene: IAccountService.RealNameScene, queryId: String?, callback: ParamCallback<Boolean>?) {
        // verified is the Boolean that saveAccountFlag returns for HAS_REALNAME with false as its
        // second argument.
        val verified = ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(AccountKey.HAS_REALNAME, false)
        Logger.info(logTag, "check real name, scene $fromScene, verified $verified")
        if (verified) {
            callback?.call(true)
        } else {
            // The callback is handed to the dialog, which reports the outcome itself.
            RealNameDialog(activity, fromScene, queryId).setCallback(callback).show()
        }
    }
}
