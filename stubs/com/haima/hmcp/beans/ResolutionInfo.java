// Stand-in for the Haima cloud gaming SDK: one resolution the cloud game streams at.
package com.haima.hmcp.beans;

public class ResolutionInfo {
    public String id;
    public String name;
}
