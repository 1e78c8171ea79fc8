/*
 * Builds dynamic proxies for annotated request interfaces and turns each interface call into an
 * HTTP request. Every proxy call goes to invokeService. It parses the method's annotations once
 * into a cached MethodInfo, then sorts the call's arguments into a RequestParams (query values,
 * path pieces, response type, callbacks). From these it builds the URL and hands off to
 * createRequest. The ApiRequest strategy decides whether the request goes through the shared
 * pending or cache factory or is sent at once as a DirectRequest. Proxies, the ApiService instance
 * and method metadata are created lazily under a lock on this factory and then reused.
 */
package com.netease.android.cloudgame.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

/**
 * 接口转发器
 */
public class ApiProxyFactory {
    
    /**
     * Created on the first getService call and returned on every later call.
     */
    private ApiService service;
    /**
     * Keyed by the interface's fully qualified name and created lazily inside getApi's lock; every
     * proxy stored here routes to invokeService.
     */
    private ConcurrentHashMap<String, Object> proxyCache;
    /**
     * One parsed MethodInfo per interface method, shared by every proxy this factory creates, so
     * annotation parsing happens once per method.
     */
    private ConcurrentHashMap<Method, MethodInfo> methodInfoCache;
    
    /**
     * Per-call holder filled by parseArgs; a type still null after parsing makes invokeService
     * fall back to SimpleHttp.Response.class.
     */
    private static final class RequestParams<T> {
        Type type = null;
        HashMap<String, Object> params = new HashMap<>();
        SimpleHttp.ResponseCallback<T> callback = null;
        SimpleHttp.ErrorCallback finishCallback = null;
        SimpleHttp.CancelChecker progressCallback = null;
        SimpleHttp.StringCallback errorCallback = null;
        SimpleHttp.FailureInterceptor cancelCallback = null;
        ArrayList<Object> pathArgs = new ArrayList<>();
    }
    
    /**
     * Immutable once built, so one instance can serve concurrent calls; each call gets its own
     * RequestParams from parseArgs.
     */
    private static final class MethodInfo<T> {
        
        private final ApiRequest methodAnnotation;
        private final List<Annotation> paramAnnotations;
        
        MethodInfo(Annotation[] methodAnnotations, Annotation[][] paramAnnotations) {
            // Only the first annotation of each parameter is kept, and parameters without any
            // annotation get a null entry. parseArgs looks entries up by argument index, so
            // positions always match the arguments.
            this.paramAnnotations = new ArrayList<>(paramAnnotations.length);
            for (Annotation[] annos : paramAnnotations) {
                this.paramAnnotations.add(annos.length > 0 ? annos[0] : null);
            }
            // Only the first method annotation is checked, so an ApiRequest placed after another
            // annotation leaves this null and the call yields no request.
            if (methodAnnotations.length > 0 && methodAnnotations[0] instanceof ApiRequest) {
                methodAnnotation = (ApiRequest) methodAnnotations[0];
            } else {
                methodAnnotation = null;
            }
        }
        
