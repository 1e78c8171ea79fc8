package com.netease.android.cloudgame.api.push.data

/**
 * In-app event (subscribed as "local_cancel_protect_control"): the control protection of the room
 * was cancelled here, so the recycle banners go.
 */
class LocalCancelProtectControl
