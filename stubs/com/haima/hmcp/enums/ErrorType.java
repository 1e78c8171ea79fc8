// Stand-in for the Haima cloud gaming SDK: the kind of a session error.
package com.haima.hmcp.enums;

public enum ErrorType {
    CLOUD_UNAVAILABLE
}
