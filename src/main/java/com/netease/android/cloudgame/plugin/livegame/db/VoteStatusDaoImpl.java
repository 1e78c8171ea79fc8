/*
 * Implements VoteStatusDao with Room over table_livegame_vote_status, mapping each
 * LiveGameVoteStatus to vote_id, status_flag and update_time. insertStatus wraps the adapter's
 * insert in its own transaction. getStatus runs a pooled RoomSQLiteQuery and turns at most one row
 * back into an object.
 */
package com.netease.android.cloudgame.plugin.livegame.db;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import com.netease.android.cloudgame.db.model.LiveGameVoteStatus;

import java.util.Collections;
import java.util.List;

public final class VoteStatusDaoImpl extends VoteStatusDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<LiveGameVoteStatus> insertAdapter;

    public VoteStatusDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // OR REPLACE makes an insert that clashes with a uniqueness constraint overwrite the
        // stored row, so storing a status again replaces it instead of failing.
        this.insertAdapter = new EntityInsertionAdapter<LiveGameVoteStatus>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_livegame_vote_status` (`vote_id`,`status_flag`,`update_time`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LiveGameVoteStatus status) {
                if (status.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, status.getId());
                }
                statement.bindLong(2, status.getFlag());
                statement.bindLong(3, status.getUpdateTime());
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public LiveGameVoteStatus getStatus(String voteId) {
        LiveGameVoteStatus liveGameVoteStatus;
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM table_livegame_vote_status WHERE vote_id = ?", 1);
        // A null voteId binds NULL, and vote_id = NULL matches no row in SQL, so the method then
        // returns null.
        if (voteId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, voteId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor query = androidx.room.util.DBUtil.query(this.database, statement, false, null);
        try {
            int voteIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "vote_id");
            int statusFlagIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "status_flag");
            int updateTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "update_time");
            // Only the first row is read; when the query finds none, null is returned instead of
            // an object.
            if (query.moveToFirst()) {
                liveGameVoteStatus = new LiveGameVoteStatus(query.isNull(voteIdIndex) ? null : query.getString(voteIdIndex), query.getInt(statusFlagIndex), query.getLong(updateTimeIndex));
            } else {
                liveGameVoteStatus = null;
            }
            return liveGameVoteStatus;
        } finally {
            // Runs on return and on exception, so the cursor is closed and the query goes back to
            // Room's pool either way.
            query.close();
            statement.release();
        }
    }

    @Override
    public void insertStatus(LiveGameVoteStatus liveGameVoteStatus) {
        // Asserts the caller is not inside a suspending transaction, then commits the insert only
        // if it completes without throwing.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(liveGameVoteStatus);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
