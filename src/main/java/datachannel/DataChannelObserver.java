package datachannel;

import app.gameview.RtcClientApi;

import logging.Logger;

/** Base listener of an RTC data channel: logs its opening and closing; subclasses take the messages. */
public abstract class DataChannelObserver implements RtcClientApi.MessageListener {
    private static final String TAG = "DataChannelObserver";

    @Override
    public void onOpen() {
        Logger.info(TAG, "data channel open");
    }

    @Override
    public void onClose() {
        Logger.info(TAG, "data channel closed");
    }
}
