// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/** Changes to the logged-in account's teams; register true adds the observer, false removes it. */
public class TeamServiceObserver {
    /** A team was made, joined, or had its fields changed. */
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_TEAM_UPDATE, observer, register);
    }

    /** The account left, was kicked, or the team was dismissed. */
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_TEAM_REMOVE, observer, register);
    }

    /** Members joined or changed role. */
    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_MEMBER_UPDATE, observer, register);
    }

    /** Other members left or were kicked. */
    public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_MEMBER_REMOVE, observer, register);
    }
}
