/*
 * Single-method callback that receives one value of type P.
 */
package com.netease.android.cloudgame.utils;

@FunctionalInterface
public interface ParamCallback<P> {
    void call(P p);
}
