package com.netease.android.cloud.push;

import com.netease.android.cloudgame.api.push.data.ResponseAuth;

import app.push.PushResponseParser;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

import logging.Logger;
import org.java_websocket.client.WebSocketClient;

/**
 * WebSocket connection for one PushClientImpl. The library calls its callbacks on its own threads,
 * and each callback posts the real work to the owner's push thread. Each handler first checks that
 * this socket is still the owner's current one and closes itself otherwise, so a replaced
 * connection cannot change state. On open it sends the auth request after a delay; incoming
 * messages are decoded, auth responses are recorded and all listeners are notified; errors trigger
 * a reconnect while the client is open.
 */
class PushSocket extends WebSocketClient {

    final PushClientImpl owner;

    PushSocket(PushClientImpl owner, URI uri) {
        super(uri);
        this.owner = owner;
    }

    private void scheduleOpen(int delay) {
        // Runs sendAuth on the push thread after the given delay in milliseconds.
        PushClientImpl.PushLooper.getHandler(PushClientImpl.getLooper(owner)).postDelayed(PushSocket.this::sendAuth, delay);
    }

    private void sendAuth() {
        try {
            if (PushClientImpl.getAuthData(owner) != null) {
                // The auth request goes out as its toString text through WebSocketClient.send,
                // without the codec; a throw becomes onError, so the reconnect path runs.
                send(PushClientImpl.getAuthData(owner).toString());
            }
        } catch (Throwable e) {
            onError(new Exception(e));
        }
    }

    // onError --> handleError
    private void handleError(Exception ex) {
        // 已被替换的旧连接 直接关闭
        if (PushClientImpl.getSocket(owner) != this) {
            close();
            return;
        }
        Logger.e("PushImpl", "onError", ex);
        // After stop, open is false, so errors leave the socket down.
        if (PushClientImpl.isOpen(owner)) {
            owner.scheduleReconnect();
        }
    }

    // onMessage --> handleMessage
    private void handleMessage(String msg) {
        // 已被替换的旧连接 直接关闭
        if (PushClientImpl.getSocket(owner) != this) {
            close();
            return;
        }

        // 收到长链接的信息 解码
        final String message = PushClientImpl.getCodec(owner).decode(msg);
        Logger.v("PushImpl", "onMessage", hashCode(), owner.hashCode(), PushClientImpl.getListeners(owner).size(), message, msg);

        // ResponseAuth 消息 认证相关
        if (PushResponseParser.INSTANCE.parse(message) instanceof ResponseAuth) {
            // Recording the auth response lets connect skip a repeat request with the same uid and
            // token.
            PushClientImpl.setAuthResp(owner, message);
        }
        for (PushClient.PushListener l : PushClientImpl.getListeners(owner)) {
            l.onMessage(message);
        }
    }

    // onOpen --> handleOpen
    private void handleOpen() {
        if (PushClientImpl.getSocket(owner) != this) {
            close();
            return;
        }
        Logger.info("PushImpl", "onOpen", PushClientImpl.getAuthData(owner) == null ? "empty authorization data" : PushClientImpl.getAuthData(owner).toString());
        // 0x10 is 16 ms, so an already-open socket sends auth almost at once.
        scheduleOpen(!isOpen() ? 500 : 0x10); // 如果没打开就延迟500ms,如果已经打开就0x10
    }

    // ConnectSocket --> openSocket Socket --> 非对应线程 异步通知onOpen
    // 网络连接已经开启
    @Override
    public void onOpen(ServerHandshake handshake) {
        PushClientImpl.PushLooper.post(PushClientImpl.getLooper(owner), this::handleOpen);
    }

    // 收到长链接消息
    @Override
    public void onMessage(final String message) {
        PushClientImpl.PushLooper.post(PushClientImpl.getLooper(owner), () -> handleMessage(message));
    }

    // 网络连接关闭
    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Closing only logs; reconnects come from onError or from a ping that finds the socket
        // closed.
        Logger.v("PushImpl", "onClose", code, reason, remote);
    }

    @Override
    public void onError(final Exception ex) {
        Logger.v("PushImpl", "onError", ex);
        PushClientImpl.PushLooper.post(PushClientImpl.getLooper(owner), () -> handleError(ex));
    }
}
