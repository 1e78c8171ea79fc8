/*
 * Asks a window whether it is translucent by calling isTranslucent on the platform's PhoneWindow
 * class through reflection. The method is looked up once, when the class loads.
 */
package com.netease.android.cloudgame.utils;

import android.view.Window;

import java.lang.reflect.Method;

import logging.Logger;

public final class WindowTranslucencyHelper {

    public static final WindowTranslucencyHelper INSTANCE = new WindowTranslucencyHelper();

    private static final String LOG_TAG;
    private static final Class<?> phoneWindowClass;
    private static final Method isTranslucentMethod;

    private WindowTranslucencyHelper() {
    }

    static {
        LOG_TAG = "WindowHelper";
        try {
            // If PhoneWindow is not found, class initialization fails and every use of this helper
            // throws.
            phoneWindowClass = Class.forName("com.android.internal.policy.PhoneWindow");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
        Method method;
        try {
            method = phoneWindowClass.getDeclaredMethod("isTranslucent");
        } catch (Exception e) {
            method = null;
        }
        isTranslucentMethod = method;
    }

    public final boolean isTranslucent(Window window) {
        try {
            // Called only to make the window create its decor view before the reflective query;
            // the returned view is ignored.
            window.getDecorView();
            Object result = isTranslucentMethod == null ? null : isTranslucentMethod.invoke(window);
            return ExtFunctionsKt.booleanOrFalse(result instanceof Boolean ? (Boolean) result : null);
        } catch (Exception e) {
            Logger.error(LOG_TAG, e);
            return false;
        }
    }
}
