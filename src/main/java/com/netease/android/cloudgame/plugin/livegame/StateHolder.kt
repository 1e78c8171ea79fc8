package com.netease.android.cloudgame.plugin.livegame

/** The live plugin's state holder (LiveGamePlugin.getStateHolder); it keeps nothing yet that a caller reads. */
class StateHolder
