/*
 * Declares the guide service, which shows and dismisses guides on an activity, fetches popup data
 * and loads guide items for a GuideType, returning results through HTTP callbacks.
 * GuideServiceDefaults adds register and unregister hooks. It also has a helper that fills in
 * defaults for getUserGuideItems before calling it on the given instance.
 */
package com.netease.android.cloudgame.plugin.export.interfaces;

import android.app.Activity;

import app.res2.PluginBase.BaseApi;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.PopupData;
import com.netease.android.cloudgame.plugin.export.data.UserGuideItem;

import java.util.List;

/**
 * 引导相关
 */
public interface IGuideService extends BaseApi {

    /**
     * 引导类型
     */
    public enum GuideType {
        type1,
        type_growth,
        type_live_room,
        type_live_tab
    }

    /**
     * 展示引导
     */
    void showGuide(Activity activity);

    /**
     * 获取弹窗数据
     */
    void fetchPopup(SimpleHttp.ResponseCallback<PopupData> callback);

    /**
     * 获取引导项列表
     */
    void getUserGuideItems(GuideType type,
                           boolean isWifiConnect,
                           SimpleHttp.ResponseCallback<List<UserGuideItem>> callback,
                           SimpleHttp.ErrorCallback errorCallback);

    /**
     * 关闭引导
     */
    void dismissGuide(Activity activity, GuideType type);

    /**
     * 展示给定类型的引导
     */
    void showGuideOfType(Activity activity, GuideType type);

    public final static class GuideServiceDefaults {

        public static void initService(IGuideService $this) {
            BaseApi.CallbackHelper.onRegister($this);
        }

        public static void releaseService(IGuideService $this) {
            BaseApi.CallbackHelper.onUnregister($this);
        }

        /**
         * Each set bit in mask$default marks an argument the caller left out: bit 2 replaces
         * isWifiConnect with false and bit 8 replaces errorCallback with null, while guideType and
         * callback are always passed through. For example, mask 10 leads to
         * getUserGuideItems(guideType, false, callback, null). A non-null handler$default is
         * rejected with UnsupportedOperationException before any call is made.
         */
        public static void getUserGuideItemsWithDefaults(IGuideService $this, GuideType guideType, boolean isWifiConnect, SimpleHttp.ResponseCallback callback, SimpleHttp.ErrorCallback errorCallback, int mask$default, Object handler$default) {
            if (handler$default != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getUserGuideItems");
            }
            $this.getUserGuideItems(guideType, (mask$default & 2) != 0 ? false : isWifiConnect, callback, (mask$default & 8) != 0 ? null : errorCallback);
        }
    }
}
