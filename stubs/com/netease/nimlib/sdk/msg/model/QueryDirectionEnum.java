// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg.model;

/** History direction from an anchor: QUERY_OLD towards older messages, QUERY_NEW towards newer ones. */
public enum QueryDirectionEnum {
    QUERY_OLD,
    QUERY_NEW
}
