// Stand-in for the Haima cloud gaming SDK: whether the cloud device's soft keyboard is up.
package com.haima.hmcp.enums;

public enum CloudPlayerKeyboardStatus {
    SHOWN,
    HIDDEN
}
