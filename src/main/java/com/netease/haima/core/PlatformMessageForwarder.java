/*
 * Adapts ShareListener to a player listener: a share result is sent as the reply to the stored
 * message through sendShareReply, while channel handling and support checks go to ShareStubs with
 * this object.
 */
package com.netease.haima.core;

import com.haima.hmcp.beans.Message;

import share.ShareListener;
import share.ShareResult;
import share.ShareStubs;

public final class PlatformMessageForwarder implements ShareListener {
	public final SessionServiceImpl.PlayerListener owner;
	public final Message message;

	public PlatformMessageForwarder(SessionServiceImpl.PlayerListener router, Message message) {
		this.owner = router;
		this.message = message;
	}

	@Override
	public final void onResult(ShareResult result) {
		SessionServiceImpl.PlayerListener.sendShareReply(owner, message, result);
	}

	@Override
	public void onChannel(String channel) {
		ShareStubs.handleDefault(this, channel);
	}

	@Override
	public boolean isSupported(String channel) {
		return ShareStubs.canHandle(this, channel);
	}
}
