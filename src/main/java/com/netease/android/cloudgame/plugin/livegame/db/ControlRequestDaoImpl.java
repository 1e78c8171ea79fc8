/*
 * Implements ControlRequestDao with Room over table_livegame_control_request, storing each request
 * as user_id, room_id, user_name and time_stamp. Every write first asserts it is not inside a
 * suspending transaction, then runs in a transaction of its own that commits only if the statement
 * finished. The fixed-shape deletes reuse pooled SharedSQLiteStatement objects, the delete with a
 * variable id list compiles its SQL on each call, and reads use a RoomSQLiteQuery that is released
 * after its cursor closes. saveRequest in the base class sets the time stamp and then calls
 * insertRequest here.
 */
package com.netease.android.cloudgame.plugin.livegame.db;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.account.model.ControlRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ControlRequestDaoImpl extends ControlRequestDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<ControlRequest> insertAdapter;
    private final SharedSQLiteStatement deleteUserStatement;
    private final SharedSQLiteStatement deleteOtherRoomsStatement;

    public ControlRequestDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Column bindings: user_id comes from getAccountId, room_id from getAccountName, user_name
        // from getToken and time_stamp from getLastLoginTime; null strings are bound as SQL NULL.
        // OR REPLACE makes an insert that clashes with a uniqueness constraint overwrite the
        // stored row instead of failing.
        this.insertAdapter = new EntityInsertionAdapter<ControlRequest>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_livegame_control_request` (`user_id`,`room_id`,`user_name`,`time_stamp`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ControlRequest request) {
                if (request.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, request.getAccountId());
                }
                if (request.getAccountName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, request.getAccountName());
                }
                if (request.getToken() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, request.getToken());
                }
                statement.bindLong(4, request.getLastLoginTime());
            }
        };
        this.deleteUserStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM table_livegame_control_request WHERE room_id = ? AND user_id = ?";
            }
        };
        this.deleteOtherRoomsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM table_livegame_control_request WHERE room_id != ?";
            }
        };
    }

    /**
     * Returns an empty list because these columns need no Room type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteRequest(String roomId, String userId) {
        this.database.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement; the finally block hands it back even when the
        // delete throws, so later calls can reuse it.
        SupportSQLiteStatement acquire = this.deleteUserStatement.acquire();
        if (roomId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, roomId);
        }
        if (userId == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, userId);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            // Marking success before endTransaction is what commits; if executeUpdateDelete
            // throws, the transaction ends unmarked and rolls back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteUserStatement.release(acquire);
        }
    }

    @Override
    public void deleteRoomRequests(String roomId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.deleteOtherRoomsStatement.acquire();
        // A null roomId binds NULL, and room_id != NULL is never true in SQL, so nothing is
        // deleted; likewise, rows whose own room_id is NULL are never removed.
        if (roomId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, roomId);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteOtherRoomsStatement.release(acquire);
        }
    }

    @Override
    public void deleteRequestsExcept(String roomId, Set<String> userIds) {
        this.database.assertNotSuspendingTransaction();
        // The placeholder count depends on userIds, so the SQL is built and compiled on every call
        // instead of using a shared statement. For three ids the text ends in NOT IN (?,?,?); for
        // an empty set no placeholders are appended, and a null set throws at size().
        StringBuilder builder = androidx.room.util.StringUtil.newStringBuilder();
        builder.append("DELETE FROM table_livegame_control_request WHERE room_id = ");
        builder.append("?");
        builder.append(" AND user_id NOT IN (");
        int size = userIds.size();
        androidx.room.util.StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        SupportSQLiteStatement compileStatement = this.database.compileStatement(builder.toString());
        if (roomId == null) {
            compileStatement.bindNull(1);
        } else {
            compileStatement.bindString(1, roomId);
        }
        // Index 1 holds roomId, so the ids take indexes 2 onward in the set's iteration order, for
        // example 2, 3 and 4 for three ids.
        int index = 2;
        for (String userId : userIds) {
            if (userId == null) {
                compileStatement.bindNull(index);
            } else {
                compileStatement.bindString(index, userId);
            }
            index++;
        }
        this.database.beginTransaction();
        try {
            compileStatement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<ControlRequest> getRequests(String roomId) {
        // ORDER BY time_stamp DESC returns the most recently stamped request first.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM table_livegame_control_request WHERE room_id = ? ORDER BY time_stamp DESC", 1);
        if (roomId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, roomId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor query = androidx.room.util.DBUtil.query(this.database, statement, false, null);
        try {
            int userIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "user_id");
            int roomIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "room_id");
            int userNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "user_name");
            int timeStampIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "time_stamp");
            // The list is presized to the row count; with no matching rows an empty list, never
            // null, is returned.
            ArrayList<ControlRequest> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                String userName = null;
                String userId = query.isNull(userIdIndex) ? null : query.getString(userIdIndex);
                String requestRoomId = query.isNull(roomIdIndex) ? null : query.getString(roomIdIndex);
                ControlRequest accountKey2 = new ControlRequest(userId, requestRoomId);
                if (!query.isNull(userNameIndex)) {
                    userName = query.getString(userNameIndex);
                }
                // user_name was written from getToken, so reading it back through setToken
                // round-trips the same value.
                accountKey2.setToken(userName);
                accountKey2.setLastLoginTime(query.getLong(timeStampIndex));
                arrayList.add(accountKey2);
            }
            return arrayList;
        } finally {
            // Runs on both normal return and exception, so the cursor is always closed and the
            // query goes back to Room's pool.
            query.close();
            statement.release();
        }
    }

    @Override
    protected void insertRequest(ControlRequest accountKey2) {
        // Reached through saveRequest in the base class, which has already set the time stamp; the
        // insert commits only if the adapter returns without throwing.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(accountKey2);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
