// Stand-in for the Haima cloud gaming SDK: the orientation a cloud game is played in.
package com.haima.hmcp.enums;

public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
