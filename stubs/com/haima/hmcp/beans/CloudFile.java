// Stand-in for the Haima cloud gaming SDK: a file moved between the cloud device and this one.
package com.haima.hmcp.beans;

import com.haima.hmcp.enums.CloudFileProtocol;

public class CloudFile {
    private String name;
    private String path;
    private String cloudPath;
    private long size;
    private double videoDuration;
    private long downloadTime;
    private CloudFileProtocol operationMode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public double getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public CloudFileProtocol getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(CloudFileProtocol operationMode) {
        this.operationMode = operationMode;
    }
}
