package com.netease.android.cloudgame.rtc.utils;

/** How the game stream is drawn: the default view, straight to a surface, through a texture, or upscaled. */
public enum CGRenderType {
    DEFAULT_RENDER,
    DIRECT_RENDER,
    TEXTURE_RENDER,
    SUPPER_RESOLUTION_RENDER
}
