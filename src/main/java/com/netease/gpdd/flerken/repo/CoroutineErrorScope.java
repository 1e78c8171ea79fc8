/*
 * Provides one shared coroutine scope whose context contains nothing but an exception handler that
 * prints the stack trace of any uncaught coroutine exception.
 */
package com.netease.gpdd.flerken.repo;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutineErrorScope implements CoroutineScope {
    public static final CoroutineErrorScope instance = new CoroutineErrorScope();
    /**
     * Assigned in the static block, which runs after instance is built. getCoroutineContext reads
     * it on each call, so it is set by the time any caller can reach instance.
     */
    private static final CoroutineExceptionHandler exceptionHandler;

    private CoroutineErrorScope() {
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return EmptyCoroutineContext.INSTANCE.plus(exceptionHandler);
    }

    static {
        CoroutineExceptionHandler.Key key = CoroutineExceptionHandler.Key;
        // Prints any uncaught coroutine exception instead of crashing
        final class PrintingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
            PrintingExceptionHandler(CoroutineExceptionHandler.Key handlerKey) {
                super(handlerKey);
            }

            @Override
            public void handleException(CoroutineContext context, Throwable exception) {
                exception.printStackTrace();
            }
        }
        exceptionHandler = new PrintingExceptionHandler(key);
    }
}
