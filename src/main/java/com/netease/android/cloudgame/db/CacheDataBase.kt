/*
 * Keeps one per-user Room cache database for the process, which getOrCreate builds lazily and
 * close tears down, both locked on the class. getOrCreate builds it at a path derived from the
 * user id, marks it ready, stores it and then opens it on an IO thread, so Room runs creation or
 * migration there and fires OpenCallback. OpenCallback and TablesObserver pass the ready signal
 * and later table changes to DataBaseRegistry through CGApp's handler. The ready flag is the
 * shared state: close clears it, so a pending open task skips and the next getOrCreate builds a
 * fresh instance.
 */
package com.netease.android.cloudgame.db

import android.content.Context
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.cache.dao.AppDatabase
import cachedao.CacheDaoProvider
import app.db.migrations.AddAvatarFrameMigration
import app.db.migrations.ContactAndGroupNoticeMigration
import app.db.migrations.ContactNicknameColorMigration
import app.db.migrations.CreateGameConfigMigration
import app.db.migrations.CreateVoteStatusMigration
import app.db.migrations.DropContactFtsMigration
import app.db.migrations.InitAccountTablesMigration
import noticedb.NoticeDataBase
import app.threadpool.ThreadPool
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.livegame.db.LiveGameDatabase
import com.netease.android.cloudgame.utils.DBVersionUtils
import database.DataBaseRegistry
import database.DatabaseTables
import logging.Logger

abstract class CacheDataBase : AbstractDataBase(), AppDatabase, LiveGameDatabase, NoticeDataBase, CacheDaoProvider {

    override fun getDatabaseName(): String {
        return "cache"
    }

    companion object {

        /**
         * Stays set after close, but with its ready flag false, which getOrCreate treats the same
         * as no instance.
         */
        private var instance: CacheDataBase? = null

        fun getOrCreate(context: Context, userId: String): CacheDataBase? {
            synchronized(CacheDataBase::class) {
                // A ready instance is returned unchanged even if userId differs from the one it
                // was opened for; only a missing or closed instance triggers a rebuild.
                if (instance?.isReady() != true) {
                    val cacheDBPath = DataBaseRegistry.getDbPath(userId, "cache")
                    // Room applies the listed migrations step by step between versions; when no
                    // chain covers the stored version, or on a downgrade, the destructive
                    // fallbacks drop and recreate the tables and cached data is lost. Async
                    // queries go to the IO pool, while main-thread queries are still allowed.
                    val cacheDB = Room.databaseBuilder(
                        context.applicationContext,
                        CacheDataBase::class.java,
                        cacheDBPath
                    )
                        .addCallback(OpenCallback())
                        .allowMainThreadQueries()
                        .setQueryExecutor(ThreadPool.ioExecutor)
                        .addMigrations(
                            InitAccountTablesMigration.INSTANCE,
                            AddAvatarFrameMigration.INSTANCE,
                            CreateVoteStatusMigration.INSTANCE,
                            ContactAndGroupNoticeMigration.INSTANCE,
                            DropContactFtsMigration.INSTANCE,
                            CreateGameConfigMigration.INSTANCE,
                            ContactNicknameColorMigration.INSTANCE
                        )
                        .fallbackToDestructiveMigrationOnDowngrade()
                        .fallbackToDestructiveMigration()
                        .build()
                    cacheDB.setDatabaseName(userId)
                    cacheDB.setReady(true)
                    Logger.i("CacheDataBase", "create cacheDBPath: $cacheDBPath ,userId:$userId ,instance:$cacheDB")
                    val tableNames = DatabaseTables.INSTANCE.tableNames
                    // Any write to the tables named by DatabaseTables reaches
                    // DataBaseRegistry.onTablesChanged through this observer.
                    cacheDB.invalidationTracker.addObserver(TablesObserver(cacheDB, tableNames))

                    instance = cacheDB
                    // 在IO线程执行，实例已关闭时跳过
                    ThreadPool.instance.executeIo({
                        if (!cacheDB.isReady()) {
                            return@executeIo
                        }
                        // Touching writableDatabase forces the real open, so file creation and
                        // migrations run on the IO pool rather than on the first caller's thread.
                        cacheDB.openHelper.writableDatabase
                    }, null)
                }
            }
            return instance
        }

        /**
         * 关闭本地缓存数据库
         */
        fun close() {
            synchronized(CacheDataBase::class) {
                instance?.let {
                    if (!it.isReady()) {
                        Logger.i("CacheDataBase", "already close,skipping this request")
                        return@synchronized
                    }
                    Logger.i("CacheDataBase", "closeDB")
                    // Cleared before closing so that an open task still queued from getOrCreate
                    // returns without touching this instance.
                    it.setReady(false)
                    DataBaseRegistry.onDatabaseClosed(it)
                    it.setDatabaseName(null)
                    it.close()
                }
            }
        }

        private class OpenCallback : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                Logger.i("CacheDataBase", "onCreate ${db.path}")
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                Logger.i("CacheDataBase", "onOpen ${db.path} $instance")
                DBVersionUtils.markDatabaseOpened("CacheDataBase")
                // Uses the stored instance rather than the opened handle, and does not notify the
                // registry if none is stored yet.
                val db = instance ?: return
                CGApp.getHandler().post {
                    onReady(db)
                }
            }

            override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                super.onDestructiveMigration(db)
                Logger.i("CacheDataBase", "onDestructiveMigration ${db.path}")
            }

            private fun onReady(db: CacheDataBase) {
                DataBaseRegistry.onDatabaseReady(db)
            }
        }

        private class TablesObserver(private val db: CacheDataBase, tableName: Array<String>) : InvalidationTracker.Observer(tableName) {
            /**
             * The changed table names are posted through CGApp's handler, so registry listeners
             * run on that handler's thread.
             */
            override fun onInvalidated(tables: Set<String>) {
                CGApp.getHandler().post {
                    notifyTablesChanged(db, tables)
                }
            }

            private fun notifyTablesChanged(db: CacheDataBase, tables: Set<String>) {
                DataBaseRegistry.onTablesChanged(db, tables)
            }
        }
    }
}
