// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.team.constant;

/** Team fields that an update can change. */
public enum TeamFieldEnum {
    Name,
    Announcement
}
