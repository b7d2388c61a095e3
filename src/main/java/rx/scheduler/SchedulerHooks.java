/*
 * Produces Schedulers, optionally routed through replaceable static hooks. initScheduler calls a
 * Callable for a new Scheduler, or hands the Callable itself to initHook when one is set.
 * computationScheduler passes an existing Scheduler through computationHook, or returns it
 * unchanged when no hook is set. Null inputs, and null results from the Callable or the init hook,
 * fail with NullPointerException.
 */
package rx.scheduler;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.exceptions.Exceptions;

import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.Callable;

public final class SchedulerHooks {

    private volatile static Function<Callable<Scheduler>, Scheduler> initHook;

    private volatile static Function<Scheduler, Scheduler> computationHook;

    static <T, R> R applyHook(Function<T, R> hook, T value) {
        try {
            return hook.apply(value);
        } catch (Throwable e) {
            // Exceptions.propagate rethrows runtime exceptions and errors as they are and wraps
            // checked ones in a RuntimeException, so callers need no throws clause.
            throw Exceptions.propagate(e);
        }
    }

    static Scheduler applyInitHook(Function<Callable<Scheduler>,
            Scheduler> hook, Callable<Scheduler> q) {
        Scheduler scheduler = applyHook(hook, q);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }

    static Scheduler callInitScheduler(Callable<Scheduler> q) {
        try {
            Scheduler scheduler = q.call();
            if (scheduler == null) {
                // This NullPointerException is caught below and rethrown unchanged by propagate,
                // since it is already unchecked.
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> callable) {
        if (callable == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The volatile hook is read once, so the null check and the call use the same function
        // even if the field is replaced in between.
        Function<Callable<Scheduler>, Scheduler> hook = SchedulerHooks.initHook;
        if (hook == null) {
            return callInitScheduler(callable);
        }
        return applyInitHook(hook, callable);
    }

    public static Scheduler computationScheduler(Scheduler input) {
        if (input == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Scheduler, Scheduler> hook = SchedulerHooks.computationHook;
        if (hook == null) {
            return input;
        }
        return applyHook(hook, input);
    }
}
