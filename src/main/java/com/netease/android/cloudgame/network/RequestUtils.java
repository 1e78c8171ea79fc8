/*
 * Helpers for shared and cached requests. CallbackHolder groups one caller's three callbacks.
 * CachedResponse acts as the callback of a single request, records its outcome and expiry time,
 * and tells a CacheCallback when it completes. buildUrl and its helpers flatten a request into one
 * string that serves as a key.
 */
package com.netease.android.cloudgame.network;

import android.os.SystemClock;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class RequestUtils {
    
    public static class CallbackHolder<T> {
        SimpleHttp.ResponseCallback<T> successListener;
        SimpleHttp.ErrorCallback errorListener;
        SimpleHttp.CancelChecker finishListener;
        
        public CallbackHolder(SimpleHttp.ResponseCallback<T> successListener,
                              SimpleHttp.ErrorCallback errorListener,
                              SimpleHttp.CancelChecker finishListener) {
            this.successListener = successListener;
            this.errorListener = errorListener;
            this.finishListener = finishListener;
        }
    }
    
    public static class CachedResponse<T> implements SimpleHttp.ResponseCallback<T>,
            SimpleHttp.ErrorCallback,
            SimpleHttp.CancelChecker {
        
        /**
         * Returned by toString, so log output and string concatenation show the request key.
         */
        final String key;
        
        // 是否已经收到响应
        volatile boolean done;
        // 有效时间
        volatile long expireTime;
        // 监听器
        CacheCallback listener;
        
        // callback
        int code = 9000;
        /**
         * code keeps its initial value until onError and result stays null until onSuccess, so
         * done tells which of them reflects a real response.
         */
        String message = "";
        T result;
        /**
         * Starts with the holder given to the constructor.
         */
        ArrayList<CallbackHolder<T>> callbacks = new ArrayList<>();
        
        public CachedResponse(String key, long expireIn, CacheCallback listener, CallbackHolder<T> callback) {
            this.key = key;
            this.done = false;
            // elapsedRealtime is a monotonic millisecond clock, so wall-clock changes do not
            // affect expiry; expireIn 5000 at 100000 gives expireTime 105000.
            this.expireTime = SystemClock.elapsedRealtime() + expireIn;
            this.listener = listener;
            this.callbacks.add(callback);
        }
        
        public boolean isValid() {
            // The comparison is strict, so an entry is already invalid when the clock reaches
            // expireTime exactly, and an expireIn of zero is never valid.
            return expireTime > SystemClock.elapsedRealtime();
        }
        
        @Override
        public void onError(int i, String s) {
            this.code = i;
            this.message = s;
            
            // done is set before the listener runs so the listener sees a completed response; with
            // a null listener the outcome is only stored.
            this.done = true;
            if (listener != null) {
                listener.onComplete(this);
            }
        }
        
        @Override
        public void onSuccess(T t) {
            this.result = t;
            
            this.done = true;
            if (listener != null) {
                listener.onComplete(this);
            }
        }
        
        @Override
        public String toString() {
            return key;
        }
        
        @Override
        public boolean isCancelled() {
            // A cached response never reports cancellation, so the underlying request always runs
            // to completion.
            return false;
        }
    }
    
    public interface CacheCallback {
        void onComplete(CachedResponse response);
    }
    
    /**
     * Example: "GET", "/a", {k=1} and String.class give "GET/a?k=1class java.lang.String", because
     * a Class prints with the "class " prefix.
     */
    public static String buildUrl(String url, String method, Type responseType, HashMap<String, Object> params) {
        return method + RequestUtils.appendParams(url, params) + responseType;
    }
    
    public static String appendParams(String url, HashMap<String, Object> params) {
        // With no params the URL comes back unchanged, with no "?" added.
        if (!params.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            sb.append("?");
            for (String key : params.keySet()) {
                sb.append(key).append("=").append(paramToString(params.get(key)));
            }
            return sb.toString();
        }
        return url;
    }
    
    public static String paramToString(Object param) {
        // Strings pass through unquoted, while other objects go through Gson, which would wrap a
        // string in quotes; null becomes "null".
        if (param == null || param instanceof String || param.getClass().isPrimitive()) {
            return String.valueOf(param);
        } else if (param instanceof List) {
            List<?> list = (List<?>) param;
            // Each element is converted recursively and followed by a comma; an empty list gives
            // "[]".
            if (!list.isEmpty()) {
                StringBuilder sb = new StringBuilder("[");
                for (Object o : list) {
                    sb.append(paramToString(o));
                    sb.append(",");
                }
                sb.append("]");
                return sb.toString();
            } else {
                return "[]";
            }
        } else {
            return new Gson().toJson(param);
        }
    }
}
