// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk;

/** Login state of this process's IM client. */
public enum StatusCode {
    UNLOGIN,
    LOGINED
}
