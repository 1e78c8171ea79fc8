// Stand-in for the Haima cloud gaming SDK: how a cloud file download is handled.
package com.haima.hmcp.enums;

public enum DownloadMode {
    DOWNLOAD_ONLY
}
