/*
 * Mutable set of settings for one image load, which buildRequest turns into a configured Glide
 * RequestBuilder. Callers pick a constructor for the source and placeholder, then set the public
 * fields or call the reset and cache helpers before buildRequest runs. Field changes made after
 * buildRequest do not reach a builder it already returned.
 */
package com.netease.android.cloudgame.image;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.netease.android.cloudgame.application.CGApp;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.util.Util;

public class ImageRequestOptions {
    private final String url;
    private final Uri uri;

    /**
     * Read only when both uri and url are absent; no constructor sets it.
     */
    public int resId = 0;
    public Priority priority = Priority.NORMAL;
    public Drawable placeholder = null;
    public Drawable error = null;

    public int overrideWidth = 0;
    public int overrideHeight = 0;
    public boolean circleCrop = false;
    public int cornerRadius = 0;
    // 默认使用 RGB565
    public boolean preferRgb565 = true;
    /**
     * Passed to Glide as the request signature, so a different key gives a different cache entry
     * rather than changing the pixels.
     */
    public com.bumptech.glide.load.Key transformation = null;

    public ImageLoadListener listener = null;
    public boolean skipMemoryCache = false;
    public boolean diskCacheDisabled = false;


    public ImageRequestOptions(String url) {
        this.url = url;
        this.uri = null;
    }

    public ImageRequestOptions(String url, Drawable placeholder) {
        this.placeholder = placeholder;
        // Empty strings are stored as null; buildRequest treats null and empty alike, so this only
        // normalises the field.
        if (TextUtils.isEmpty(url)) {
            this.url = null;
        } else {
            this.url = url;
        }
        this.uri = null;
    }

    public ImageRequestOptions(int resId) {
        this.url = null;
        this.uri = null;
        // The resource becomes the placeholder only: resId stays 0 and url stays null, so
        // buildRequest falls through to loading error, with this drawable shown as the
        // placeholder.
        this.placeholder = CGApp.INSTANCE.getResources().getDrawable(resId);
    }

    public ImageRequestOptions(String url, int placeholderResId) {
        this.placeholder = CGApp.INSTANCE.getResources().getDrawable(placeholderResId);

        if (TextUtils.isEmpty(url)) {
            this.url = null;
        } else {
            this.url = url;
        }
        this.uri = null;
    }

    public void resetHeight() {
        // Integer.MIN_VALUE equals Glide's Target.SIZE_ORIGINAL, which isValidDimensions accepts;
        // with overrideWidth still at its default 0 the pair fails and no override is applied.
        overrideHeight = Integer.MIN_VALUE;
    }

    /**
     * Writes Integer.MIN_VALUE into both fields, not 0. buildRequest passes the pair on only when
     * Util.isValidDimensions accepts it.
     */
    public void resetSize() {
        overrideWidth = Integer.MIN_VALUE;
        overrideHeight = Integer.MIN_VALUE;
    }

    public void disableCache() {
        skipMemoryCache();
        skipDiskCache();
    }

    public void skipDiskCache() {
        diskCacheDisabled = true;
    }

    public void skipMemoryCache() {
        skipMemoryCache = true;
    }


    @SuppressLint("CheckResult")
    RequestBuilder<Drawable> buildRequest(RequestManager requestManager) {
        // Source precedence is uri, then a non-empty url, then a non-zero resId, and otherwise the
        // error drawable, which may be null.
        RequestBuilder<Drawable> target;
        if (uri != null) {
            target = requestManager.load(uri);
        } else if (!TextUtils.isEmpty(url)) {
            target = requestManager.load(url);
        } else if (resId != 0) {
            target = requestManager.load(resId);
        } else {
            target = requestManager.load(error);
        }

        target.skipMemoryCache(skipMemoryCache);
        if (diskCacheDisabled) {
            target.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        if (placeholder != null) {
            target.placeholder(placeholder);
        }
        if (error != null) {
            target.error(error);
        }
        // The defaults of 0 and 0 fail this check, so Glide sizes to the target unless both
        // dimensions are set.
        if (Util.isValidDimensions(overrideWidth, overrideHeight)) {
            target.override(overrideWidth, overrideHeight);
        }
        target.priority(priority);

        if (transformation != null) {
            target.signature(transformation);
        }

        if (preferRgb565) {
            target.format(DecodeFormat.PREFER_RGB_565);
        } else {
            target.format(DecodeFormat.PREFER_ARGB_8888);
        }

        // GIFs ignore preferRgb565 and always decode as ARGB_8888.
        target.set(com.bumptech.glide.load.resource.gif.GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888);

        // circleCrop wins over cornerRadius; a radius of 0 or less adds no transformation.
        if (circleCrop) {
            target.apply(RequestOptions.bitmapTransform(new CircleCrop()));
        } else if (cornerRadius > 0) {
            target.apply(RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius)));
        }
        applyListener(target);

        return target;
    }

    @SuppressLint("CheckResult")
    private void applyListener(RequestBuilder<?> request) {
        // Copying the field means that reassigning listener after buildRequest does not affect
        // this request.
        ImageLoadListener listener = this.listener;
        if (listener == null) { return; }
        // addListener keeps any listeners already on the builder; the ImageLoadListener's boolean
        // results go back to Glide unchanged, so it decides whether the target still handles the
        // result.
        request.addListener(new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return listener.onResourceReady(resource, model);
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                return listener.onLoadFailed(e, model);
            }
        });
    }
}
