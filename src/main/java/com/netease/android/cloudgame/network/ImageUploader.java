package com.netease.android.cloudgame.network;

/**
 * Uploads a local image file to the app's file storage with an upload token from the server.
 */
public interface ImageUploader {

    /**
     * Told on the uploading thread; progress is a percentage.
     */
    interface UploadCallback {
        void onSuccess(String path, String url);

        void onFailure(String path, int errorCode, String errorMsg);

        void onProgress(String path, int progress);
    }

    void upload(String path, String token, UploadCallback callback);
}
