/*
 * Declares an empty final class with no members or behavior.
 */
package com.netease.android.cloudgame.gaming.view.menu;

public final class MenuStubFirst {
}
