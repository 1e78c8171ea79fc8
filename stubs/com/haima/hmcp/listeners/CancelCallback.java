// Stand-in for the Haima cloud gaming SDK: the result of cancelling a cloud file download.
package com.haima.hmcp.listeners;

import com.haima.hmcp.beans.CloudFile;

import java.util.List;

public interface CancelCallback {
    void onCanceled(List<CloudFile> files);

    void onCancelFail(CloudFile file, int errorCode, String error);
}
