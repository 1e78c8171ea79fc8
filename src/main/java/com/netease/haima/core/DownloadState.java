/*
 * Holds one download's cloud file, status listener and download callback in mutable fields with
 * plain getters and setters; nothing here checks or synchronizes them, and each getter returns
 * null until its setter has run.
 */
package com.netease.haima.core;

import com.haima.hmcp.beans.CloudFile;
import com.haima.hmcp.listeners.DownloadCallback;

import app.videorecord.ui.DownloadStatusListener;

public final class DownloadState {
	private DownloadStatusListener listener;
	private DownloadCallback downloadCallback;
	private CloudFile file;

	public final CloudFile getFile() {
		return this.file;
	}

	public final DownloadStatusListener getListener() {
		return this.listener;
	}

	public final DownloadCallback getDownloadCallback() {
		return this.downloadCallback;
	}

	public final void setFile(CloudFile cloudFile) {
		this.file = cloudFile;
	}

	public final void setListener(DownloadStatusListener downloadStatusListener) {
		this.listener = downloadStatusListener;
	}

	public final void setDownloadCallback(DownloadCallback downloadCallback) {
		this.downloadCallback = downloadCallback;
	}
}
