// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg.constant;

/** What a team notification message tells. */
public enum NotificationType {
    InviteMember,
    KickMember,
    LeaveTeam,
    UpdateTeam,
    DismissTeam,
    PassTeamApply,
    TransferOwner,
    AddTeamManager,
    RemoveTeamManager,
    AcceptInvite
}
