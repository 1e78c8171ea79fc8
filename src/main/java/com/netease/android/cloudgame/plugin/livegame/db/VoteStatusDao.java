/*
 * Declares a lookup of one vote status by id and a store operation; VoteStatusDaoImpl runs both
 * through Room.
 */
package com.netease.android.cloudgame.plugin.livegame.db;

import com.netease.android.cloudgame.db.model.LiveGameVoteStatus;

public abstract class VoteStatusDao {

    public abstract LiveGameVoteStatus getStatus(String voteId);

    public abstract void insertStatus(LiveGameVoteStatus status);
}
