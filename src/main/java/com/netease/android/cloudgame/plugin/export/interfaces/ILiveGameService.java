package com.netease.android.cloudgame.plugin.export.interfaces;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.res2.PluginBase.BaseApi;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;
import com.netease.android.cloudgame.utils.Callback;
import com.netease.android.cloudgame.utils.ParamCallback;

/** The live room service other plugins use: enter, create and leave rooms, start the room's game. */
public interface ILiveGameService extends BaseApi {

    /** Keys (their names) of the bundle that starts a live room's game. */
    enum ExtraInfo {
        EXTRA_GATEWAY_URL,
        EXTRA_LIVE_TICKET,
        EXTRA_GAME_WIDTH,
        EXTRA_GAME_HEIGHT,
        EXTRA_IS_HOST,
        EXTRA_MULTI_CONTROL_FLAG
    }

    boolean isRoomLimitEnabled();

    /** Enters another user's room; the callback gets 0 when entered, -1 when given up here, else the server's code. */
    void tryEnterOtherLiveRoom(Activity activity, String roomId, String roomGameCode, boolean skipPwd, ParamCallback<Integer> callback);

    /** tryEnterOtherLiveRoom under the name and defaults some callers use (no game code, password asked, no callback). */
    default void enterLiveRoom(Activity activity, String roomId, String roomGameCode, boolean skipPwd, ParamCallback<Integer> callback) {
        tryEnterOtherLiveRoom(activity, roomId, roomGameCode, skipPwd, callback);
    }

    default void enterLiveRoom(Activity activity, String roomId, String roomGameCode) {
        enterLiveRoom(activity, roomId, roomGameCode, false, null);
    }

    default void enterLiveRoom(Activity activity, String roomId) {
        enterLiveRoom(activity, roomId, null);
    }

    void tryEnterMyLiveRoom(Activity activity, String roomId, ParamCallback<Integer> callback);

    void tryCreateLiveRoom(Activity activity, GameInfo gameInfo, boolean changeGameEnable, Callback confirmCallback, String from);

    void startLiveControlGame(AppCompatActivity activity);

    void startGameFromBundle(AppCompatActivity activity, Bundle bundle);

    void exitLive(boolean refresh, SimpleHttp.ResponseCallback<SimpleHttp.Response> callback);

    void shareLiveRoom(Activity activity, boolean onlyOnMic);

    void showNoCardDialog(Activity activity, String from);

    void openPayPage(Activity activity);

    void showLiveRoomReachMaxDialog(Activity activity, String from);

    void inviteToGroupChat(Activity activity, ParamCallback<Boolean> callback);
}
