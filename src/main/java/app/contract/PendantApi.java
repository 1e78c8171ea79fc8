/*
 * Contract for game-scoped pendants and banners: fetching pendant lists, single pendants, text
 * resources and banner lists, and acting on clicks. Results come back through ParamCallback or
 * through SimpleHttp response and error callbacks. PendantApiDefaults has start and stop helpers
 * that pass the implementation to CallbackHelper. It also has static bridges that put defaults in
 * place of arguments flagged in a bit mask before delegating to the instance method.
 */
package app.contract;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback;
import com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback;
import com.netease.android.cloudgame.plugin.export.data.BannerInfo;
import com.netease.android.cloudgame.plugin.export.data.Pendant;
import com.netease.android.cloudgame.plugin.export.data.PendantList;
import com.netease.android.cloudgame.plugin.export.data.TxtResourceList;
import com.netease.android.cloudgame.utils.ParamCallback;

import java.util.List;
import java.util.Map;

import app.res2.PluginBase.BaseApi;
import kotlin.collections.MapsKt;

/**
 * 浮动图标 API 接口
 * 定义了获取和管理浮动图标相关的功能
 */
public interface PendantApi extends BaseApi {

  /**
   * 获取浮动图标列表
   *
   * @param gameId   游戏ID
   * @param callback 回调函数，用于处理获取到的图标列表
   */
  void getPendantList(@NonNull String gameId, @NonNull ParamCallback<PendantList> callback);

  /**
   * 获取文本资源列表
   *
   * @param callback      回调函数，用于处理获取到的文本资源列表
   * @param errorCallback 失败回调函数，可为null
   */
  void getTxtResourceList(
      @NonNull ParamCallback<TxtResourceList> callback,
      @Nullable ErrorCallback errorCallback);


  /**
   * 点击浮动图标时的处理方法
   *
   * @param context 上下文
   * @param pendant 被点击的浮动图标对象
   * @param params  可选的额外参数，可为null
   */
  void clickPendant(
      @NonNull Context context,
      Pendant pendant,
      @Nullable Map<String, String> params);

  /**
   * 获取Banner列表
   *
   * @param gameId        游戏ID
   * @param params        请求参数，默认为空Map
   * @param responseCb    成功回调函数，可为null
   * @param errorCallback 失败回调函数，可为null
   */
  void getBannerList(
      @NonNull String gameId,
      Map<String, String> params,
      @Nullable ResponseCallback<List<BannerInfo>> responseCb,
      @Nullable ErrorCallback errorCallback);


  /**
   * 处理用户点击Banner的操作
   *
   * @param activity 当前活动的Activity
   * @param banner   被点击的Banner对象
   */
  void clickBanner(AppCompatActivity activity, BannerInfo banner);

  /**
   * 获取指定用户的浮动图标
   *
   * @param gameId   游戏ID
   * @param userId   用户ID
   * @param callback 回调函数，用于返回浮动图标信息
   */
  void fetchPendantForUser(String gameId, String userId, ParamCallback<Pendant> callback);


  /**
   * 获取资源Banner
   *
   * @param gameId        游戏ID
   * @param responseCb    成功回调函数，可为null
   * @param errorCallback 失败回调函数，可为null
   */
  void getResourceBanner(
      @NonNull String gameId,
      @Nullable ResponseCallback<List<BannerInfo>> responseCb,
      @Nullable ErrorCallback errorCallback);

  /**
   * 获取浮动图标信息
   *
   * @param gameId   游戏ID
   * @param callback 回调函数，用于返回浮动图标信息
   */
  void fetchPendant(@NonNull String gameId, ParamCallback<Pendant> callback);

  final class PendantApiDefaults {

    /**
     * Passes the implementation to CallbackHelper.onRegister; onStopDefault below makes the
     * matching onUnregister call.
     */
    public static void onStartDefault(PendantApi api) {
      CallbackHelper.onRegister(api);
    }

    public static void onStopDefault(PendantApi api) {
      CallbackHelper.onUnregister(api);
    }

    /**
     * A non-null marker throws; otherwise the mask bits pick which trailing arguments are replaced
     * before the call.
     */
    public static void clickPendant(PendantApi api, Context context, Pendant pendant, Map params, int mask,
        Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: clickPendant");
      } else {
        // Bit 4 marks params, the third argument, as omitted and turns it into null, which the
        // interface allows. For example, mask 4 with any map still calls clickPendant(context,
        // pendant, null).
        if ((mask & 4) != 0) {
          params = null;
        }

        api.clickPendant(context, pendant, params);
      }
    }

    /**
     * Mask bits follow argument positions after the instance: 1 for gameId, 2 for params, 4 for
     * responseCb and 8 for errorCallback.
     */
    public static void getBannerList(PendantApi api, String gameId, Map params,
        ResponseCallback responseCb, ErrorCallback errorCallback, int mask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: getBannerList");
      } else {
        // Unlike the callbacks, an omitted params becomes Kotlin's empty map rather than null. For
        // example, mask 10 (2 + 8) calls getBannerList(gameId, emptyMap, responseCb, null).
        if ((mask & 2) != 0) {
          params = MapsKt.emptyMap();
        }

        if ((mask & 4) != 0) {
          responseCb = null;
        }

        if ((mask & 8) != 0) {
          errorCallback = null;
        }

        api.getBannerList(gameId, params, responseCb, errorCallback);
      }
    }

    /**
     * Bit 2 drops the success callback and bit 4 drops the error callback, so mask 6 calls
     * getResourceBanner(gameId, null, null).
     */
    public static void getResourceBanner(PendantApi api, String gameId,
        ResponseCallback responseCb, ErrorCallback errorCallback, int mask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: getResourceBanner");
      } else {
        if ((mask & 2) != 0) {
          responseCb = null;
        }

        if ((mask & 4) != 0) {
          errorCallback = null;
        }

        api.getResourceBanner(gameId, responseCb, errorCallback);
      }
    }

    /**
     * Only errorCallback can be defaulted here. Bit 2 sets it to null, and the success callback is
     * always passed through as given.
     */
    public static void getTxtResourceList(PendantApi api,
        ParamCallback callback, ErrorCallback errorCallback, int mask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: getTxtResourceList");
      } else {
        if ((mask & 2) != 0) {
          errorCallback = null;
        }

        api.getTxtResourceList(callback, errorCallback);
      }
    }
  }
}
