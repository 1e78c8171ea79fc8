// Stand-in for the Haima cloud gaming SDK: the protocol a cloud file moves by.
package com.haima.hmcp.enums;

public enum CloudFileProtocol {
    HTTP
}
