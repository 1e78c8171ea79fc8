/*
 * A row of four quality buttons, told apart by their String tags, that sends the chosen quality
 * over the session socket and marks the button selected once the reply arrives. A non-bluray click
 * goes straight to requestQuality. A bluray click first posts a user-info sync on the global bus;
 * checkBlurayAccess then requests the quality or starts a GameInfoRequest, whose callbacks come
 * back through the static access methods. A successful reply also stores the quality in the
 * session request and the network service, while a failure only shows a toast. Every click hides
 * the menu through the handle, if one is set.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.service.GameNetworkService;
import com.netease.android.cloudgame.gaming.view.notify.ExpireNotice;
import com.netease.android.cloudgame.gaming.view.notify.GamingTimeNotifier;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.activityresult.ApplicationHolder;
import app.resources.LayoutRes;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;
import app.res2.ServiceLocator;
import app.toast.ToastUtils;

import java.util.HashMap;
import java.util.List;

public class MobileMenuQualityView extends LinearLayout {
    public boolean vertical = false;
    private View blurayButton;
    private View highButton;
    private View middleButton;
    private View lowButton;
    private MobileMenuHandler handle;

    private String currentQuality = null;
    private boolean isVip = false;

    public MobileMenuQualityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobileMenuQualityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.mobile_menu_quality_layout, this);
        final GameSession gameSession = RunningContexts.getRunningContext(context);

        OnClickListener listener = v -> onQualityClick(gameSession, v);
        blurayButton = findViewById(ViewIds.quality_bluray);
        blurayButton.setTag("bluray");
        blurayButton.setOnClickListener(listener);
        highButton = findViewById(ViewIds.quality_high);
        highButton.setTag("high");
        highButton.setOnClickListener(listener);
        middleButton = findViewById(ViewIds.quality_middle);
        middleButton.setTag("middle");
        middleButton.setOnClickListener(listener);
        lowButton = findViewById(ViewIds.quality_low);
        lowButton.setTag("low");
        lowButton.setOnClickListener(listener);

        // currentQuality is still null here, so this only stores null and returns before touching
        // any button.
        updateSelection(currentQuality);
        // vertical starts false, so this call returns early and the layout keeps its current
        // orientation.
        setOrientation(vertical);
    }

    /**
     * The quality is stored even when the method returns early. A non-empty value that matches no
     * tag, such as "ultra", deselects all four buttons.
     */
    final void updateSelection(String quality) {
        currentQuality = quality;
        if (blurayButton == null || highButton == null || middleButton == null || lowButton == null || TextUtils.isEmpty(quality)) {
            return;
        }
        blurayButton.setSelected("bluray".equals(quality));
        highButton.setSelected("high".equals(quality));
        middleButton.setSelected("middle".equals(quality));
        lowButton.setSelected("low".equals(quality));
    }

    private void onQualityClick(final GameSession gameSession, View v) {
        if (v.getTag() instanceof String) {
            final String clickedQuality = ((String) v.getTag());
            if ("bluray".equals(clickedQuality)) {
                // A null or empty result from post is treated as nobody handling the sync, and the
                // quality is requested without a membership check. Otherwise the decision is left
                // to checkBlurayAccess with the user info.
                List<?> result = EventBuses.globalBus.post(new GamingTimeNotifier.SyncUserInfoEvent(userInfo -> checkBlurayAccess(gameSession, clickedQuality, userInfo)));
                if (result == null || result.isEmpty()) {
                    requestQuality(gameSession, clickedQuality);
                }
                // Only bluray clicks are reported. The game fields are added only when a request
                // exists, and is_vip is whatever setIsVip last stored.
                HashMap<String, Object> value = new HashMap<>();
                if (gameSession.getRequest() != null) {
                    value.put("game_code", gameSession.getRequest().gameCode);
                    value.put("is_vip", isVip);
                    value.put("game_type", "mobile");
                }
                ApplicationHolder.getReportService().report("quality_use_click", value);
            } else {
                requestQuality(gameSession, clickedQuality);
            }
        }

        // The menu is hidden right after the click, before any reply to the quality change.
        if (handle != null) {
            handle.setMenuVisibility(GONE);
        }
    }

    private void requestQuality(GameSession gameSession, final String quality) {
        if (gameSession == null) {
            return;
        }
        // The listener is keyed by the quality string, and post moves the reply handling onto this
        // view's UI thread.
        gameSession.addSocketListener(quality, commonResponseData -> post(() -> applyQuality(commonResponseData, quality, gameSession)));
    }

    private void applyQuality(Data commonResponseData, final String quality, GameSession gameSession) {
        // Only a ResultData reply counts as success; any other Data, including null, counts as
        // failure.
        boolean isSuccess = commonResponseData instanceof ResultData;
        if (isSuccess) {
            ToastUtils.showToastRes(ResourceIdsPrimary.tip_set_quality_success);
            updateSelection(quality);
        } else {
            ToastUtils.showToastRes(ResourceIdsPrimary.tip_set_quality_fail);
        }

        // This runs only on success. is1080pRegion decides only the last argument of
        // setUserQuality.
        if (isSuccess && gameSession.getRequest() != null) {
            // The session request keeps the new quality, so later reads of the request see it.
            gameSession.getRequest().quality = quality;
            if (gameSession.getRequest().is1080pRegion) {
                ServiceLocator.getService("gaming", GameNetworkService.class).setUserQuality(quality, false, true);
            } else {
                ServiceLocator.getService("gaming", GameNetworkService.class).setUserQuality(quality, false, false);
            }
        }
    }

    /**
     * Reports the offer, then publishes a two-button notice. The same values map goes to both
     * button handlers, so their reports carry the same game fields.
     */
    private void showMembershipDialog(GameSession gameSession, UserInfoResponse userInfoResponse) {
        HashMap<String, Object> values = new HashMap<>();
        if (gameSession.getRequest() != null) {
            values.put("game_code", gameSession.getRequest().gameCode);
            values.put("game_type", "mobile");
        }
        ApplicationHolder.getReportService().report("quality_pay", values);

        new NoticeView.NoticeBuilder()
                .setTitle("成为会员即可享受蓝光极致画质。")
                .setPrimaryTextWithListener("立即切换", v -> onPayClick(values, userInfoResponse, v))
                .setSecondaryTextWithListener("暂不", v -> onCloseClick(values, v))
                .publish();
    }

    private static void onPayClick(HashMap<String, Object> values, UserInfoResponse userInfoResponse, View v) {
        ApplicationHolder.getReportService().report("quality_click_pay", values);

        // The ExpireNotice gets "ddl" for a VIP user and "free" otherwise.
        ExpireNotice event = new ExpireNotice(userInfoResponse.isVip() ? "ddl" : "free", true, false);
        EventBuses.globalBus.post(event);
    }

    private static void onCloseClick(HashMap<String, Object> values, View v) {
        ApplicationHolder.getReportService().report("quality_click_close", values);
    }

    /**
     * Null user info, or user info with bluray set, goes straight to requestQuality. Only a user
     * without bluray starts the per-game lookup, and with no session request that click is dropped
     * silently.
     */
    private void checkBlurayAccess(GameSession gameSession, String clickedQuality, UserInfoResponse userInfoResponse) {
        if (userInfoResponse != null && !userInfoResponse.bluray) {
            if (gameSession.getRequest() == null) {
                return;
            }

            // The game code is put into the path template to build the lookup URL.
            GameInfoRequest gameRequest = new GameInfoRequest(this, ApiUrls.buildUrl("/api/v2/games/%s", gameSession.getRequest().gameCode), gameSession, clickedQuality, userInfoResponse);
            gameRequest.send();
        } else {
            requestQuality(gameSession, clickedQuality);
        }
    }

    public final void setHandle(MobileMenuHandler menuHelper) {
        handle = menuHelper;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    /**
     * Skips the call when the value is unchanged; otherwise it maps true to VERTICAL and false to
     * HORIZONTAL on the LinearLayout.
     */
    public void setOrientation(boolean vertical) {
        if (this.vertical == vertical) {
            return;
        }
        this.vertical = vertical;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
    }

    /**
     * This static method and accessShowMembershipDialog let GameInfoRequest reach the view's
     * private methods.
     */
    static void accessRequestQuality(MobileMenuQualityView view, GameSession gameSession, String quality) {
        view.requestQuality(gameSession, quality);
    }

    static void accessShowMembershipDialog(MobileMenuQualityView view, GameSession gameSession, UserInfoResponse userInfoResponse) {
        view.showMembershipDialog(gameSession, userInfoResponse);
    }
}
