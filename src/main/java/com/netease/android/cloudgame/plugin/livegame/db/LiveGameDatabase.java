/*
 * Gives access to the vote-status and control-request DAOs; ControlRequestRepository casts its
 * RoomDatabase to this type to reach them.
 */
package com.netease.android.cloudgame.plugin.livegame.db;

public interface LiveGameDatabase {

    VoteStatusDao voteStatusDao();

    ControlRequestDao controlRequestDao();
}
