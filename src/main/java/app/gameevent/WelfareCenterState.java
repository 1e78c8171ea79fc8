/*
 * A mutable holder for the welfare center's info, a list of hot activities and a visibility flag,
 * all filled in through setters. Until they are set, both references are null and visible is
 * false, so readers must handle null. The list reference is stored as passed.
 */
package app.gameevent;

import com.netease.android.cloudgame.gaming.data.GameWelfareCenterInfo;
import com.netease.android.cloudgame.gaming.data.HotActivityInfo;

import java.util.List;

public final class WelfareCenterState {
    private List<HotActivityInfo> hotActivities;
    private boolean visible;
    private GameWelfareCenterInfo welfareCenterInfo;

    public final List<HotActivityInfo> getHotActivities() {
        return this.hotActivities;
    }

    public final GameWelfareCenterInfo getWelfareCenterInfo() {
        return this.welfareCenterInfo;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setHotActivities(List<HotActivityInfo> list) {
        this.hotActivities = list;
    }

    public final void setWelfareCenterInfo(GameWelfareCenterInfo gameWelfareCenterInfo) {
        this.welfareCenterInfo = gameWelfareCenterInfo;
    }
}
