/*
 * Turns the result of the Hmcp SDK initialization started by SessionServiceImpl into either
 * playback or an error notice. On success it runs on the UI thread, builds a Bundle of launch
 * parameters from the ticket and request, and calls play on the owner's video view. On failure it
 * shows a notice whose confirm button finishes the activity through owner.runOnMain, and it
 * reports event 29050 with the reason.
 */
package com.netease.haima.core;

import android.os.Bundle;
import android.view.View;

import com.haima.hmcp.enums.ScreenOrientation;
import com.haima.hmcp.listeners.OnInitCallBackListener;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;

import app.resources.ResourceIdsPrimary;

import logging.Logger;

class HmcpInitCallback implements OnInitCallBackListener {
	final SessionServiceImpl owner;
	final RuntimeRequest request;
	final Ticket ticket;

	HmcpInitCallback(SessionServiceImpl session, RuntimeRequest runtimeRequest, Ticket ticket) {
		this.owner = session;
		this.request = runtimeRequest;
		this.ticket = ticket;
	}

	@Override
	public void fail(String reason) {
		Logger.info("NCGHaiMa", "fail", reason);
		SessionServiceImpl.runOnUiStatic(owner, new Runnable() {
			@Override
			public void run() {
				showInitFailed();
			}
		});
		// Sent right away rather than on the UI thread. The cid is empty when the owner has no
		// HmcpManager.
		SessionServiceImpl.reportEventStatic(owner, SessionServiceImpl.getRuntimeRequest(owner), 29050, reason, SessionServiceImpl.getCloudIdStatic(owner));
	}

	@Override
	public void success() {
		Logger.info("NCGHaiMa", "success");
		SessionServiceImpl.runOnUiStatic(owner, new Runnable() {
			@Override
			public void run() {
				startPlay(request, ticket);
			}
		});
	}

	private void startPlay(RuntimeRequest runtimeRequest, Ticket ticket) {
		Bundle extras = new Bundle();
		// Orientation follows request.isPort. The other values come from the ticket, except
		// extraId, which comes from Ticket.Defaults.
		extras.putSerializable("orientation", runtimeRequest.isPort ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE);
		extras.putInt("priority", 0);
		extras.putString("appName", ticket.pkg_name);
		extras.putString("appChannel", ticket.app_channel);
		extras.putString("cToken", ticket.c_token);
		extras.putString("extraId", Ticket.Defaults.extraId);
		extras.putInt("streamType", 1);
		extras.putBoolean("archived", ticket.archived);
		extras.putString("protoData", ticket.proto_data);
		extras.putInt("playTime", ticket.playing_time);

		Logger.debug("NCGHaiMa", "view laid out:" + (SessionServiceImpl.getVideoView(owner) != null && SessionServiceImpl.getVideoView(owner).isLaidOut()));

		int viewResolutionWidth;
		int viewResolutionHeight;
		// The view size is added only when both sides are positive. For example, a view that has
		// not been laid out reports 0x0, and then both resolution keys are left out.
		if (SessionServiceImpl.getVideoView(owner) != null && SessionServiceImpl.getVideoView(owner).getWidth() > 0 && SessionServiceImpl.getVideoView(owner).getHeight() > 0) {
			viewResolutionWidth = SessionServiceImpl.getVideoView(owner).getWidth();
			viewResolutionHeight = SessionServiceImpl.getVideoView(owner).getHeight();
			Logger.debug("NCGHaiMa", "viewResolutionWidth:" + viewResolutionWidth + " viewResolutionHeight:" + viewResolutionHeight);
			extras.putInt("viewResolutionWidth", viewResolutionWidth);
			extras.putInt("viewResolutionHeight", viewResolutionHeight);
		}

		// Without a view no play call is made, so nothing starts and no error is shown.
		if (SessionServiceImpl.getVideoView(owner) != null) {
			SessionServiceImpl.getVideoView(owner).play(extras);
		}
	}

	private void showInitFailed() {
		new NoticeView.NoticeBuilder("设备初始化失败")
				.setPrimaryTextResWithListener(ResourceIdsPrimary.confirm, view->onInitFailedExit(view))
				.setHighPriority().publish();
	}

	private void onInitFailedExit(View view) {
		// runOnMain reports the game exit first, so finish runs only after that request completes
		// or fails.
		owner.runOnMain(SessionServiceImpl.getActivity(owner)::finish);
	}
}
