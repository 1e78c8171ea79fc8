/*
 * Declares an empty final class with no members in this package.
 */
package com.netease.android.cloudgame.gaming.core;

public final class GamingCoreHelper {
}
