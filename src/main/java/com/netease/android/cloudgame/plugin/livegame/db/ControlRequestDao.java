package com.netease.android.cloudgame.plugin.livegame.db;

import app.account.model.ControlRequest;

import java.util.List;
import java.util.Set;

public abstract class ControlRequestDao {
    public abstract void deleteRequest(String roomId, String userId);

    /**
     * Within roomId, keeps only the users listed in userIds. Rows of other rooms are untouched.
     */
    public abstract void deleteRequestsExcept(String roomId, Set<String> userIds);

    // Deletes the requests of every room other than the given one.
    public abstract void deleteRoomRequests(String roomId);

    /**
     * Returns newest first by time_stamp.
     */
    public abstract List<ControlRequest> getRequests(String roomId);

    protected abstract void insertRequest(ControlRequest accountKey);

    // Stamps the request with the current time before storing it.
    public final void saveRequest(ControlRequest accountKey) {
        accountKey.setLastLoginTime(System.currentTimeMillis());
        insertRequest(accountKey);
    }
}
