// Stand-in for the Haima cloud gaming SDK: the kind of cloud file transfer.
package com.haima.hmcp.enums;

public enum CloudOperation {
    UPLOAD,
    DOWNLOAD
}
