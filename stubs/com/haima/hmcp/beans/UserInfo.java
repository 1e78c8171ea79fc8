// Stand-in for the Haima cloud gaming SDK: the user a session is played for.
package com.haima.hmcp.beans;

public class UserInfo {
    public String userId;
    public String userToken;
}
