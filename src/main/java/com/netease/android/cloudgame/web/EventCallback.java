/*
 * Single-method callback that receives an event name and its content string; WebViewListener
 * extends it.
 */
package com.netease.android.cloudgame.web;

public interface EventCallback {

    void onEvent(String name, String content);
}
