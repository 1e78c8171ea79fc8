/*
 * Holds the single app-wide report database, set up the same way as the per-user cache database.
 * getOrCreate, locked on the class, builds it at a fixed named path with one migration, marks it
 * ready, stores it and opens it on an IO thread. Opening runs Room's creation or migration and
 * then OpenCallback, which posts DataBaseRegistry.onDatabaseReady through CGApp's handler. There
 * is no close here, and getOrCreate reuses the stored instance for as long as its ready flag is
 * set.
 */
package com.netease.android.cloudgame.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.db.migrations.ReportFailedCountMigration
import app.report2.ReportDatabase
import app.threadpool.ThreadPool
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.DBVersionUtils
import database.DataBaseRegistry
import logging.Logger

abstract class ReportDataBase : AbstractDataBase(), ReportDatabase {

    override fun getDatabaseName(): String {
        return "ncg_report"
    }

    companion object {
        private var instance: ReportDataBase? = null

        /** Opens the shared report database; CloudGameApplication calls it once at start. */
        fun init(context: Context) {
            getOrCreate(context)
        }

        /**
         * Returns the stored instance without creating one, so it is null until init or
         * getOrCreate has run.
         */
        fun getInstance(): ReportDataBase? = instance

        fun getOrCreate(context: Context): ReportDataBase? {
            synchronized(ReportDataBase::class) {
                if (instance?.isReady() != true) {
                    val reportDBPath = DataBaseRegistry.getDbPathByName("ncg_report")
                    // No user id is involved, so all accounts share this file; on a downgrade or a
                    // version gap the destructive fallbacks wipe it and onDestructiveMigration is
                    // logged.
                    val reportDataBase =  Room.databaseBuilder(
                        context.applicationContext,
                        ReportDataBase::class.java,
                        reportDBPath
                    )
                        .addCallback(OpenCallback())
                        .allowMainThreadQueries()
                        .setQueryExecutor(ThreadPool.ioExecutor)
                        .addMigrations(ReportFailedCountMigration.INSTANCE)
                        .fallbackToDestructiveMigrationOnDowngrade()
                        .fallbackToDestructiveMigration()
                        .build()
                    reportDataBase.setReady(true)
                    Logger.i("ReportDataBase", "create reportDBPath: $reportDBPath ,instance:$reportDataBase")
                    instance = reportDataBase
                    // 在IO线程执行，实例已关闭时跳过
                    ThreadPool.instance.executeIo({
                        if (!reportDataBase.isReady()) {
                            return@executeIo
                        }
                        // Forces the real open on the IO pool, so creation, migration and onOpen
                        // happen away from the calling thread.
                        reportDataBase.openHelper.writableDatabase
                    }, null)
                }
            }
            return instance
        }

        private class OpenCallback : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                Logger.i("ReportDataBase", "onCreate ${db.path}")
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                Logger.i("ReportDataBase", "onOpen ${db.path} $instance")
                DBVersionUtils.markDatabaseOpened("ReportDataBase")
                // Readiness is reported only for the stored instance; if none is set yet, the
                // registry is not told.
                val db = instance ?: return
                CGApp.getHandler().post {
                    onReady(db)
                }
            }

            override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                super.onDestructiveMigration(db)
                Logger.i("ReportDataBase", "onDestructiveMigration ${db.path}")
            }

            private fun onReady(db: ReportDataBase) {
                DataBaseRegistry.onDatabaseReady(db)
            }
        }
    }

}
