/*
 * Runs the queue step of a state machine: message 11 carries a JSONObject describing the game,
 * which is turned into an EnqueueRequest and handed to the push service together with a shared
 * ResultListener. The listener turns whatever response comes back into a DataQueueStatus and posts
 * it to the owning process as message 12. On message 12 the state forwards the status as event 12
 * and finishes the process. If message 11 arrives without a JSONObject, the process is finished at
 * once and no request is sent.
 */
package app.gamecheck;

import android.os.Message;

import com.netease.android.cloudgame.api.push.data.DataQueueStatus;
import com.netease.android.cloudgame.api.push.data.EnqueueRequest;
import com.netease.android.cloudgame.api.push.data.ResponseQueue;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.core.TimeKeeping;
import com.netease.android.cloudgame.plugin.export.data.ResponseResult;
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService;
import com.netease.android.cloudgame.statemachine.AbstractProcess;
import com.netease.android.cloudgame.utils.DevicesUtils;

import kotlin.jvm.functions.Function1;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import logging.Logger;

import org.json.JSONObject;

import state.BaseState;

import app.res2.ServiceLocator;

public final class QueueGameState extends BaseState {
	private final AbstractProcess process;
	/**
	 * Field initializers run after super(...) returns, so getName() is called only once the name
	 * built in the constructor has been passed up.
	 */
	private final String stateName = this.getName();
	/**
	 * A single listener serves every request this state sends; each message 11 overwrites its
	 * stored game code before the new request goes out.
	 */
	private final QueueGameState.ResultListener listener;

	public QueueGameState(AbstractProcess process) {
		super(process.getClass().getSimpleName() + "_QueueGame");
		this.process = process;
		this.listener = new QueueGameState.ResultListener();
	}

	/**
	 * Static accessor that lets ResultListener read the private process field.
	 */
	public static final AbstractProcess access$getProcess$p(QueueGameState queueState) {
		return queueState.process;
	}

	public static final String access$getStateName$p(QueueGameState queueState) {
		return queueState.stateName;
	}

	@Override
	public boolean processMessage(Message msg) {
		// The result of the base handler is ignored; only this method's own return value reports
		// whether the message was handled.
		super.processMessage(msg);
		switch (msg.what) {
			case 11:
				Object paramObj = msg.obj;
				JSONObject param;
				// Any obj that is not a JSONObject, including null, counts as a missing parameter
				// and leads to the else branch.
				if (paramObj instanceof JSONObject) {
					param = (JSONObject) paramObj;
				} else {
					param = null;
				}

				if (param != null) {
					Logger.info(stateName, "queue param " + param);
					// The game code is stored before the request is sent, so that a non-queue
					// response can still build a status that carries it.
					this.listener.setGameCode(param.optString("gameCode"));
					Map<String, Object> params = new HashMap<>();
					// The optional keys are copied only when present, so params may be empty; for
					// example, a param with only open_type yields a one-entry map.
					if (param.has("open_type")) {
						params.put("open_type", param.optInt("open_type"));
					}

					if (param.has("open_content")) {
						params.put("open_content", param.optString("open_content"));
					}

					TimeKeeping.markStage("queue_enter");
					// org.json's optInt gives 0 for an absent width or height, so the request is
					// still sent with zero dimensions.
					ServiceLocator.getService("push", IUIPushService.class)
							.onPushInfo(new EnqueueRequest(param.optString("gameCode"), param.optString("region"), DevicesUtils.getDeviceId(CGApp.INSTANCE.getApplication()), param.optInt("width"), param.optInt("height"), params, this.listener));
				} else {
					Logger.warn(stateName, "No Queue Param Found!");
					this.process.finish();
				}
				return true;
			case 12:
				Object statusObj = msg.obj;
				DataQueueStatus status;
				if (statusObj instanceof DataQueueStatus) {
					status = (DataQueueStatus) statusObj;
				} else {
					status = null;
				}

				if (status != null) {
					// Only a real DataQueueStatus payload is forwarded; the process is finished in
					// both cases.
					this.process.postEvent(12, status);
				}

				this.process.finish();
				return true;
			default:
				return false;
		}
	}

	/**
	 * Implements the raw Function1 so it can serve directly as the push service's callback; the
	 * Object overload below bridges to the typed one.
	 */
	private final class ResultListener implements Function1 {
		private String gameCode;

		public void invoke(ResponseResult msg) {
			Logger.info(QueueGameState.access$getStateName$p(QueueGameState.this), "result msg " + msg.jsonString);
			if (msg instanceof ResponseQueue) {
				DataQueueStatus status = ((ResponseQueue) msg).getDataQueueStatus();
				// A ResponseQueue whose status is null posts nothing, so this response produces no
				// message 12.
				if (status != null) {
					// the delay keeps its default value
					QueueGameState.access$getProcess$p(QueueGameState.this).sendMessageDelayed(12, status);
				}
			} else {
				// Any other response type is turned into a fresh status marked reserved, filled
				// with the game code saved when message 11 was handled.
				AbstractProcess owner = QueueGameState.access$getProcess$p(QueueGameState.this);
				DataQueueStatus status = new DataQueueStatus();
				status.gameCode = gameCode;
				status.isReserved = true;
				owner.sendMessageDelayed(12, status);
			}
		}

		public final void setGameCode(String gameCode) {
			this.gameCode = gameCode;
		}

		@Override
		public Object invoke(Object result) {
			// The cast throws ClassCastException if the callback is ever given something other
			// than a ResponseResult; the return value is always Unit.
			this.invoke((ResponseResult) result);
			return Unit.INSTANCE;
		}
	}
}
