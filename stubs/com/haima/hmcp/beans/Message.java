// Stand-in for the Haima cloud gaming SDK: a message from the cloud game.
package com.haima.hmcp.beans;

public class Message {
    public String mid;
    public String payload;
}
