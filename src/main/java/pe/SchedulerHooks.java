package pe;

import androidx.annotation.NonNull;

import io.reactivex.exceptions.Exceptions;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

import io.reactivex.functions.Function;

/**
 * Utility class to hook into the lifecycle of the RxJava scheduler factory methods.
 */
public final class SchedulerHooks {

    /**
     * Both handlers are volatile and are read once into a local, so a concurrent change cannot
     * land between the null check and the call.
     */
    private static volatile Function<Callable<Scheduler>, Scheduler> initHandler;

    private static volatile Function<Scheduler, Scheduler> handler;

    @NonNull
    static <T, R> R apply(@NonNull Function<T, R> f, @NonNull T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            // RuntimeExceptions and Errors are rethrown as they are. Checked exceptions are
            // wrapped in a RuntimeException.
            throw Exceptions.propagate(ex);
        }
    }

    @NonNull
    static Scheduler applyCallableHook(@NonNull Function<Callable<Scheduler>, Scheduler> f, @NonNull Callable<Scheduler> c) {
        @NonNull Scheduler s = apply(f, c);
        // A hook returning null fails here at once rather than where the scheduler is used.
        return Objects.requireNonNull(s, "Scheduler Callable returned null");
    }

    @NonNull
    static Scheduler callRequired(@NonNull Callable<Scheduler> c) {
        try {
            return Objects.requireNonNull(c.call(), "Scheduler Callable returned null");
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    /**
     * Applies the initHandler hook function if there is one.
     *
     * @param supplier the Callable that returns the original Scheduler instance provided
     * @return the resulting Scheduler
     */
    @NonNull
    public static Scheduler createScheduler(@NonNull Callable<Scheduler> supplier) {
        Objects.requireNonNull(supplier, "scheduler == null");
        // Copied to a local so the check and the call see the same handler.
        Function<Callable<Scheduler>, Scheduler> f = initHandler;
        if (f == null) {
            return callRequired(supplier);
        }
        return applyCallableHook(f, supplier);
    }

    /**
     * Applies the handler hook function if there is one.
     *
     * @param s the original Scheduler instance
     * @return the resulting Scheduler
     */
    @NonNull
    public static Scheduler wrapScheduler(@NonNull Scheduler s) {
        Objects.requireNonNull(s, "scheduler == null");
        Function<Scheduler, Scheduler> f = handler;
        if (f == null) {
            // With no handler the same instance comes back unchanged.
            return s;
        }
        return apply(f, s);
    }
}
