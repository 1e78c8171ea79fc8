/*
 * Carries the parameters of one cloud-game launch: credentials, game code, gateway socket URL,
 * quality, stream size, region and game-type flags. Instances come only from the static create
 * factories, and callers then adjust them through public fields. isValid and isReady gate their
 * use, getAuth and getMobileAuth turn the fields into authentication payloads, and update swaps in
 * a new socket URL from a ticket. It is Serializable with a fixed serialVersionUID.
 */
package com.netease.android.cloudgame.gaming.core;

import android.text.TextUtils;

import com.netease.android.cloudgame.gaming.service.GameNetworkService;
import com.netease.android.cloudgame.gaming.ws.data.AuthData;
import com.netease.android.cloudgame.gaming.ws.data.MobileAuthData;
import com.netease.android.cloudgame.plugin.export.ConstantsGame;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.DevicesUtils;

import app.activityresult.ApplicationHolder;
import app.login.LoginStore;
import app.res2.ServiceLocator;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 运行时需要的数据
 */
public final class RuntimeRequest implements Serializable {
    public boolean onlyGamePad = false;
    /**
     * preferNetworkOperator starts at -1 and is passed unchanged into both auth payloads.
     */
    public int remoteIdx = 0;
    /**
     * A positive value makes isSwitchFromOtherClient true.
     */
    public int lastWidth = 0;
    public boolean is1080pRegion = false;
    public boolean isOtherGame = false;
    public int preferNetworkOperator = -1;
    /**
     * Assigned by reference to each auth payload built from this request.
     */
    public List<String> disableCodecs;
    public boolean isGameFullscreen = false;

    @Override
    public String toString() {
        return "RuntimeRequest{"
                + "gameCode='" + gameCode + '\''
                + ", socketUrl='" + socketUrl + '\''
                + ", encrypt='" + encrypt + '\''
                + ", userId='" + userId + '\''
                + ", token='" + token + '\''
                + ", width=" + width
                + ", height=" + height
                + ", authWidth=" + authWidth
                + ", authHeight=" + authHeight
                + ", quality='" + quality + '\''
                + ", bandwidthMB=" + bandwidthMB
                + ", region='" + region + '\''
                + ", regionName='" + regionName + '\''
                + ", free=" + free
                + ", pc=" + pc
                + ", isSharePc=" + isSharePc
                + ", isPort=" + isPort
                + ", liveTicket='" + liveTicket + '\''
                + ", nonVipQueueTime=" + nonVipQueueTime
                + ", onlyGamePad=" + onlyGamePad
                + ", remoteIdx=" + remoteIdx
                + ", lastWidth=" + lastWidth
                + ", is1080pRegion=" + is1080pRegion
                + ", isOtherGame=" + isOtherGame
                + ", preferNetworkOperator=" + preferNetworkOperator
                + ", disableCodecs=" + disableCodecs
                + ", isGameFullscreen=" + isGameFullscreen
                + '}';
    }

    private static final long serialVersionUID = 42L;
    public String gameCode;

    public String socketUrl;
    public String encrypt;
    public String userId;
    public String token;
    public int width;
    public int height;
    /**
     * Optional auth size. Zero or a negative value falls back to width and height in getAuth and
     * getMobileAuth.
     */
    public int authWidth;
    public int authHeight;
    public String quality;
    public int bandwidthMB;
    public String region;
    public String regionName;
    public boolean free;
    public boolean pc;
    public boolean isSharePc;
    public boolean isPort;
    public String liveTicket;
    public int nonVipQueueTime;

    /**
     * Private, so instances come only from the create factories.
     */
    private RuntimeRequest() {
    }

    public static RuntimeRequest create() {
        return new RuntimeRequest();
    }

    public static RuntimeRequest create(JSONObject jsonObject, boolean pc) {
        RuntimeRequest request = new RuntimeRequest();
        // Missing keys become empty strings, 0 or false through the opt accessors, so an
        // incomplete object still yields a request, which isValid or isReady then rejects. A null
        // object gives a request holding only the field defaults, and pc stays false.
        if (jsonObject != null) {
            request.gameCode = jsonObject.optString("gamecode");
            request.userId = jsonObject.optString("uid");
            request.token = jsonObject.optString("token");
            request.encrypt = jsonObject.optString("eid");
            request.socketUrl = jsonObject.optString("gateway");
            request.quality = jsonObject.optString("quality");
            request.bandwidthMB = jsonObject.optInt("bandwidth");
            request.width = jsonObject.optInt("width");
            request.height = jsonObject.optInt("height");
            request.region = jsonObject.optString("region");
            request.regionName = jsonObject.optString("region_name");
            request.free = jsonObject.optBoolean("free", false);
            request.isPort = jsonObject.optBoolean("isPort", false);
            request.pc = pc;
        }
        return request;
    }

