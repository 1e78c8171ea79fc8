/*
 * Declares asynchronous calls for live game rooms and live friends. Each call reports through a
 * SimpleHttp response callback and an error callback rather than a return value. Page-based list
 * methods take a page index and, in most cases, a size; room recommendations can be narrowed by an
 * optional game code and item type. One default method supplies a fixed page size so implementers
 * write only the full form.
 */
package app.livegame;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.api.livegame.model.GameDetailRecommendRoomResponse;
import com.netease.android.cloudgame.api.livegame.model.GameRoomRecommendResp;
import com.netease.android.cloudgame.api.livegame.model.InsideLiveFriend;
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom;
import com.netease.android.cloudgame.api.livegame.model.LiveRoomRecommendResp;
import com.netease.android.cloudgame.api.livegame.model.OutsideLiveFriend;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.List;

import app.res2.PluginBase;

public interface LiveRoomApi extends PluginBase.BaseApi {

    /**
     * The error callback may be null here and in getLiveRoomRecommend, unlike the friend and
     * per-game methods, which require one.
     */
    void getLiveGameRoomList(int page, int size,
                               @NonNull SimpleHttp.ResponseCallback<List<LiveGameRoom>> callback,
                               @Nullable SimpleHttp.ErrorCallback errorCb);

    /**
     * gameCode and gameItemType are optional filters; errorCb may also be null.
     */
    void getLiveRoomRecommend(int page, int size,
                              @Nullable String gameCode, @Nullable String gameItemType,
                              @NonNull SimpleHttp.ResponseCallback<LiveRoomRecommendResp> callback,
                              @Nullable SimpleHttp.ErrorCallback errorCb);

    /**
     * Takes the friend's user id as a long plus a page, with no page size parameter; both
     * callbacks must be non-null.
     */
    void getInsideLiveFriendList(long friendUserId, int page,
                             @NonNull SimpleHttp.ResponseCallback<List<InsideLiveFriend>> callback,
                             @NonNull SimpleHttp.ErrorCallback errorCb);

    /**
     * Fixes the page size at 10: getOutsideLiveFriendList(2, cb, err) is the same as
     * getOutsideLiveFriendList(2, 10, cb, err).
     */
    default void getOutsideLiveFriendList(int page,
                                          @NonNull SimpleHttp.ResponseCallback<List<OutsideLiveFriend>> callback,
                                          @NonNull SimpleHttp.ErrorCallback errorCb) {
        getOutsideLiveFriendList(page, 10, callback, errorCb);
    }

    void getOutsideLiveFriendList(int page, int size,
                             @NonNull SimpleHttp.ResponseCallback<List<OutsideLiveFriend>> callback,
                             @NonNull SimpleHttp.ErrorCallback errorCb);

    /**
     * gameCode is required for both per-game recommendation calls, which differ only in their
     * response model.
     */
    void getGameRoomRecommend(@NonNull String gameCode,
                                    @NonNull SimpleHttp.ResponseCallback<GameRoomRecommendResp> callback,
                                    @NonNull SimpleHttp.ErrorCallback errorCb);

    void getGameDetailRecommendRoom(@NonNull String gameCode,
                                      @NonNull SimpleHttp.ResponseCallback<GameDetailRecommendRoomResponse> callback,
                                      @NonNull SimpleHttp.ErrorCallback errorCb);

}
