/*
 * Subscribes to the global bus between attach and detach. register and unregister only forward to
 * these two. While attached, the held view's context leads to the running session's request, whose
 * game code keys the trial time and game detail requests. A failed fetch is only logged. Without a
 * running game code, those two handlers return before fetching, so the event's callback is never
 * called for them.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.view.View;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.plugin.game.service.GameService;

import app.res2.ServiceLocator;
import logging.Logger;

/**
 * Answers the in-game menu's sync requests while the play screen's notify view is attached: the
 * user's info, the running game's time left and the running game's info, each fetched from the
 * server and handed to the event's callback. A post that nobody answers returns an empty result.
 */
public final class GamingTimeNotifier {
    private static final String TAG = "GamingTimeNotifier";

    /** Receives the fetched value; it is not called when the fetch fails. */
    public interface Callback<T> {
        void onResult(T value);
    }

    public static final class SyncUserInfoEvent {
        public final Callback<UserInfoResponse> callback;

        public SyncUserInfoEvent(Callback<UserInfoResponse> callback) {
            this.callback = callback;
        }
    }

    public static final class SyncTrialRemainEvent {
        public final Callback<TrialGameRemainResp> callback;

        public SyncTrialRemainEvent(Callback<TrialGameRemainResp> callback) {
            this.callback = callback;
        }
    }

    public static final class SyncGameInfoEvent {
        public final Callback<GameInfo> callback;

        public SyncGameInfoEvent(Callback<GameInfo> callback) {
            this.callback = callback;
        }
    }

    /**
     * Set only between attach and detach; its context is what locates the running session.
     */
    private View host;

    public void attach(View view) {
        host = view;
        // The host is stored before registering, so any handler the bus delivers already finds it.
        EventBuses.globalBus.register(this);
    }

    public void detach() {
        // Unregistering first stops new events before the host goes null.
        EventBuses.globalBus.unregister(this);
        host = null;
    }

    public void register(View view) {
        attach(view);
    }

    public void unregister() {
        detach();
    }

    /**
     * Returns null when detached or when the session has no request, e.g. after detach
     * runningGameCode gives null and both game handlers stop.
     */
    private String runningGameCode() {
        if (host == null) return null;
        RuntimeRequest request = RunningContexts.getRunningContext(host.getContext()).getRequest();
        return request == null ? null : request.gameCode;
    }

    @Subscribe("sync_user_info")
    void on(SyncUserInfoEvent event) {
        // This fetch needs no game code, so unlike the other two handlers it has no early return.
        ServiceLocator.getService("account", AccountHttpService.class).fetchUserInfo(
                info -> event.callback.onResult(info),
                (code, msg) -> Logger.w(TAG, "user info: " + code + " " + msg));
    }

    @Subscribe("sync_trial_remain")
    void on(SyncTrialRemainEvent event) {
        String gameCode = runningGameCode();
        // With no running game nothing is requested and nothing is logged.
        if (gameCode == null) return;
        ServiceLocator.getService("game", GameService.class).requestTrialTimeRemain(gameCode,
                remain -> event.callback.onResult(remain),
                (code, msg) -> Logger.w(TAG, "time left: " + code + " " + msg));
    }

    @Subscribe("sync_game_info")
    void on(SyncGameInfoEvent event) {
        String gameCode = runningGameCode();
        if (gameCode == null) return;
        ServiceLocator.getService("game", GameService.class).requestGameDetail(gameCode,
                info -> event.callback.onResult(info),
                (code, msg) -> Logger.w(TAG, "game info: " + code + " " + msg), false);
    }
}
