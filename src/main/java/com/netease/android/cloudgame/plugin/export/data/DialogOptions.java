package com.netease.android.cloudgame.plugin.export.data;

import android.view.View;

/** What the user info dialog shows: follow and chat buttons, profile link, fan count, host tag, an extra view. */
public class DialogOptions {

    private boolean showFollowButton = true;
    private boolean showChatButton = true;
    private boolean fromLiveRoom;
    private View extraView;
    private boolean teamSession;

    public void setShowFollowButton(boolean show) {
        showFollowButton = show;
    }

    public void setShowChatButton(boolean show) {
        showChatButton = show;
    }

    /** Opened from a live room: the host tag shows, and profile and fan count don't. */
    public void setFromLiveRoom(boolean fromLiveRoom) {
        this.fromLiveRoom = fromLiveRoom;
    }

    /** Opened from a group chat. */
    public void setTeamSession(boolean teamSession) {
        this.teamSession = teamSession;
    }

    public void setExtraView(View view) {
        extraView = view;
    }

    public View getExtraView() {
        return extraView;
    }

    public boolean isFollowEnabled() {
        return showFollowButton;
    }

    public boolean isChatEnabled() {
        return showChatButton;
    }

    public boolean isProfileEnabled() {
        return !fromLiveRoom;
    }

    public boolean isFansCountEnabled() {
        return !fromLiveRoom;
    }

    public boolean isHostTagEnabled() {
        return fromLiveRoom;
    }
}
