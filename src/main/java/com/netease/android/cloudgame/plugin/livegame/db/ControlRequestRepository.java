/*
 * Forwards control-request reads and writes to the ControlRequestDao taken from the database. That
 * database must implement LiveGameDatabase, or the constructor throws ClassCastException. Each
 * method skips the call when the DAO reference is null, so writes become no-ops and getRequests
 * returns null rather than a list.
 */
package com.netease.android.cloudgame.plugin.livegame.db;

import android.text.TextUtils;

import androidx.room.RoomDatabase;

import app.account.model.ControlRequest;

import java.util.List;
import java.util.Set;

public final class ControlRequestRepository {

    private final ControlRequestDao dao;

    public ControlRequestRepository(RoomDatabase roomDatabase) {
        this.dao = ((LiveGameDatabase) roomDatabase).controlRequestDao();
    }

    public final void removeRequest(String roomId, String userId) {
        ControlRequestDao controlRequestDao = this.dao;
        if (controlRequestDao != null) {
            controlRequestDao.deleteRequest(roomId, userId);
        }
    }

    public final void removeRoomRequests(String roomId) {
        // An empty or null roomId stops the call before it reaches the DAO, whose delete keeps
        // only rows matching roomId.
        if (!TextUtils.isEmpty(roomId)) {
            ControlRequestDao controlRequestDao = this.dao;
            if (controlRequestDao != null) {
                controlRequestDao.deleteRoomRequests(roomId);
            }
        }
    }

    public final void removeRequestsExcept(String roomId, Set<String> userIds) {
        ControlRequestDao controlRequestDao = this.dao;
        if (controlRequestDao != null) {
            controlRequestDao.deleteRequestsExcept(roomId, userIds);
        }
    }

    public final List<ControlRequest> getRequests(String roomId) {
        ControlRequestDao controlRequestDao = this.dao;
        if (controlRequestDao == null) {
            return null;
        }
        return controlRequestDao.getRequests(roomId);
    }

    /**
     * Passes through to the DAO's final saveRequest, so the stored time stamp comes from the
     * clock, not from the caller's value.
     */
    public final void saveRequest(ControlRequest accountKey) {
        ControlRequestDao controlRequestDao = this.dao;
        if (controlRequestDao != null) {
            controlRequestDao.saveRequest(accountKey);
        }
    }
}
