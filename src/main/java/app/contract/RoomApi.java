package app.contract;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback;
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp;
import com.netease.android.cloudgame.plugin.export.data.LiveUser;
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播房间控制接口
 */
public interface RoomApi {

  /**
   * 设置直播房间类型
   *
   * @param type 直播房间类型
   */
  void setRoomType(int type);

  /**
   * 进入直播房间
   *
   * @param activity 当前 Activity 实例
   */
  default void enterRoom(@NonNull Activity activity) {
    onResume(activity);
  }

  /** A room screen came to the front; the room keeps it as one of its screens. */
  void onResume(@NonNull Activity activity);

  /**
   * 退出直播房间
   */
  void exitRoom();

  /**
   * 获取直播房间信息
   *
   * @return GetRoomResp 直播房间信息
   */
  @Nullable
  GetRoomResp getRoomInfo();

  /**
   * 获取直播房间 ID
   *
   * @return String 直播房间 ID
   */
  @Nullable
  String getRoomId();

  /**
   * 设置直播房间 ID
   *
   * @param value String 直播房间 ID
   */
  void setRoomId(@Nullable String value);

  /**
   * 获取直播房间状态
   *
   * @return LiveRoomStatus 直播房间状态
   */
  @NonNull
  LiveRoomStatus getRoomStatus();

  /**
   * 判断是否在直播房间中
   *
   * @return boolean 是否在直播房间中的判断结果
   */
  boolean isInRoom();

  /**
   * 判断直播房间是否为指定状态
   *
   * @param status 直播房间状态
   * @return boolean 是否为指定状态的判断结果
   */
  boolean matchesStatus(@Nullable LiveRoomStatus status);

  /**
   * 判断是否为直播状态
   *
   * @return boolean 是否为直播状态
   */
  boolean isLive();

  /**
   * 判断是否在流推送中
   *
   * @return boolean 是否在流推送中
   */
  boolean isStreaming();


  /**
   * 设置音量
   *
   * @param volume 音量值
   */
  void setVolume(int volume);

  /**
   * 设置是否静音
   *
   * @param muted true 静音，false 取消静音
   */
  void setMuted(boolean muted);

  /**
   * 获取是否静音
   *
   * @return boolean 是否静音的判断结果
   */
  boolean isMuted();

  /**
   * 设置直播房间座位映射
   *
   * @param seatMap 直播房间座位映射
   */
  void setSeatMap(@Nullable HashMap<Long, Integer> seatMap);

  /**
   * 添加直播房间状态监听器
   *
   * @param listener RoomStatusListener 直播房间状态监听器
   */
  void addStatusListener(@NonNull RoomStatusListener listener);

  /**
   * 移除直播房间状态监听器
   *
   * @param listener RoomStatusListener 直播房间状态监听器
   */
  void removeStatusListener(@NonNull RoomStatusListener listener);

  /**
   * 获取直播房间计时器
   *
   * @return Timer? 直播房间计时器
   */
  @Nullable
  Timer getTicker();

  /**
   * 暂停直播房间
   *
   * @param activity Activity? 直播房间 Activity
   */
  void onPause(@NonNull Activity activity);

  /**
   * 显示直播房间对话框
   *
   * @param activity    Activity? 直播房间 Activity
   * @param roomType    Int 直播房间类型
   * @param screenShort String 直播截屏地址
   */
  void showRoomDialog(@Nullable Activity activity, int roomType, @Nullable String screenShort);

  /**
   * 开始计时
   */
  void startTimer();


  /**
   * 同步直播房间信息
   */
  default void syncRoomInfo(@Nullable ResponseCallback<GetRoomResp> callback) {
    fetchRoomInfo(callback);
  }

  /** Fetches the room's info from the server, keeps it and hands it to the callback. */
  void fetchRoomInfo(@Nullable ResponseCallback<GetRoomResp> callback);

  boolean isHost();

  /** Whether the signed-in user holds a microphone seat in this room. */
  boolean isOnMic();

  boolean isPlayingUser(@Nullable String userId);

  boolean isAudioOrControlRoomV2();

  boolean isControlRoomV1();

  boolean isControlRoomV2Local();

  /** The user's own microphone wish; audio goes out only where the room and mutes allow. */
  void setMicEnabled(boolean open);

  @Nullable
  LiveUser getSelfMultiControlUser();

  /**
   * 上报直播房间错误信息
   *
   * @param gameId       游戏 ID
   * @param errorMessage String? 错误信息
   * @param timestamp    Long 时间戳，默认为 0
   */
  void reportError(int gameId, @NonNull String errorMessage, @Nullable Long timestamp);

  /**
   * 更新直播房间时间
   *
   * @param type 类型
   * @param time 时间
   */
  void updateRoomTime(int type, long time);

  /**
   * 房间事件监听器
   */
  interface RoomEventListener {

    /**
     * 当房间事件发生时触发回调
     *
     * @param event 事件类型
     * @param data  事件相关的数据
     */
    void onRoomEvent(int event, @Nullable Map<String, ?> data);
  }

  /**
   * Argument-default helpers. In mask, bit 1<<i marks argument i (counted from zero after api) as
   * omitted. A non-null marker always throws.
   */
  final class RoomApiDefaults {

    public static void reportError(RoomApi api, int gameId, String errorMessage, Long timestamp,
        int mask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: reportError");
      } else {
        // Bit 4 is timestamp. When set, timestamp becomes 0L. Otherwise the caller's value, even
        // null, is passed on unchanged.
        if ((mask & 4) != 0) {
          timestamp = 0L;
        }

        api.reportError(gameId, errorMessage, timestamp);
      }
    }

    public static void syncRoomInfo(RoomApi api, ResponseCallback callback, int mask,
        Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: syncRoomInfo");
      } else {
        // callback is the first argument, so bit 1 nulls it.
        if ((mask & 1) != 0) {
          callback = null;
        }

        api.syncRoomInfo(callback);
      }
    }
  }
}