        /**
         * Collects each argument by the annotation on its parameter; arguments whose parameter has
         * no recognised annotation are ignored.
         */
        RequestParams<T> parseArgs(Object[] args) {
            RequestParams<T> params = new RequestParams<>();
            // The proxy receives a null args array for methods with no parameters, which the loop
            // treats as empty.
            for (int i = 0; args != null && i < args.length; i++) {
                Object arg = args[i];
                Annotation anno = paramAnnotations.get(i);
                if (anno instanceof ResponseType) {
                    // A ResponseType argument that is not a Type is ignored. A later explicit type
                    // overwrites one inferred from the callback, so an explicit type wins
                    // whichever order the parameters come in.
                    if (arg instanceof Type) {
                        params.type = (Type) arg;
                    }
                } else if (anno instanceof QueryParam) {
                    QueryParam queryParam = (QueryParam) anno;
                    // Repeated query names keep the last argument's value, and a null argument is
                    // stored as a null value.
                    params.params.put(queryParam.value(), arg);
                } else if (anno instanceof PathParam) {
                    // Path arguments are kept in parameter order, the order buildUrl receives
                    // them.
                    params.pathArgs.add(arg);
                } else if (anno instanceof CallbackParam) {
                    // The instanceof checks run in this order, so an argument implementing several
                    // callback interfaces fills only the first matching slot.
                    if (arg instanceof SimpleHttp.ResponseCallback) {
                        params.callback = ((SimpleHttp.ResponseCallback<T>) arg);
                        if (params.type == null) {
                            // For an anonymous class such as new ResponseCallback<UserInfo>()
                            // {...}, the first generic interface is ResponseCallback<UserInfo>, so
                            // the type becomes UserInfo. A lambda or a class whose first interface
                            // is not parameterized leaves the type null.
                            Type[] genericInterfaces = params.callback.getClass().getGenericInterfaces();
                            if (genericInterfaces.length > 0 && genericInterfaces[0] instanceof ParameterizedType) {
                                ParameterizedType type = (ParameterizedType) genericInterfaces[0];
                                Type[] actualTypeArguments = type.getActualTypeArguments();
                                params.type = actualTypeArguments[0];
                            }
                        }
                    } else if (arg instanceof SimpleHttp.ErrorCallback) {
                        params.finishCallback = ((SimpleHttp.ErrorCallback) arg);
                    } else if (arg instanceof SimpleHttp.StringCallback) {
                        params.errorCallback = ((SimpleHttp.StringCallback) arg);
                    } else if (arg instanceof SimpleHttp.FailureInterceptor) {
                        params.cancelCallback = ((SimpleHttp.FailureInterceptor) arg);
                    } else if (arg instanceof SimpleHttp.CancelChecker) {
                        params.progressCallback = ((SimpleHttp.CancelChecker) arg);
                    }
                }
            }
            return params;
        }
        
        static ApiRequest getRequestAnnotation(MethodInfo<?> methodInfo) {
            return methodInfo.methodAnnotation;
        }
    }
    
    /**
     * Matches InvocationHandler's signature, so every method called on a proxy, whatever its
     * interface, arrives here.
     */
    private SimpleHttp.Request invokeService(Object proxy, Method method, Object[] args) {
        try {
            // Double-checked lookup: the lock-free read handles the common cached case, and the
            // second read inside the lock stops two threads building and storing separate
            // MethodInfo objects.
            MethodInfo methodInfo = methodInfoCache == null ? null : methodInfoCache.get(method);
            if (methodInfo == null) {
                synchronized (this) {
                    methodInfo = methodInfoCache == null ? null : methodInfoCache.get(method);
                    if (methodInfo == null) {
                        methodInfo = new MethodInfo(method.getAnnotations(), method.getParameterAnnotations());
                        if (methodInfoCache == null) {
                            methodInfoCache = new ConcurrentHashMap<>();
                        }
                        methodInfoCache.put(method, methodInfo);
                    }
                }
            }
            ApiRequest requestAnno = MethodInfo.getRequestAnnotation(methodInfo);
            if (requestAnno == null) {
                // A method without ApiRequest sends nothing and returns null to the caller.
                return null;
            }
            RequestParams params = methodInfo.parseArgs(args);
            // The buildUrl overload without path arguments is used when the method declares no
            // PathParam values.
            String url = params.pathArgs.isEmpty() ? ApiUrls.buildUrl(requestAnno.url()) : ApiUrls.buildUrl(requestAnno.url(), params.pathArgs.toArray());
            // With no ResponseType argument and no type inferred from the callback, responses are
            // parsed as SimpleHttp.Response.
            return createRequest(url, requestAnno.method(), params.type == null ? SimpleHttp.Response.class : params.type,
                    params.params, params.callback, params.finishCallback,
                    params.progressCallback, params.errorCallback, params.cancelCallback,
                    requestAnno.strategy(), requestAnno.expire());
        } catch (Throwable e) {
            // Any failure, including the UnsupportedOperationException from createRequest, is
            // logged and turned into a null return instead of reaching the caller.
            Logger.error(e);
            return null;
        }
    }
    
    /**
     * Shared by every request made through this factory instance.
     */
    private CacheRequestFactory cacheFactory = new CacheRequestFactory();
    private PendingRequestFactory pendingFactory = new PendingRequestFactory();
    
