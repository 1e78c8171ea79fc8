/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.netease.android.cloudgame.web;

public final class EmptyWebHelper {
}
