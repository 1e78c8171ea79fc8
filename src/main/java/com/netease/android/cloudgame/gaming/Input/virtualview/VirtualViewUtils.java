/*
 * Declares an empty final class with no fields or methods.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

public final class VirtualViewUtils {
}
