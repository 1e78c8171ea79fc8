/*
 * Single-method interface deciding whether two strings match, so a lambda can supply the rule.
 */
package com.netease.android.cloudgame.web;

public interface StringPairPredicate {
    boolean matches(String leftVal, String rightVal);
}
