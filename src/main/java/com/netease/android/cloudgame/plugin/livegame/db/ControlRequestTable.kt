package com.netease.android.cloudgame.plugin.livegame.db

import com.netease.android.cloudgame.db.AbstractDataBase
import database.DatabaseCallback

/**
 * The live game tables of the account's cache database (control requests, vote statuses). The
 * repositories are there while that database is open and null otherwise.
 */
class ControlRequestTable : DatabaseCallback {

    var repository: ControlRequestRepository? = null
        private set

    private var voteStatusRepository: VoteStatusRepository? = null

    fun getVoteStatusRepository(): VoteStatusRepository? = voteStatusRepository

    override fun onOpen(database: AbstractDataBase) {
        repository = ControlRequestRepository(database)
        voteStatusRepository = VoteStatusRepository(database)
    }

    override fun onClose(database: AbstractDataBase) {
        repository = null
        voteStatusRepository = null
    }
}
