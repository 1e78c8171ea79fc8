/*
 * Quality picker menu with bluray, high, middle, low and auto buttons, each tagged with its
 * quality string and sharing one click handler. Auto is applied locally through the
 * GamingSettingsManager flag. Bluray first asks for user info over the global bus and may show a
 * membership notice instead, and other qualities go straight to requestQuality. A requested switch
 * hands the quality and a callback to the session, and the reply is moved to the UI thread and
 * applied in onQualitySwitched. updateSelection repaints the buttons and lets the auto flag
 * override whatever quality it is given.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.GamingSettingsManager;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.service.GameNetworkService;
import com.netease.android.cloudgame.gaming.view.notify.ExpireNotice;
import com.netease.android.cloudgame.gaming.view.notify.GamingTimeNotifier;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.activityresult.ApplicationHolder;
import app.res2.ServiceLocator;
import app.resources.LayoutRes;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;
import app.toast.ToastUtils;

import java.util.HashMap;
import java.util.List;

public final class MenuQualityView extends RelativeLayout {

    private View blurayView;
    private View highView;
    private View middleView;
    private View lowView;
    private View autoView;
    private MenuHandler handler;

    public MenuQualityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuQualityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The ExpireNotice kind depends on membership: ddl_pc when isPcVip is true, free_pc otherwise.
     */
    private static void onPayClick(HashMap<String, Object> param, UserInfoResponse response, View v) {
        ApplicationHolder.getReportService().trackEvent("quality_click_pay", param);
        EventBuses.globalBus.post(new ExpireNotice(response.isPcVip() ? "ddl_pc" : "free_pc"));
    }

    private static void onCloseClick(HashMap<String, Object> param, View v) {
        ApplicationHolder.getReportService().trackEvent("quality_click_close", param);
    }

    /**
     * Runs with the user info delivered by the sync event. A null response, or one with bluray
     * set, switches directly. Otherwise it reports quality_pay and publishes a notice whose
     * buttons report pay or close, and no quality is requested. quality_use_click is reported in
     * both branches, and it carries game_code, is_vip and game_type only when both the request and
     * the response exist.
     */
    private void switchQualityIfAllowed(GameSession session, String quality, UserInfoResponse response) {
        if (response == null || response.bluray) {
            requestQuality(session, quality);
        } else {
            HashMap<String, Object> param = new HashMap<>();
            if (session.getRequest() != null) {
                param.put("game_code", session.getRequest().gameCode);
                param.put("game_type", "pc");
            }
            ApplicationHolder.getReportService().trackEvent("quality_pay", param);
            new NoticeView.NoticeBuilder()
                    .setTitle("成为会员即可享受蓝光极致画质。")
                    .setPrimaryTextWithListener("立即切换", (v) -> onPayClick(param, response, v))
                    .setSecondaryTextWithListener("暂不", (v) -> onCloseClick(param, v))
                    .publish();
        }
        HashMap<String, Object> param = new HashMap<>();
        if (session.getRequest() != null && response != null) {
            param.put("game_code", session.getRequest().gameCode);
            param.put("is_vip", response.isPcVip());
            param.put("game_type", "pc");
        }
        ApplicationHolder.getReportService().trackEvent("quality_use_click", param);
    }

    private void onQualityClick(GameSession session, View v) {
        if (v.getTag() instanceof String) {
            String quality = (String) v.getTag();
            // Auto contacts nothing remote: it toasts success at once, sets the flag and repaints,
            // and the next switch reply clears the flag again.
            if ("auto".equals(quality)) {
                ToastUtils.showToastText(getContext().getString(ResourceIdsPrimary.qualitySwitchSuccess));
                GamingSettingsManager.setQualityAuto(true);
                updateSelection(quality);
                trackQualityClick(quality);
            } else if ("bluray".equals(quality)) {
                // bluray needs the user info first; with no receiver of the event, switch directly
                List<?> list = EventBuses.globalBus.post(new GamingTimeNotifier.SyncUserInfoEvent(r -> switchQualityIfAllowed(session, quality, r)));
                if (list == null || list.isEmpty()) {
                    requestQuality(session, quality);
                }
            } else {
                requestQuality(session, quality);
            }
        }
        // The menu closes on every click, before any switch reply arrives.
        if (handler != null) {
            handler.setMenuVisible(View.GONE);
        }
    }

    /**
     * The auto flag is cleared on both success and failure. A reply counts as success only when it
     * is a ResultData. The selection, the request quality and the network service are updated
     * only on success.
     */
    private void onQualitySwitched(Data data, String quality, GameSession session) {
        GamingSettingsManager.setQualityAuto(false);
        boolean success = data instanceof ResultData;
        int msgRes = success ? ResourceIdsPrimary.qualitySwitchSuccess : ResourceIdsPrimary.qualitySwitchFailed;
        ToastUtils.showToastTextDuration(getContext().getString(msgRes), Toast.LENGTH_SHORT);
        if (!success) {
            return;
        }
        updateSelection(quality);
        if (session.getRequest() != null) {
            // Stored on the request so that a later initView starts its selection from this
            // quality.
            session.getRequest().quality = quality;
        }
        ServiceLocator.getService("gaming", GameNetworkService.class).setUserQuality(quality, true, false);
    }

    /**
     * View.post queues the handler on the view's UI thread, so the toast and button changes run
     * there whatever thread delivers the reply.
     */
    private void postQualitySwitched(String quality, GameSession session, Data data) {
        post(() -> onQualitySwitched(data, quality, session));
    }

    /**
     * Reports the click, then hands the quality to the session along with a callback; the reply
     * Data that the callback receives is routed through postQualitySwitched.
     */
    private void requestQuality(GameSession session, String quality) {
        trackQualityClick(quality);
        session.addSocketListener(quality, (data) -> {
            postQualitySwitched(quality, session, data);
        });
    }

    private void trackQualityClick(String quality) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("quality", quality);
        ApplicationHolder.getReportService().trackEvent("click_quality", param);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.quality, this);
        GameSession session = RunningContexts.getRunningContext(context);

        // One shared listener; onQualityClick tells the buttons apart by the tags set below.
        OnClickListener onClick = (v) -> onQualityClick(session, v);
        blurayView = findViewById(ViewIds.bluray);
        blurayView.setTag("bluray");
        blurayView.setOnClickListener(onClick);
        highView = findViewById(ViewIds.high);
        highView.setTag("high");
        highView.setOnClickListener(onClick);
        middleView = findViewById(ViewIds.middle);
        middleView.setTag("middle");
        middleView.setOnClickListener(onClick);
        lowView = findViewById(ViewIds.low);
        lowView.setTag("low");
        lowView.setOnClickListener(onClick);
        autoView = findViewById(ViewIds.auto);
        autoView.setTag("auto");
        autoView.setOnClickListener(onClick);

        // The initial selection comes from the request's quality and is left unset when there is
        // no request.
        if (session.getRequest() != null) {
            updateSelection(session.getRequest().quality);
        }
    }

    /**
     * Returns without change when a button is missing or the quality is empty. When the auto flag
     * is set, auto wins: with the flag on and quality "high", only the auto button ends up
     * selected.
     */
    final void updateSelection(String quality) {
        if (blurayView == null || highView == null || middleView == null || lowView == null || TextUtils.isEmpty(quality)) {
            return;
        }
        if (GamingSettingsManager.isQualityAuto()) {
            quality = "auto";
        }
        blurayView.setSelected("bluray".equals(quality));
        highView.setSelected("high".equals(quality));
        middleView.setSelected("middle".equals(quality));
        lowView.setSelected("low".equals(quality));
        autoView.setSelected("auto".equals(quality));
    }

    public final void setHandle(MenuHandler handle) {
        this.handler = handle;
    }
}