    public static RuntimeRequest create(UserInfoResponse userInfoResponse) {
        // Returns null when no game is being played, so callers must check the result.
        if (userInfoResponse == null || userInfoResponse.gamePlaying == null) {
            return null;
        }
        LoginStore loginStore = LoginStore.getInstance();
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = userInfoResponse.gamePlaying.gameCode;
        request.userId = loginStore.getUid();
        request.token = loginStore.getToken();
        request.encrypt = loginStore.getFullEncrypt();
        request.socketUrl = userInfoResponse.gatewayUrl;
        request.quality = ServiceLocator.getService("gaming", GameNetworkService.class).
                getUserQuality(userInfoResponse.gamePlaying.gameType, userInfoResponse.gamePlaying.regionIs1080p);
        // Without lock details the stream size defaults to 1280x720.
        request.width = userInfoResponse.gamePlaying.lockDetail == null ?
                1280 : userInfoResponse.gamePlaying.lockDetail.width;
        request.height = userInfoResponse.gamePlaying.lockDetail == null ?
                720 : userInfoResponse.gamePlaying.lockDetail.height;
        request.region = userInfoResponse.gamePlaying.region;
        request.regionName = userInfoResponse.gamePlaying.regionName;
        // Defaults to 1280 when params are absent, which makes isSwitchFromOtherClient true.
        request.lastWidth = userInfoResponse.gamePlaying.params != null ?
                userInfoResponse.gamePlaying.params.width : 1280;
        request.pc = "pc".equals(userInfoResponse.gamePlaying.gameType);
        request.is1080pRegion = userInfoResponse.gamePlaying.regionIs1080p;
        return request;
    }

    public final boolean isReady() {
        // On top of isValid, requires a socket URL, a quality, and positive width and height.
        return isValid()
                && !TextUtils.isEmpty(socketUrl)
                && !TextUtils.isEmpty(quality)
                && width > 0
                && height > 0;
    }

    public final boolean isValid() {
        // The literal string "null" is rejected as a token.
        return !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(token)
                && !"null".equals(token)
                && !TextUtils.isEmpty(gameCode);
    }

    final boolean isSwitchFromOtherClient() {
        return lastWidth > 0;
    }

    public String getGameType() {
        // The pc flag is checked first, so a pc request whose gameCode is "mobile" still reports
        // "pc".
        if (pc) {
            return "pc";
        }
        if (isCloudMobile()) {
            return "cloud-mobile";
        }
        return "mobile";
    }


    final AuthData getAuth(int timeoutSec) {
        // Sends the effective auth size (authWidth 0 with width 1920 sends 1920) together with the
        // current device info.
        AuthData authData = new AuthData(userId, token, gameCode, getEffectiveAuthWidth(), getEffectiveAuthHeight(),
                quality, DevicesUtils.getDeviceInfo(ApplicationHolder.getContext()),
                liveTicket, timeoutSec, preferNetworkOperator);
        authData.disableCodecs = disableCodecs;
        return authData;
    }

    public final String getRatio() {
        return "16:9";
    }

    public final String getCommonRatio() {
        // The decimal form of 16/9 as Java prints a double: "1.7777777777777777".
        return String.valueOf(16.0 / 9);
    }

    public boolean isCloudPc() {
        return ConstantsGame.CloudPcChecker.INSTANCE.isCloudPcType(gameCode);
    }

    public boolean isCloudMobile() {
        return "mobile".equals(gameCode);
    }

    public boolean hasValidAuthSize() {
        return authWidth > 0 && authHeight > 0;
    }

    final MobileAuthData getMobileAuth(String capabilities) {
        MobileAuthData mobileAuthData = new MobileAuthData(userId, token, gameCode,
                getEffectiveAuthWidth(), getEffectiveAuthHeight(), quality,
                DevicesUtils.getDeviceInfo(ApplicationHolder.getContext()),
                liveTicket, preferNetworkOperator, capabilities);
        mobileAuthData.disableCodecs = disableCodecs;
        return mobileAuthData;
    }

    public boolean isCGRegion() {
        // True for any region that starts with neither "hmy" nor "ali".
        return !isHmyRegion() && ! isAliRegion();
    }

    public boolean isHmyRegion() {
        return region.startsWith("hmy");
    }

    public boolean isAliRegion() {
        return region.startsWith("ali");
    }

    private int getEffectiveAuthWidth() {
        // Any non-positive auth value counts as unset.
        return authWidth <= 0 ? width : authWidth;
    }

    private int getEffectiveAuthHeight() {
        return authHeight <= 0 ? height : authHeight;
    }

    public boolean isPlayingMyGame() {
        // True when the request carries no live ticket, whether it is null or empty.
        return TextUtils.isEmpty(liveTicket);
    }

    public final void update(TicketResponse response) {
        // Only the socket URL is replaced. A null response leaves the request unchanged.
        if (response == null) {
            return;
        }
        this.socketUrl = response.socketUrl;
    }
}
