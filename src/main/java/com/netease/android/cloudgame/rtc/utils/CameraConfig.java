/*
 * Mutable camera request: facing 1 means front, mirror 1 means mirrored, frame rate 0 falls back
 * to 30, and height 0 lets CameraHelper choose the capture size.
 */
package com.netease.android.cloudgame.rtc.utils;

public class CameraConfig {
    public int facing = 1;
    public int width = 0;
    public int height = 0;
    public int frameRate = 0;
    public String command;
    public int mirror = 0;

    public boolean isFrontFacing() {
        return 1 == facing;
    }

    public int getFrameRate() {
        return frameRate >0?frameRate:30;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isMirror() {
        return mirror == 1;
    }
}
