package com.netease.android.cloudgame.gaming.Input;

import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;

/**
 * Input-channel messages a mobile session sends as the PC session does: the remote slot this
 * client's input drives, and the echo whose reply ("0 payload") the RTT reporters read.
 */
public final class InputHelper {

    private InputHelper() {
    }

    /**
     * Event 115 with the request's remote index, sent on each (re)connect of the input. Nothing is
     * sent while the session has no request.
     */
    public static void attachSession(GameSession session) {
        RuntimeRequest request = session.getRequest();
        if (request != null) {
            session.sendEvent(115, 0, request.remoteIdx);
        }
    }

    public static void sendEcho(GameSession session, String payload) {
        session.sendEvent(0, payload);
    }
}
