/*
 * Serves as the ad step of a state machine and listens on the global event bus only while it is
 * the current state. Message 17 with an array of at least two elements is relayed to the process
 * as message 27 with the first two elements. The ad-result event either finishes the process or
 * sends message 29 carrying the game code. Registration happens on enter and is undone on exit.
 */
package app.gamecheck;

import android.os.Message;

import app.gameevent.GameAdShowResult;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.statemachine.AbstractProcess;

import logging.Logger;

import state.BaseState;

public final class ShowAdState extends BaseState {
	private final AbstractProcess process;
	private final String stateName;

	public ShowAdState(AbstractProcess process) {
		super(process.getClass().getSimpleName() + "_ShowAd");
		this.process = process;
		// The log tag is a fixed literal rather than the name passed to the base class.
		this.stateName = "ShowAdState";
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Registering here and unregistering in onExit limits bus events to the time this state is
		// active; dropping either call would let on() run while another state is current.
		EventBuses.globalBus.register(this);
	}

	@Override
	public void onExit() {
		super.onExit();
		EventBuses.globalBus.unregister(this);
	}

	@Override
	public boolean processMessage(Message msg) {
		super.processMessage(msg);
		if (msg.what == 17) {
			Object payload = msg.obj;
			Object[] args;
			if (payload instanceof Object[]) {
				args = (Object[]) payload;
			} else {
				args = null;
			}

			// Non-array payloads and arrays with fewer than two elements are dropped without a log entry.
			if (args != null && args.length >= 2) {
				Logger.info(stateName, "show ad " + args[0] + ", " + args[1]);
				// Only the first two elements are passed on; any further elements are ignored.
				process.sendMessage(27, args[0], args[1]);
			}
		}

		// Returns false even after handling message 17, so every message is reported as not
		// handled.
		return false;
	}

	/**
	 * The event name is matched as written, so the poster must use exactly the same string for
	 * on() to be called.
	 */
	@Subscribe("SartGameAfterAdShow")
	public final void on(GameAdShowResult result) {
		Logger.info(stateName, "start game after ad show, continue open game: " + result.getContinueOpenGame() + ", game code: " + result.getGameCode());
		if (!result.getContinueOpenGame()) {
			process.finish();
			return;
		}
		process.sendMessage(29, result.getGameCode());
	}
}
