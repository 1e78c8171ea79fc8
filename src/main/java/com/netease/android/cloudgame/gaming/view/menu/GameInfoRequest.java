/*
 * Runs a GET request for one game's info and uses the answer to decide what happens after a
 * blu-ray quality click on a MobileMenuQualityView. The constructor keeps the view, session,
 * clicked quality and user info, and wires both callbacks. A reply saying blu-ray is supported
 * asks the view to request that quality. A reply without support, or any error, shows the view's
 * membership dialog instead.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import logging.Logger;

class GameInfoRequest extends SimpleHttp.GetRequest<GameInfo> {
    final MobileMenuQualityView owner;
    final GameSession session;
    final String quality;
    final UserInfoResponse response;

    GameInfoRequest(MobileMenuQualityView owner, String urlPath, GameSession session, String quality, UserInfoResponse response) {
        super(urlPath);
        this.owner = owner;
        this.session = session;
        this.quality = quality;
        this.response = response;

        this.successCallback = gameInfo -> onGameInfoSuccess(session, quality, response, gameInfo);
        this.errorCallback = (code, msg) -> onGameInfoError(session, response, code, msg);
    }

    private void onGameInfoSuccess(GameSession gameSession, final String clickedQuality, UserInfoResponse userInfoResponse, GameInfo gameInfo) {
        if (gameInfo.isBluRaySupported()) {
            MobileMenuQualityView.accessRequestQuality(owner, gameSession, clickedQuality);
        } else {
            MobileMenuQualityView.accessShowMembershipDialog(owner, gameSession, userInfoResponse);
        }
    }

    /**
     * A failed lookup is logged and then handled like a game without blu-ray support, so the user
     * still gets the membership offer.
     */
    private void onGameInfoError(GameSession gameSession, UserInfoResponse userInfoResponse, int code, String msg) {
        Logger.error("get game info error, code = " + code + ", msg = " + msg);
        MobileMenuQualityView.accessShowMembershipDialog(owner, gameSession, userInfoResponse);
    }
}
