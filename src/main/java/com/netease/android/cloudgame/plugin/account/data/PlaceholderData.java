/*
 * Declares no fields or methods, so its instances carry no data beyond their type.
 */
package com.netease.android.cloudgame.plugin.account.data;

public final class PlaceholderData {
}
