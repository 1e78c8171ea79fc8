// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk;

/** Login state of this process's IM client. */
public enum StatusCode {
    UNLOGIN,
    LOGINED,
    /** The account was signed in elsewhere; this in-process IM has one client, so it never reports it. */
    KICKOUT
}
