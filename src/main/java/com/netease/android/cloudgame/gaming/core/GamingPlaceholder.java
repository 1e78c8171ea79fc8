/*
 * Empty final class that declares no fields or methods.
 */
package com.netease.android.cloudgame.gaming.core;

public final class GamingPlaceholder {

}
