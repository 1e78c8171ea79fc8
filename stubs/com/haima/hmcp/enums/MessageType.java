// Stand-in for the Haima cloud gaming SDK: the channel a message to the cloud game is sent on.
package com.haima.hmcp.enums;

public enum MessageType {
    PAY_TYPE
}
