/*
 * Wraps one WebRTC data channel labelled "cmd" for string messages. init creates the channel only
 * when enabled and registers this object as its observer. send runs the actual write on the given
 * executor, or inline when there is none. Incoming buffers are decoded as UTF-8 and passed to the
 * message listener. State changes update the opened flag and fire onOpen or onClose. reset drops
 * the listener, executor and channel references without closing the channel.
 */
package com.netease.android.cloudgame.rtc.utils;

import android.text.TextUtils;

import app.gameview.DataChannelConfig;
import app.gameview.RtcClientApi;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import org.webrtcncg.DataChannel;
import org.webrtcncg.Logging;
import org.webrtcncg.PeerConnection;

public final class DataChannelHelper implements DataChannel.Observer {

    private RtcClientApi.MessageListener messageListener;
    private ExecutorService executor;
    /**
     * Volatile because sends run on the executor while state callbacks come from WebRTC threads.
     */
    private volatile boolean enabled = false;
    private volatile boolean opened = false;

    /**
     * enabled and opened are left unchanged, so isReady can still report true; sendInternal's null
     * check on the channel then skips the write.
     */
    public void reset() {
        messageListener = null;
        executor = null;
        if (dataChannel != null) {
            dataChannel = null;
        }
    }

    private DataChannel.State lastState = DataChannel.State.CLOSED;

    private DataChannel dataChannel;

    public void init(boolean enabled, DataChannelConfig config, PeerConnection peerConnection, ExecutorService executorService) {
        this.enabled = enabled;

        if (!enabled) {
            return;
        }

        executor = executorService;

        if (peerConnection != null) {
            // Config fields are copied one-to-one into Init; with a null config, Init keeps its
            // defaults.
            DataChannel.Init configuration = new DataChannel.Init();
            if (config != null) {
                configuration.a = config.ordered;
                configuration.b = config.maxRetransmitTimeMs;
                configuration.c = config.maxRetransmits;
                configuration.d = config.protocol;
                configuration.e = config.negotiated;
                configuration.f = config.id;
            }
            dataChannel = peerConnection.createDataChannel("cmd", configuration);
            if (dataChannel != null) {
                dataChannel.registerObserver(this);
            }
            Logging.b("wdc", "init:"+configuration.a + ",channel:" + dataChannel);
        }

    }

    /**
     * Reports ready once OPEN has been seen, or earlier when the channel's native handle is
     * nonzero.
     */
    public boolean isReady() {
        if (!enabled) {
            return false;
        }

        if (opened) {
            return true;
        } else if (dataChannel == null) {
            return false;
        } else {
            return dataChannel.getNativeDataChannel() != 0L;
        }
    }

    /**
     * Empty or null messages are dropped before queuing. Readiness is checked later on the
     * executor, so a message is silently dropped if the channel is not ready when it runs.
     */
    public void send(final String message) {
        if (!enabled) {
            return;
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }
        runOnExecutor(() -> sendInternal(message));
    }

    private void sendInternal(final String message) {
        if (!isReady()) {
            return;
        }

        if (dataChannel != null) {
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the decoding in onMessage.
            dataChannel.nativeSend(message.getBytes(), true);
        }
        Logging.b("wdc", "send:" + message);
    }

    /**
     * Without an executor, because init was disabled or given none, the send runs on the caller's
     * thread.
     */
    private void runOnExecutor(Runnable action) {
        if (executor != null) {
            executor.submit(action);
        } else {
            action.run();
        }
    }

    public void setMessageListener(RtcClientApi.MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public void onBufferedAmountChange(long l) {
        Logging.i("wdc", "onBufferedAmountChange:" + l);
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        // Messages that arrive while no listener is set are dropped, not buffered.
        if (messageListener == null) {
            return;
        }

        try {
            ByteBuffer tempBufer = buffer.a;
            // Copies the remaining bytes, which advances the buffer's position to its limit.
            byte[] byteArray = new byte[tempBufer.remaining()];
            tempBufer.get(byteArray);
            String message = new String(byteArray, "UTF-8");
            messageListener.onMessage(message);
            Logging.b("wdc", "onMessage:" + message);
        } catch (Exception e) {
            Logging.e("wdc", "onMessage", e);
        }

    }

    @Override
    public void onStateChange() {
        // With no channel or no listener, the state change is ignored entirely, so neither
        // lastState nor opened is updated.
        if (dataChannel == null) {
            return;
        }

        if (messageListener == null) {
            return;
        }
        lastState = dataChannel.c();
        Logging.d("wdc", "onStateChange:" + lastState);
        // CLOSED fires onClose and OPEN fires onOpen; CONNECTING and CLOSING only clear opened,
        // with no callback.
        if (DataChannel.State.CLOSED.equals(lastState)) {
            messageListener.onClose();
            opened = false;
        } else if (DataChannel.State.OPEN.equals(lastState)){
            messageListener.onOpen();
            opened = true;
        } else {
            opened = false;
        }
    }
}
