// Stand-in for the Haima cloud gaming SDK: the local network the session runs over.
package com.haima.hmcp.enums;

public enum NetWorkState {
    WIFI,
    MOBILE,
    NONE
}
