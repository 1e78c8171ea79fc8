/*
 * Contract for routing touch events, resetting state, and notifying a listener when in-game state
 * changes.
 */
package com.netease.android.cloudgame.gaming.core;

import android.view.MotionEvent;

public interface GameInputHandler {
	public interface StateListener {
		void onChanged(boolean inGame);
	}

	void dispatchTouch(MotionEvent ev, boolean local);

	void reset();

	void setListener(StateListener l);
}
