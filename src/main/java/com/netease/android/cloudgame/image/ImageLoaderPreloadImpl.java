package com.netease.android.cloudgame.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.ParamCallback;

/**
 * Fetches an image ahead of showing it: the drawable goes to the callback (nothing when loading
 * fails), and the caller decides where it is shown. The view only ties the request to its screen.
 */
public class ImageLoaderPreloadImpl {

    public void loadImage(Context context, ImageView view, String url, final ParamCallback<Drawable> callback) {
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        Glide.with(context).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (callback != null) {
                    callback.call(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The callers take a drawable: a failed load hands them none.
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /** Fetches the image into Glide's caches with the application's context, so a later load finds it. */
    public void preload(String url) {
        Glide.with(CGApp.INSTANCE.getApplication()).load(url).preload();
    }
}
