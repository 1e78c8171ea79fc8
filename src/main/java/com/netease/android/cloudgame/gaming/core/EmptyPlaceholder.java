/*
 * Declares an empty final class in the core gaming package.
 */
package com.netease.android.cloudgame.gaming.core;

public final class EmptyPlaceholder {}
