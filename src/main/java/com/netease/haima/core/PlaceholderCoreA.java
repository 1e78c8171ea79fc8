/*
 * Declares an empty final class with no fields or methods.
 */
package com.netease.haima.core;

public final class PlaceholderCoreA {
}
