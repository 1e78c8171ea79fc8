/*
 * An empty final class that declares no fields or methods.
 */
package com.netease.android.cloudgame.enhance.utils;

public final class ResourceConstants {
}