    private <T> DirectRequest<T> createRequest(String url, String method, Type responseType,
                                               HashMap<String, Object> params,
                                               SimpleHttp.ResponseCallback<T> callback,
                                               SimpleHttp.ErrorCallback finishCallback,
                                               SimpleHttp.CancelChecker progressCallback,
                                               SimpleHttp.StringCallback errorCallback,
                                               SimpleHttp.FailureInterceptor cancelCallback,
                                               String strategy, int expire) {    
        DirectRequest<T> request;
        // A null strategy throws NullPointerException in this switch, which invokeService catches
        // and returns as null.
        switch (strategy) {
            case "pending":
                // Pending and cache requests only carry the three callbacks a CallbackHolder
                // holds, so supplying a StringCallback or FailureInterceptor fails instead of
                // being silently dropped.
                if (errorCallback != null || cancelCallback != null) {
                    throw new UnsupportedOperationException("not impl");
                } else {
                    RequestUtils.CallbackHolder<T> holder = new RequestUtils.CallbackHolder<>(callback, finishCallback, progressCallback);
                    return pendingFactory.request(url, method, responseType, params, holder, expire);
                }
            case "cache":
                if (errorCallback != null || cancelCallback != null) {
                    throw new UnsupportedOperationException("not impl");
                } else {
                    RequestUtils.CallbackHolder<T> holder = new RequestUtils.CallbackHolder<>(callback, finishCallback, progressCallback);
                    return cacheFactory.request(url, method, responseType, params, holder, expire);
                }
            // Any unrecognised strategy string falls through to the direct path.
            default:
            case "none":
                request = new DirectRequest<>(url, method, responseType, params, callback, finishCallback, progressCallback, errorCallback, cancelCallback);
                // The request is sent before it is returned, so the caller gets one that is
                // already in flight.
                request.send();
        }
        return request;
    }
    
    /**
     * Copies the parsed pieces onto the SimpleHttp.Request fields. Note the pairing:
     * finishCallback goes to errorCallback, progressCallback to cancelChecker, errorCallback to
     * stringCallback and cancelCallback to failureInterceptor.
     */
    public static class DirectRequest<T> extends SimpleHttp.Request<T> {
        
        DirectRequest(String url, String method, Type responseType,
                      HashMap<String, Object> params,
                      SimpleHttp.ResponseCallback<T> callback,
                      SimpleHttp.ErrorCallback finishCallback,
                      SimpleHttp.CancelChecker progressCallback,
                      SimpleHttp.StringCallback errorCallback,
                      SimpleHttp.FailureInterceptor cancelCallback) {
            super(url, method, responseType);
            
            // The map is copied, so later changes to the caller's map do not reach the request.
            this.params.putAll(params);
            successCallback = callback;
            this.errorCallback = finishCallback;
            cancelChecker = progressCallback;
            stringCallback = errorCallback;
            failureInterceptor = cancelCallback;
        }
    }
    
    public ApiService getService() {
        if (service != null) {
            return service;
        }
        synchronized (this) {
            if (service != null) {
                return service;
            }
            // The local variable shadows the field until the assignment below publishes it.
            ApiService service = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                    new Class[]{ApiService.class},
                    this::invokeService);
            return this.service = service;
        }
    }
    
    /**
     * Returns one shared proxy per interface name; every method declared on apiClass is handled by
     * invokeService.
     */
    public <T> T getApi(Class<T> apiClass) {
        String name = apiClass.getName();
        Object proxy = proxyCache == null ? null : proxyCache.get(name);
        if (proxy != null) {
            return (T) proxy;
        }
        synchronized (this) {
            if (proxyCache == null) {
                proxyCache = new ConcurrentHashMap<>();
            }
            // Rechecked under the lock so two threads racing past the lock-free read still end up
            // with the same proxy instance.
            if (proxyCache.containsKey(name)) {
                return (T) proxyCache.get(name);
            }
            proxy = Proxy.newProxyInstance(apiClass.getClassLoader(),
                    new Class<?>[]{apiClass},
                    this::invokeService);
            proxyCache.put(name, proxy);
            return (T) proxy;
        }
    }
    
}
