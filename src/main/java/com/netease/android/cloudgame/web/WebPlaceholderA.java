/*
 * Declares an empty final class with no fields or methods.
 */
package com.netease.android.cloudgame.web;

public final class WebPlaceholderA {
}
