// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

/** Teams of the logged-in account. Teams are changed on the server side (ImServer), as the app does by HTTP. */
public class TeamService {
    public InvocationFuture<List<Team>> queryTeamList() {
        List<Team> list = ImServer.teamList();
        return new InvocationFuture<>(list, list == null ? ImServer.CODE_FORBIDDEN : ImServer.CODE_OK);
    }

    /** Fails with CODE_NOT_FOUND for an unknown team and CODE_NOT_MEMBER for a team the account is not in. */
    public InvocationFuture<List<TeamMember>> queryMemberList(String tid) {
        List<TeamMember> list = new ArrayList<>();
        int code = ImServer.teamMembers(tid, list);
        return new InvocationFuture<>(code == ImServer.CODE_OK ? list : null, code);
    }
}
