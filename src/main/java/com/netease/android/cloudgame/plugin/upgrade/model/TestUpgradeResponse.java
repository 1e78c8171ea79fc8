/*
 * Holds an upgrade description that Gson fills from JSON, mapping snake_case keys onto fields
 * through SerializedName, with a plain getter and setter for each field. It implements
 * Serializable, so an instance can be written through Java serialization, for example as an Intent
 * extra. No method validates or converts a value, and a missing key leaves its field at the Java
 * default of zero or null.
 */
package com.netease.android.cloudgame.plugin.upgrade.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class TestUpgradeResponse implements Serializable {

    /**
     * Read from the JSON key size as a float; no unit is fixed by this class.
     */
    @SerializedName("size")
    private float fileSize;
    @SerializedName("version")
    private int versionCode;
    @SerializedName("channel")
    private String channel;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("download_url")
    private String downloadUrl;
    /**
     * The JSON key commit is stored under the name revision, so getRevision returns the commit
     * value.
     */
    @SerializedName("commit")
    private String revision;
    /**
     * Kept as the string sent; nothing in this class compares it with any file.
     */
    @SerializedName("md5")
    private String md5;
    @SerializedName("tips")
    private String updateTip;
    /**
     * Start and end of a validity window, kept as raw long values; nothing here checks that the
     * start comes before the end.
     */
    @SerializedName("valid_begin_time")
    private long validStartTime;
    @SerializedName("valid_end_time")
    private long validEndTime;

    public final String getChannel() {
        return this.channel;
    }

    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    public final float getFileSize() {
        return this.fileSize;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getRevision() {
        return this.revision;
    }

    public final String getUpdateTip() {
        return this.updateTip;
    }

    public final long getValidEndTime() {
        return this.validEndTime;
    }

    public final long getValidStartTime() {
        return this.validStartTime;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final void setFileSize(float fileSize) {
        this.fileSize = fileSize;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setRevision(String revision) {
        this.revision = revision;
    }

    public final void setUpdateTip(String updateTip) {
        this.updateTip = updateTip;
    }

    public final void setValidEndTime(long validEndTime) {
        this.validEndTime = validEndTime;
    }

    public final void setValidStartTime(long validStartTime) {
        this.validStartTime = validStartTime;
    }

    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
