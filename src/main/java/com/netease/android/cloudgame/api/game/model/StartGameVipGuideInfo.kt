package com.netease.android.cloudgame.api.game.model

/** The answer of start_game_vip_guide_info, handed on whole to the membership guide shown before a game starts. */
class StartGameVipGuideInfo
