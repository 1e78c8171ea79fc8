package com.netease.android.cloudgame.plugin.livegame.db

import androidx.room.RoomDatabase
import app.threadpool.ThreadPool
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.model.LiveGameVoteStatus

/**
 * The flags kept for each vote (shown, closed). Reads and writes run on the IO pool; callbacks come
 * on the main thread.
 */
class VoteStatusRepository(roomDatabase: RoomDatabase) {

    private val dao = (roomDatabase as LiveGameDatabase).voteStatusDao()

    fun queryStatus(voteId: String, callback: ThreadPool.Callback<LiveGameVoteStatus?>?) {
        ThreadPool.instance.executeIo(Runnable {
            val status = dao.getStatus(voteId)
            CGApp.getHandler().post { callback?.onResult(status) }
        })
    }

    /** Sets the flag bit on the vote's stored flags and answers with the stored status. */
    fun addFlag(voteId: String, flag: Int, callback: ThreadPool.Callback<LiveGameVoteStatus?>?) {
        ThreadPool.instance.executeIo(Runnable {
            val old = dao.getStatus(voteId)
            val status = LiveGameVoteStatus(voteId, (old?.flag ?: 0) or flag, System.currentTimeMillis())
            dao.insertStatus(status)
            CGApp.getHandler().post { callback?.onResult(status) }
        })
    }
}
