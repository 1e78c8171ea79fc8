/*
 * Base EventSubscribe implementation: onResume and onPause defer to the interface defaults, and
 * onAdEvent ignores the event. Subclasses override only the callbacks they need.
 */
package com.netease.android.cloudgame.api.ad;

import android.app.Activity;

import ads.AdCallback;
import ads.EventSubscribe;

/**
 * 广告监听适配器
 */
public abstract class AdListenerAdapter implements EventSubscribe {

    @Override
    public void onResume() {
        EventSubscribe.super.onResume();
    }

    @Override
    public void onPause() {
        EventSubscribe.super.onPause();
    }

    @Override
    public void onAdEvent(Activity activity, String scene, String event, AdCallback callback) {
    }
}
