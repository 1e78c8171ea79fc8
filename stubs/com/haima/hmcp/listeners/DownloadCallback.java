// Stand-in for the Haima cloud gaming SDK: progress of a cloud file download.
package com.haima.hmcp.listeners;

import com.haima.hmcp.beans.CloudFile;

public interface DownloadCallback {
    void onDownloading();

    void onDownloadProgress(CloudFile file, long total, long current);

    void onDownload(CloudFile file);

    void onDownloadFail(int code, String message);

    void onDownloadFail(CloudFile file, int code, String message);

    void onDownloadFinish();
}
