// Stand-in for the Haima cloud gaming SDK: progress of a cloud file upload or download.
package com.haima.hmcp.listeners;

import com.haima.hmcp.beans.CloudFile;
import com.haima.hmcp.enums.CloudOperation;

public interface CloudOperationListener {
    void onSuccess(CloudOperation operation, CloudFile file);

    void onError(CloudOperation operation, String message);

    void onStop(CloudOperation operation, String message);

    void onCancel(CloudOperation operation);

    void onFinish(CloudOperation operation);
}
