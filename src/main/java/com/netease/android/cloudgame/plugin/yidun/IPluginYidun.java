package com.netease.android.cloudgame.plugin.yidun;

/**
 * The anti-spam ("yidun") plugin's names; a scene's ordinal is what checkAntiSpam sends.
 */
public interface IPluginYidun {

    enum YidunAntispamScene {
        SCENE_LOGIN, SCENE_START_GAME, SCENE_GIFT_PACK
    }
}
