/*
 * Recommendation entry that also carries a list of live game rooms, which is empty by default.
 */
package app.recommend;

import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom;

import java.util.Collections;
import java.util.List;

public final class RecommendLiveRooms extends RecommendationInfo {
    private List<? extends LiveGameRoom> liveRooms;

    public RecommendLiveRooms() {
        liveRooms = Collections.emptyList();
    }

    /**
     * The wildcard list is returned by cast without copying; reading is fine, but adding elements
     * may fail because the default empty list is immutable.
     */
    @SuppressWarnings("unchecked")
    public final List<LiveGameRoom> getLiveRooms() {
        return (List<LiveGameRoom>) liveRooms;
    }

    public final void setLiveRooms(List<? extends LiveGameRoom> list) {
        liveRooms = list;
    }
}
