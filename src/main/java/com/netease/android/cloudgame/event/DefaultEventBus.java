/*
 * Delivers posted events to registered objects by reflection. register scans a subscriber's class
 * and its non-system superclasses once, caching one @Subscribe method per parameter type in static
 * maps that every bus shares. post takes a snapshot of the subscribers, finds each one's method
 * for the event's exact runtime class, invokes it and collects the return values as EventResult
 * objects. Posting is allowed only on the thread whose id was given to the constructor, while the
 * subscriber list is guarded by its own lock.
 */
package com.netease.android.cloudgame.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

final class DefaultEventBus implements EventBus {

    // key 为订阅者对象的类，value 为事件类到订阅方法的映射
    // Filled under the class lock by cacheSubscriberMethods; post reads both caches without it.
    private final static Map<Class, Map<Class, Method>> methodCache = new ConcurrentHashMap<>();
    /**
     * Holds the Subscribe annotation of each cached handler and is filled together with
     * methodCache; post invokes a handler only when this lookup finds the annotation.
     */
    private final static Map<Method, Subscribe> annotatedMethodCache = new ConcurrentHashMap<>();

    /**
     * Handlers run in registration order. Every access synchronizes on this list.
     */
    private final List<Object> _subscribers = new ArrayList<>();
    private final String        tag;
    private final long          threadId;

    /**
     * When set, register ignores new subscribers and post returns an empty list. It is volatile
     * because both read it outside any lock.
     */
    private volatile boolean         released;

    DefaultEventBus(String tag, long threadId) {
        this.tag = tag;
        this.threadId = threadId;
    }

    /**
     * Returns a shallow copy taken under the lock. post can then invoke handlers without holding
     * the lock, and handlers may register or unregister during dispatch without breaking the
     * iteration.
     */
    @SuppressWarnings("unchecked")
    private List<Object> copySubscribers() {
        synchronized (_subscribers) {
            return (List<Object>) ((ArrayList<Object>) _subscribers).clone();
        }
    }

    /**
     * Matches by package prefix; for example, android.app.Activity and java.lang.Object are
     * skipped, so their methods are never scanned.
     */
    private static boolean isSystemClass(Class cls) {
        return cls.getName().startsWith("java.") || cls.getName().startsWith("javax.")
                || cls.getName().startsWith("android.") || cls.getName().startsWith("androidx.");
    }

    /**
     * Because the method is static synchronized, the check-then-put is atomic across all buses. If
     * it throws, nothing is stored for the class, so the next register scans it again.
     */
    private static synchronized void cacheSubscriberMethods(Class cls) throws EventRegisterException {
        if (methodCache.containsKey(cls)) {
            return;
        }

        Map<Class, Method> methodMap = new HashMap<>();
        Class parent = cls;

        // 递归获取父类方法，跳过系统类
        while (parent != Object.class) {
            if (parent == null) {
                return;
            }
            if (!isSystemClass(parent)) {
                for (Method method : parent.getDeclaredMethods()) {//私有的也要解析
                    //如果是订阅方法
                    if (method.isAnnotationPresent(Subscribe.class)) {
                        Class[] para = method.getParameterTypes();
                        // 注册者只能有一个参数，即订阅的一个事件
                        if (para.length != 1) {
                            // Each handler must take exactly one parameter, whose type is the
                            // event type it receives.
                            throw new EventRegisterException("Observer function should contain one argument");
                        }
                        // 同一个类，同一个对象不能订阅同一事件
                        if (methodMap.containsKey(para[0])) {
                            // The map spans the whole class chain, so a class and its superclass
                            // that both annotate a handler for the same event type also fail here.
                            throw new EventRegisterException("Event type " + para[0].getSimpleName() +
                                    " has already been setDelegate!");
                        }
                        methodMap.put(para[0], method);
                        annotatedMethodCache.put(method, method.getAnnotation(Subscribe.class));
                    }

                }
            }

            parent = parent.getSuperclass();
        }
        methodCache.put(cls, methodMap);
    }

    @Override
    public void register(Object subscriber) throws EventRegisterException, IllegalThreadStateException {
        // Duplicate registration is detected with List.contains, which uses equals.
        if (released) {
            // 释放以后的总线，不能注册事件
            return;
        }

        synchronized (_subscribers) {
            if (_subscribers.contains(subscriber)) {
                return;
            }
            // Scanning happens before the add, so a subscriber whose class fails the rules is
            // never added.
            cacheSubscriberMethods(subscriber.getClass());
            _subscribers.add(subscriber);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> List<EventResult<T>> post(T event) {
        // EventBuses passes the main thread's id, so its buses accept posts only on the main
        // thread.
        if (Thread.currentThread().getId() != threadId) {
            throw new IllegalThreadStateException("post was called in wrong thread");
        }
        if (released) {
            // 释放以后的总线，不再派发事件
            return new ArrayList<>();
        }

        Class eventClass = event.getClass();
        long now = System.nanoTime();
        List<Object> subscribers = copySubscribers();
        List<EventResult<T>> results = new ArrayList<>();

        for (Object item : subscribers) {
            // Lookup uses the event's exact runtime class. A handler declared for CharSequence is
            // skipped when a String is posted, because String.class is not a key.
            Map<Class, Method> methodMap = methodCache.get(item.getClass());
            if (methodMap == null || !methodMap.containsKey(eventClass)) {
                continue;
            }

            Method m = methodMap.get(eventClass);
            if (m == null) {
                continue;
            }

            try {
                Subscribe annotation = annotatedMethodCache.get(m);
                if (annotation != null) {
                    String.format(Locale.US, "<<<observer[%s@%s][%d][subscriber]%s", eventClass.getSimpleName(), item.getClass().getSimpleName(), now, annotation.value());
                }
                // Private handlers are cached too, so access checks must be switched off before
                // invoking.
                m.setAccessible(true);
                if (annotation != null) {
                    // A void handler yields a null result. An exception thrown by the handler
                    // arrives wrapped by reflection and lands in the catch, adding no result.
                    Object result = m.invoke(item, event);
                    results.add(new EventResult(event, item, annotation.key(), result));
                }
            } catch (Throwable e) {
                // 这里需要捕获这个调用异常，代表着观察者内部消化了异常，不要影响后续事件派发
                Logger.error(tag, e);
            }
        }

        return results;
    }

    @Override
    public void unregister(Object subscriber) throws IllegalThreadStateException {
        // The removal takes effect for later posts; a post already iterating its snapshot still
        // reaches this subscriber.
        synchronized (_subscribers) {
            _subscribers.remove(subscriber);
        }
    }
}
