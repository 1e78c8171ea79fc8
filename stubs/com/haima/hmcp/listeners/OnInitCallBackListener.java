// Stand-in for the Haima cloud gaming SDK: the result of HmcpManager.init.
package com.haima.hmcp.listeners;

public interface OnInitCallBackListener {
    void success();

    void fail(String msg);
}
