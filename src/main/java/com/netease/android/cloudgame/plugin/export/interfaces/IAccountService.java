/*
 * Declares the account service that callers use to launch login, log out, and read the unread
 * count and the user-info view model. It also pages through friend data and runs a real-name check
 * for each scene. Network-backed calls answer through callbacks instead of return values.
 * AccountServiceDefaults gives implementations static hooks to register and unregister themselves.
 */
package com.netease.android.cloudgame.plugin.export.interfaces;

import android.app.Activity;

import app.res2.PluginBase.BaseApi;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.FriendInfo;
import com.netease.android.cloudgame.plugin.export.data.UserInfoViewModel;
import com.netease.android.cloudgame.utils.ParamCallback;

import java.util.List;

public interface IAccountService extends BaseApi {

    /**
     * 真实姓名校验场景
     */
    public enum RealNameScene {
        // 开播
        SCENE_CREATE_LIVE_ROOM,
        // 请求控制
        SCENE_REQUEST_CONTROL,
        // 开启游戏
        SCENE_OPEN_GAME
    }

    /**
     * 启动登录页面
     *
     * @param loginActivity 登录页面
     * @param flags         startActivity的flags
     * @param finishOnCancel 登录页面取消时，关闭页面
     */
    void startLogin(Activity loginActivity, Integer flags,
                    boolean finishOnCancel);

    /**
     * 获取未读数
     */
    int getUnreadCount();

    /**
     * 退出登录
     */
    void logout();

    /**
     * 获取用户信息视图模型
     */
    UserInfoViewModel getUserInfoViewModel();


    /**
     * Delivers the page selected by page to callback as a list of FriendInfo, or reports failure
     * to errorCallback.
     */
    void fetchGameList(int page, SimpleHttp.ResponseCallback<List<FriendInfo>> callback, SimpleHttp.ErrorCallback errorCallback);

    /**
     * 真实姓名校验
     *
     * @param activity        宿主activity
     * @param fromScene       校验场景
     * @param queryId  链接 ID
     * @param callback        结果回调
     */
    void checkRealName(Activity activity,
                       RealNameScene fromScene,
                       String queryId,
                       ParamCallback<Boolean> callback);

    public final static class AccountServiceDefaults {

        /**
         * Both helpers take the service itself as $this and pass it straight to
         * BaseApi.CallbackHelper: onRegister here, onUnregister in releaseService.
         */
        public static void initService(IAccountService $this) {
            BaseApi.CallbackHelper.onRegister($this);
        }

        public static void releaseService(IAccountService $this) {
            BaseApi.CallbackHelper.onUnregister($this);
        }
    }
}
