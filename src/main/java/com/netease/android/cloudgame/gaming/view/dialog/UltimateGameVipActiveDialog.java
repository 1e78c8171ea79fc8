/*
 * Shows that a game's ultimate VIP privilege is active, reusing the layout of the free-time-left
 * dialog it extends. The constructor hands the parent an empty string and keeps the game and user
 * info for itself. updateView lets the parent fill the views first, then overwrites the count,
 * subtitle, price and title texts and hides the time text.
 */
package com.netease.android.cloudgame.gaming.view.dialog;

import android.app.Activity;
import android.view.View;

import com.netease.android.cloudgame.plugin.export.data.GameInfo;
import com.netease.android.cloudgame.plugin.export.data.GameLimitMobileVip;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserUltimateGameInfo;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.TimeUtils;

import app.binding3.GameRecordBinding;
import app.resources.ResourceIdsPrimary;

public final class UltimateGameVipActiveDialog extends UltimateGameFreeTimeLeftDialog {

    private final GameInfo gameInfo2;

    private final UserUltimateGameInfo userGameInfo;

    public UltimateGameVipActiveDialog(
            Activity activity,
            GameInfo gameInfo,
            TrialGameRemainResp remainResp,
            UserUltimateGameInfo userGameInfo) {
        super(activity, gameInfo, "", remainResp);
        this.gameInfo2 = gameInfo;
        this.userGameInfo = userGameInfo;
    }

    @Override
    protected void updateView() {
        // Must run first: the parent fills the same views, and the lines below replace their text
        // and visibility.
        super.updateView();
        GameRecordBinding vb = getBinding();
        vb.countText.setText("正在享受" + gameInfo2.getName() + "游玩特权");
        // The VIP end time is multiplied by 1000 before TimeUtils.formatDate; a null user record
        // or a null vip entry makes the value 0.
        String endTime = TimeUtils.formatDate(
                1000L * (userGameInfo == null
                        || userGameInfo.getGameLimitMobileVip() == null ? 0
                        : userGameInfo.getGameLimitMobileVip().getUserGameUltimateVipEndTime()));
        vb.subtitleText.setText((getRemainResp() != null
                && getRemainResp().getGameLimitMobileVip() != null
                ? getRemainResp().getGameLimitMobileVip().getDisplayName() : null)
                + "权益生效中");

        vb.priceText.setVisibility(View.VISIBLE);
        vb.priceText.setText(ExtFunctionsKt.getFormattedString(
                ResourceIdsPrimary.vipEndTimeFormat, endTime));
        vb.titleText.setVisibility(View.VISIBLE);
        vb.titleText.setText("有效期内享受游玩特权\n快去畅玩体验吧!");
        vb.timeText.setVisibility(View.GONE);
    }
}
