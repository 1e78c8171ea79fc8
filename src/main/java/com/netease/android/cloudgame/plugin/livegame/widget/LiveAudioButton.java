/*
 * Toggles the local microphone in a live room. The selected state means the microphone is on. The
 * button is enabled only when the user is host or speaker, the room microphone is open (or room
 * info is absent), and the current account is not muted. On attach it loads the saved switch state
 * per account and joins room status updates and the global event bus, and on detach it leaves
 * both. Status changes and matching "misc_switch" events recompute the enabled state, while
 * "live_microphone_switch" events set the selection.
 */
package com.netease.android.cloudgame.plugin.livegame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.netease.android.cloudgame.api.push.data.ResponseLiveMicroSwitch;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp;
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus;
import com.netease.android.cloudgame.plugin.livegame.LiveRoom;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.contract.PresenterProvider;
import app.contract.RoomApi;
import app.contract.RoomStatusListener;
import app.contract.UserInfoService;

import app.res2.ServiceLocator;

import model.FlagHolder;

public final class LiveAudioButton extends AppCompatImageView implements RoomStatusListener {
    private final void refreshEnabled() {
        GetRoomResp roomInfo = ServiceLocator.get(PresenterProvider.class).getPresenterConfig().getRoomInfo();
        LiveRoomStatus roomStatus = ServiceLocator.get(PresenterProvider.class).getPresenterConfig().getRoomStatus();
        // The presenter config is cast to LiveRoom to check the mute list. A config of any other
        // type would throw ClassCastException here.
        setEnabled((roomStatus == LiveRoomStatus.HOST || roomStatus == LiveRoomStatus.SPEAKER)
                && (roomInfo == null ? true : roomInfo.getMicroPhoneOpen())
                && !((LiveRoom) ServiceLocator.get(PresenterProvider.class).getPresenterConfig()).isMutedUser(
                        ServiceLocator.get(UserInfoService.class).getAccountName()));
    }

    private static final void handleClick(LiveAudioButton button, RoomApi roomController, View view) {
        // A tap flips the selection. The new value is saved for the account, sent to the room
        // controller, and then shown on the button.
        boolean micEnabled = !button.isSelected();
        ServiceLocator.get(UserInfoService.class).saveAccountBoolean(AccountKey.LIVE_ROOM_MICROPHONE_SWITCH,
                micEnabled);
        roomController.setMicEnabled(micEnabled);
        button.setSelected(micEnabled);
    }

    @Override
    public void onRoomStatusChanged(LiveRoomStatus status, LiveRoomStatus lastStatus) {
        refreshEnabled();
    }

    @Subscribe("live_microphone_switch")
    public final void on(FlagHolder flagHolder) {
        // This keeps the selection in step with microphone switch changes posted on the bus.
        setSelected(flagHolder.getValue());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RoomApi roomApi = ServiceLocator.get(PresenterProvider.class).getPresenterConfig();
        roomApi.addStatusListener(this);
        // When nothing has been saved for the account, the microphone defaults to on.
        setSelected(ServiceLocator.get(UserInfoService.class).loadAccountBoolean(
                AccountKey.LIVE_ROOM_MICROPHONE_SWITCH, true));
        // The click lambda captures the room controller fetched at this attach, and the listener
        // is set again on each attach.
        setOnClickListener(view -> { handleClick(this, roomApi, view); });
        // Registration happens on attach and is undone on detach, so events reach the button only
        // while it is in a window.
        EventBuses.globalBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceLocator.get(PresenterProvider.class).getPresenterConfig().removeStatusListener(this);
        EventBuses.globalBus.unregister(this);
    }

    @Subscribe("misc_switch")
    public final void on(ResponseLiveMicroSwitch rlms) {
        String roomId = rlms.roomId;
        GetRoomResp roomInfo = ServiceLocator.get(PresenterProvider.class).getPresenterConfig().getRoomInfo();
        // Only an event for the current room refreshes the button. With no room info, the event id
        // is compared against null.
        if (ExtFunctionsKt.equalsNonEmpty(roomId, roomInfo == null ? null : roomInfo.getRoomId())) {
            refreshEnabled();
        }
    }

    public LiveAudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
