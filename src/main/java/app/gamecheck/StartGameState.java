/*
 * Runs the start step of a state machine: message 13 must carry a TicketResponse, which is logged
 * and forwarded unchanged to the process as message 10. A missing or wrongly typed payload
 * finishes the process instead. Every other message is left unhandled.
 */
package app.gamecheck;

import android.os.Message;

import com.netease.android.cloudgame.plugin.export.data.TicketResponse;
import com.netease.android.cloudgame.statemachine.AbstractProcess;

import logging.Logger;

import state.BaseState;

public final class StartGameState extends BaseState {
	private final AbstractProcess process;
	private final String stateName = this.getName();

	public StartGameState(AbstractProcess process) {
		super(process.getClass().getSimpleName() + "_StartGame");
		this.process = process;
	}

	public final AbstractProcess getProcess() {
		return this.process;
	}

	@Override
	public boolean processMessage(Message msg) {
		super.processMessage(msg);
		if (msg.what == 13) {
			Object payload = msg.obj;
			TicketResponse ticket;
			if (payload instanceof TicketResponse) {
				ticket = (TicketResponse) payload;
			} else {
				ticket = null;
			}

			if (ticket != null) {
				Logger.info(stateName, "start game: " + ticket.gameCode + ", " + ticket.region + ", " + ticket.host + ", " + ticket.port + ", " + ticket.ticket + ", " + ticket.gameType);
				// The same ticket object is forwarded, so the receiver of message 10 sees the
				// fields logged above.
				this.getProcess().sendMessage(10, ticket);
			} else {
				Logger.warn(stateName, "No TicketResponse Found!");
				this.getProcess().finish();
			}

			// Message 13 is reported as handled whether or not a ticket was present.
			return true;
		}

		return false;
	}
}
