/*
 * Single-method callback that receives an int and a string together.
 */
package com.netease.android.cloudgame.utils;

@FunctionalInterface
public interface IntStringCallback {
    void call(int i, String str);
}
