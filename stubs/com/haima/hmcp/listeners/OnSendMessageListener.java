// Stand-in for the Haima cloud gaming SDK: the result of sending a message to the cloud game.
package com.haima.hmcp.listeners;

public interface OnSendMessageListener {
    void result(boolean success, String mid);
}
