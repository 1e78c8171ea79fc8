package com.netease.android.cloudgame.api.minigame.model;

import com.google.gson.annotations.SerializedName;

/** The user's QQ mini game account, as /api/v2/users/@me/qq_game_info returns it. */
public final class QQMiniGameAccountResp {

	@SerializedName("user_id")
	public String qqMiniGameUserId;

	@SerializedName("user_token")
	public String qqMiniGameUserToken;

	@SerializedName("nickname")
	public String qqMiniGameNickname;

	@SerializedName("avatar")
	public String qqMiniGameAvatar;
}
