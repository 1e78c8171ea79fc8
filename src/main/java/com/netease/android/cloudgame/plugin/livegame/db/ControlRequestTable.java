package com.netease.android.cloudgame.plugin.livegame.db;

import com.netease.android.cloudgame.db.AbstractDataBase;

import database.DatabaseCallback;

/**
 * The live game tables of the account's cache database (control requests, vote statuses). The
 * repositories are there while that database is open and null otherwise.
 */
public final class ControlRequestTable implements DatabaseCallback {

    private volatile ControlRequestRepository repository;
    private volatile VoteStatusRepository voteStatusRepository;

    public ControlRequestRepository getRepository() {
        return repository;
    }

    public VoteStatusRepository getVoteStatusRepository() {
        return voteStatusRepository;
    }

    @Override
    public void onOpen(AbstractDataBase database) {
        repository = new ControlRequestRepository(database);
        voteStatusRepository = new VoteStatusRepository(database);
    }

    @Override
    public void onClose(AbstractDataBase database) {
        repository = null;
        voteStatusRepository = null;
    }
}
