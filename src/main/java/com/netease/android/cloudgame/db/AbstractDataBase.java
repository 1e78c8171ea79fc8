/*
 * Base for the app's Room databases, adding a name accessor, a version reader and a ready flag
 * that subclasses set.
 */
package com.netease.android.cloudgame.db;

import androidx.room.RoomDatabase;

/**
 * 创建数据库
 **/
public abstract class AbstractDataBase extends RoomDatabase {

    /**
     * 数据库名
     */
    public abstract String getDatabaseName();

    protected final void setDatabaseName(final String s) {
    }

    /** The schema version of the open database. */
    public final int getVersion() {
        // Opens the database through Room's helper if it is not open yet, so this call can do disk
        // work on the calling thread.
        return getOpenHelper().getReadableDatabase().getVersion();
    }

    /**
     * Volatile so a value set on one thread is seen by readers on other threads without locking.
     */
    private volatile boolean ready;

    /**
     * 数据库是否创建成功
     */
    protected final boolean isReady(){
        return this.ready;
    }

    protected final void setReady(final boolean ready) {
        this.ready = ready;
    }
}
