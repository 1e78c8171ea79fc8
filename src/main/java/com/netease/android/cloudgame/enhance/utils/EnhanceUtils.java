/*
 * Declares an empty final class with no members or behavior.
 */
package com.netease.android.cloudgame.enhance.utils;

final public class EnhanceUtils {
}
