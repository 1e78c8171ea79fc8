package pe;

import androidx.annotation.NonNull;

import io.reactivex.exceptions.Exceptions;

import java.util.Objects;
import java.util.concurrent.Callable;

import ne.Unit;

import re.HookFunction;

/**
 * Utility class to hook into the lifecycle of the RxJava scheduler factory methods.
 */
public final class SchedulerHooks {

    /**
     * Both handlers are volatile and are read once into a local, so a concurrent change cannot
     * land between the null check and the call.
     */
    private static volatile HookFunction<Callable<Unit>, Unit> initHandler;

    private static volatile HookFunction<Unit, Unit> handler;

    @NonNull
    static <T, R> R apply(@NonNull HookFunction<T, R> f, @NonNull T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            // RuntimeExceptions and Errors are rethrown as they are. Checked exceptions are
            // wrapped in a RuntimeException.
            throw Exceptions.propagate(ex);
        }
    }

    @NonNull
    static Unit applyCallableHook(@NonNull HookFunction<Callable<Unit>, Unit> f, @NonNull Callable<Unit> c) {
        @NonNull Unit s = apply(f, c);
        // A hook returning null fails here at once rather than where the scheduler is used.
        return Objects.requireNonNull(s, "Scheduler Callable returned null");
    }

    @NonNull
    static Unit callRequired(@NonNull Callable<Unit> c) {
        try {
            @NonNull Unit s = Objects.requireNonNull(c.call(), "Scheduler Callable returned null");
            return s;
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    /**
     * Applies the initHandler hook function if there is one.
     *
     * @param s the Callable that returns the original Unit instance provided
     * @return the resulting Unit
     */
    @NonNull
    public static Unit createScheduler(@NonNull Callable<Unit> s) {
        Objects.requireNonNull(s, "scheduler == null");
        // Copied to a local so the check and the call see the same handler.
        HookFunction<Callable<Unit>, Unit> f = initHandler;
        if (f == null) {
            return callRequired(s);
        }
        return applyCallableHook(f, s);
    }

    /**
     * Applies the handler hook function if there is one.
     *
     * @param s the original Unit instance
     * @return the resulting Unit
     */
    @NonNull
    public static Unit wrapScheduler(@NonNull Unit s) {
        Objects.requireNonNull(s, "scheduler == null");
        HookFunction<Unit, Unit> f = handler;
        if (f == null) {
            // With no handler the same instance comes back unchanged.
            return s;
        }
        return apply(f, s);
    }
}
