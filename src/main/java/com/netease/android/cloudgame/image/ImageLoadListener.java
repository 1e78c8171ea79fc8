package com.netease.android.cloudgame.image;

/**
 * Hears how one image request of ImageRequestOptions ends; returning true tells Glide the result
 * was handled (it then leaves the target alone).
 */
public interface ImageLoadListener<T> {
    boolean onResourceReady(T resource, Object model);

    boolean onLoadFailed(Exception e, Object model);
}
